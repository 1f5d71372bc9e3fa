/*
 * Shows a small dimmed drop-down with one entry per OrderType value handled in resetSelectView,
 * seven in all. The constructor builds the popup at once; initView hides entries by permission and
 * routes every entry click to onMultiClickListener, which calls the matching PopwindowListener
 * method and dismisses. resetSelectView marks the entry for the current type as selected, and that
 * selected entry is the one click handling ignores.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.ui.BillingDataManager;

/**
 * 开单popu
 */
public class KaiDanPopu {
    /**
     * Host activity; the popup content is inflated and measured against it.
     */
    private Activity mContext;
    private EasyPopup mEasyPopup;
    private View mXiaoShoudan, mJinhuoDan;
    private View mRequisition;
    private View mStocktaking, mCheckGoods, mKeHuQianShou;
    /**
     * May stay null; entry clicks still dismiss the popup then.
     */
    private PopwindowListener mPopwindowListener;
    private View mKuaiDiJJ;

    public void setPopWindowListener(PopwindowListener popwindowListener) {
        mPopwindowListener = popwindowListener;
    }

    /**
     * Builds the whole popup immediately, so every entry view exists before resetSelectView or
     * getmEasyPopup is used.
     */
    public KaiDanPopu(Activity context) {
        mContext = context;
        initView();
    }

    protected void initView() {
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewUtil.dp2px(mContext, 120f));
        mEasyPopup.setDimView(new LinearLayout(mContext));// 自定义背景根布局，蒙层将会加在此布局。
        mEasyPopup.setContentView(mContext, R.layout.popu_center_down).apply();
        mEasyPopup.setFocusable(true);

        mXiaoShoudan = mEasyPopup.findViewById(R.id.tv_xiaoshoudan);
        mJinhuoDan = mEasyPopup.findViewById(R.id.tv_jinhuodan);
        mRequisition = mEasyPopup.findViewById(R.id.requisition_group);
        mStocktaking = mEasyPopup.findViewById(R.id.tv_stocktaking);
        mCheckGoods = mEasyPopup.findViewById(R.id.check_goods_group);
        mKeHuQianShou = mEasyPopup.findViewById(R.id.khqs_goods_group);
        mKuaiDiJJ = mEasyPopup.findViewById(R.id.layout_kdjj);

        // Requisition is offered only in the advanced edition, and there only with its permission.
        // In other editions it is hidden and gets no click listener.
        if(BillingDataManager.getInstance().getAdvancedEdition()){
            //调拨单
            setVisible("@开单-调拨单", mRequisition);
            mRequisition.setOnClickListener(onMultiClickListener);
        }else{
            mRequisition.setVisibility(View.GONE);
        }

        mXiaoShoudan.setOnClickListener(onMultiClickListener);
        mJinhuoDan.setOnClickListener(onMultiClickListener);
        mStocktaking.setOnClickListener(onMultiClickListener);
        mCheckGoods.setOnClickListener(onMultiClickListener);
        mKeHuQianShou.setOnClickListener(onMultiClickListener);
        mKuaiDiJJ.setOnClickListener(onMultiClickListener);

        //根据权限显示隐藏
        resetSelectView(OrderType.SALE_ORDER);
        setVisible("@开单-进货单", mJinhuoDan);
        setVisible("@开单-货运交接", mKuaiDiJJ);
        setVisible("@开单-档口收货", mCheckGoods);
        setVisible("@开单-客户签收", mKeHuQianShou);
    }

    private void setVisible(String code, View itemView){
        boolean isShow = JustSP.getInstance().isShow("@开单");
        itemView.setVisibility(JustSP.getInstance().isShow(code) && isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * One listener shared by all entries; it branches on the view id.
     */
    public OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // The selected entry stands for the current type, so a click on it is swallowed and
            // the popup stays open.
            if (v.isSelected()) {
                return;
            }

            int id = v.getId();
            if(id == R.id.tv_xiaoshoudan){
                if(mPopwindowListener != null){
                    mPopwindowListener.xiaoShouDanClick();
                }
            }else if(id == R.id.tv_jinhuodan){
                if(mPopwindowListener != null){
                    mPopwindowListener.jinHuoDanClick();
                }
            }else if(id == R.id.requisition_group){
                if(mPopwindowListener != null){
                    mPopwindowListener.requisitionClick();
                }
            }else if(id == R.id.tv_stocktaking){
                if(mPopwindowListener != null){
                    mPopwindowListener.stocktakingClick();
                }
            }else if(id == R.id.check_goods_group){
                if(mPopwindowListener != null){
                    mPopwindowListener.checkGoods();
                }
            }else if(id == R.id.khqs_goods_group){
                if(mPopwindowListener != null){
                    mPopwindowListener.keHuQianShou();
                }
            }else if(id == R.id.layout_kdjj){
                if(mPopwindowListener != null){
                    mPopwindowListener.kuaiDiJiaojiClick();
                }
            }
            // Every click that gets past the check above dismisses the popup, with or without a
            // listener.
            mEasyPopup.dismiss();
        }
    };

    /**
     * Leaves exactly one entry selected for each handled type, e.g. PURCHASE_ORDER selects only
     * mJinhuoDan. A type outside these seven cases changes nothing and keeps the previous
     * selection.
     */
    public void resetSelectView( OrderType orderType) {
        switch (orderType) {
            case SALE_ORDER:
                mXiaoShoudan.setSelected(true);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                mKuaiDiJJ.setSelected(false);
                break;
            case PURCHASE_ORDER:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(true);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                mKuaiDiJJ.setSelected(false);
                break;
            case REQUISITION:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(true);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                mKuaiDiJJ.setSelected(false);
                break;
            case STOCKTAKING:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(true);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                mKuaiDiJJ.setSelected(false);
                break;
            case CHECKGOODS:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(true);
                mKeHuQianShou.setSelected(false);
                mKuaiDiJJ.setSelected(false);
                break;
            case KEHUQIANSHOU:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(true);
                mKuaiDiJJ.setSelected(false);
                break;
            case KUAIDIJIAOJIE:
                mXiaoShoudan.setSelected(false);
                mJinhuoDan.setSelected(false);
                mRequisition.setSelected(false);
                mStocktaking.setSelected(false);
                mCheckGoods.setSelected(false);
                mKeHuQianShou.setSelected(false);
                mKuaiDiJJ.setSelected(true);
                break;
        }
    }

    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }

    /**
     * Callbacks for the host, one per entry; each is called just before the popup dismisses.
     */
    public interface PopwindowListener {
        void xiaoShouDanClick();

        void jinHuoDanClick();

        void requisitionClick();

        void stocktakingClick();

        void checkGoods();

        void keHuQianShou();

        void kuaiDiJiaojiClick();
    }
}
