/*
 * Filter popup for a report that lets the user pick a drp entry and a shop, then writes them into
 * a shared ReportRequestModel. setRequestModel hands in that model and prefills both read-only
 * fields from it, while setDrpModel and setShopModel update a single choice. The drp is picked in
 * ChooseDrpActivity, started for a result, and the shop in a BottomItemWindow built on first use.
 * Commit copies the choices and their id lists into the request model and Reset clears them, each
 * then calling the OnCommitListener with the model and dismissing the popup. mDrpModel and
 * mShopModel hold the pending choices between these steps.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.JustErp.lib.style.view.BottomItemWindow;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.ui.home.model.report.ReportRequestModel;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;

import java.util.ArrayList;

public class DrpReportFilterPopu extends BasePopu implements View.OnClickListener {

    private View mResetBtn, mCommitBtn, mChooseDrpBtn, mChooseShopBtn;
    private ClearEditText mDrpText, mShopText;
    private BottomItemWindow mShopsPopu;

    private ShopModel mShopModel;
    private DrpModel mDrpModel;
    OnCommitListener onCommitListener;
    private String tag;
    /**
     * Shared with the caller and changed in place on commit, on reset and when "全部店铺" is picked.
     * Commit and reset write to it only once it is set.
     */
    ReportRequestModel mRequestModel;

    public DrpReportFilterPopu(Activity activity) {
        super(activity);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    protected void initView() {
        mDrpText = findViewById(R.id.tv_drp);
        mShopText = findViewById(R.id.tv_shop);
        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        initClearEdit(mDrpText);
        initClearEdit(mShopText);

        mChooseDrpBtn = findViewById(R.id.layout_choose_drp);
        mChooseShopBtn = findViewById(R.id.layout_choose_shop);

        mChooseDrpBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        // Shop picking is hidden when the "is_show_shop" setting is false, and it is shown when
        // the setting is absent.
        mChooseShopBtn.setVisibility(JustSP.getInstance().getJustSettingBoolean("is_show_shop", true) ? View.VISIBLE : View.GONE);
    }

    private void initClearEdit(ClearEditText clearEditText) {
        // The fields cannot take focus or typing, so their text changes only through the pickers,
        // the setters and reset.
        clearEditText.setNeedFocusChange(false);
        clearEditText.setFocusable(false);
        clearEditText.setFocusableInTouchMode(false);
        clearEditText.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing a field drops the matching pending choice. The drp field is recognised
                // by identity, and any other view clears the shop choice.
                if (v == mDrpText)
                    mDrpModel = null;
                else
                    mShopModel = null;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_drpreport_filter;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (view == mChooseDrpBtn) {
            gotoChooseDrp();
            return;
        }
        if (view == mChooseShopBtn) {
            showShopsPopu();
            return;
        }
        // Reset sets both id lists to null, while a commit with nothing chosen leaves empty lists.
        // Both then notify the listener and dismiss the popup.
        if (view == mResetBtn) {
            mDrpText.setText("");
            mShopText.setText("");
            mDrpModel = null;
            mShopModel = null;
            if (onCommitListener != null && mRequestModel != null) {
                mRequestModel.shopModel = null;
                mRequestModel.drpModel = null;
                mRequestModel.drp_co_ids = null;
                mRequestModel.shop_ids = null;
                onCommitListener.onCommit(mRequestModel, "");
            }
            getmEasyPopup().dismiss();
        }
        if (view == mCommitBtn) {
            // The popup is dismissed even without a listener or request model, and in that case
            // the choices are not written anywhere.
            if (onCommitListener != null && mRequestModel != null) {
                mRequestModel.drpModel = mDrpModel;
                mRequestModel.shopModel = mShopModel;
                // Each list holds at most one id. For example, a chosen drp and no shop give
                // drp_co_ids holding that drp's value and an empty shop_ids.
                mRequestModel.drp_co_ids = new ArrayList<>();
                if (mDrpModel != null)
                    mRequestModel.drp_co_ids.add(mDrpModel.value);
                mRequestModel.shop_ids = new ArrayList<>();
                if (mShopModel != null)
                    mRequestModel.shop_ids.add(mShopModel.shop_id);

                onCommitListener.onCommit(mRequestModel, "");
            }
            getmEasyPopup().dismiss();
        }
    }

    /**
     * requestModel must be non-null. A null choice in it keeps whatever text the field already
     * shows, though the pending model becomes null.
     */
    public void setRequestModel(ReportRequestModel requestModel) {
        mRequestModel = requestModel;
        mDrpModel = mRequestModel.drpModel;
        if (mDrpText != null && mDrpModel != null)
            mDrpText.setText(mDrpModel.text);
        mShopModel = mRequestModel.shopModel;
        if (mShopText != null && mShopModel != null)
            mShopText.setText(mShopModel.shop_name);
    }

    /**
     * Entry point for a drp chosen elsewhere. A null model clears the pending choice but not the
     * field text.
     */
    public void setDrpModel(DrpModel model) {
        this.mDrpModel = model;
        if (mDrpText != null && model != null)
            mDrpText.setText(model.text);
    }

    public void setShopModel(ShopModel model) {
        this.mShopModel = model;
        if (mShopText != null && model != null)
            mShopText.setText(model.shop_name);
    }

    private void gotoChooseDrp() {
        // The activity is started with allStatus set to true and request code 99 from the host
        // activity, so the result goes to the host's onActivityResult and not to this popup.
        Intent intent = new Intent(activity, ChooseDrpActivity.class);
        intent.putExtra("allStatus", true);
        activity.startActivityForResult(intent, 99);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void showShopsPopu() {
        if (mShopsPopu == null) {
            // Built only once, so the shop list is read on the first call and shops added later
            // are not offered.
            ArrayList<ShopModel> shopList = ShopGroupManager.getInstance().getShopList();
            // Has one slot more than the shop list for the leading "全部店铺" entry, so three shops
            // give four names.
            String[] shopNames = new String[shopList.size() + 1];
            shopNames[0] = "全部店铺";
            for (int i = 0; i < shopList.size(); i++) {
                shopNames[i + 1] = shopList.get(i).shop_name;
            }
            mShopsPopu = new BottomItemWindow(activity, new BottomItemWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String name) {
                    // Picking "全部店铺" also nulls shop_ids in the request model at once, so
                    // mRequestModel must already be set. Otherwise the first shop with a matching
                    // name wins, and a name that matches no shop changes nothing.
                    if (name.equals("全部店铺")) {
                        mShopText.setText("全部店铺");
                        mShopModel = null;
                        mRequestModel.shop_ids = null;
                    } else
                        for (ShopModel shopModel : shopList) {
                            if (name.equals(shopModel.shop_name)) {
                                mShopText.setText(name);
                                mShopModel = shopModel;
                                break;
                            }
                        }
                }

                @Override
                public boolean onItemLongClick(String item) {
                    return false;
                }
            }, shopNames);
            // Dims both this filter's content and the activity's decor view while the shop list is
            // showing.
            mShopsPopu.addDimView((ViewGroup) mEasyPopup.getContentView());
            mShopsPopu.addDimView((ViewGroup) activity.getWindow().getDecorView());
        }
        mShopsPopu.show();
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
