/*
 * A dropdown for the top of the billing page. It builds one row per given string, keeps a single
 * selected row, and reports clicks as (item, tag) through an OnCommitListener before dismissing.
 * setFocusView copies a snapshot of the anchor view into the overlay and places the menu
 * horizontally under it, within the screen edges. initItems must run before setCheckItem or any
 * click, because it creates the rows, the text lookup and the initial selection.
 */
package com.tortarel.juhuotong.ui.home.fragment.billing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.popu.BasePopu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 开单页面顶部筛选弹窗
 */
public class BillingTopPopu extends BasePopu {

    private LinearLayout mContentLayout;
    private ImageView mFocusImg;
    private View mSelectedView;
    private String tag;
    /**
     * Row views in display order, used by setCheckItem to find a row by its text.
     */
    private ArrayList<View> boxes = new ArrayList<>();
    /**
     * Row text views keyed by their label; a repeated label keeps only the last row.
     */
    private HashMap<String,TextView> textMap=new HashMap<>();
    public BillingTopPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_billing_top_popu;
    }

    @Override
    protected void initView() {
        mFocusImg = (ImageView) findViewById(R.id.view_focus);
        mContentLayout = (LinearLayout) mEasyPopup.findViewById(R.id.layout_content);

        mEasyPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the content view closes the popup. Returning false lets the touch
                // still reach the views below, so a row click can still fire.
                mEasyPopup.dismiss();
                return false;
            }
        });
    }

    /**
     * 设置焦点view
     *
     * @param lastView
     */
    public void setFocusView(View lastView) {
        lastView.setDrawingCacheEnabled(true);
        lastView.buildDrawingCache();
        // The bitmap is copied from the drawing cache so the image stays shown after the cache is
        // switched off on the next line.
        Bitmap focusBitmap = Bitmap.createBitmap(lastView.getDrawingCache());
        lastView.setDrawingCacheEnabled(false);
        mFocusImg.setImageBitmap(focusBitmap);

        //设置蒙层位置
        int location[] = new int[2];
        lastView.getLocationOnScreen(location);
        RelativeLayout.LayoutParams focusParams = (RelativeLayout.LayoutParams) mFocusImg.getLayoutParams();
        focusParams.width = lastView.getWidth();
        focusParams.height = lastView.getHeight();
        focusParams.leftMargin = lastView.getLeft();
        mFocusImg.setLayoutParams(focusParams);

        //设置弹窗位置
        int screenWidth = ScreenUtil.getInstance(activity).getScreenWidth();
        View contentLayout = (View) mContentLayout.getParent();
        int contentWidth = contentLayout.getMeasuredWidth();
        // The menu is centred under the anchor, then kept at least 10dp from each screen edge.
        // Example: content 300, anchor width 100 at left 20 gives 20 - 100 = -80, clamped up to
        // 10dp. On a 1080 screen, an anchor at left 900 gives 800, and 800 + 300 > 1080, so it
        // becomes 1080 - 300 - 10dp.
        int left = (contentWidth - lastView.getWidth()) / 2;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        left = lastView.getLeft() - left;
        int spacePoint = ViewUtil.dp2px(activity, 10);
        if (left < spacePoint) {
            left = spacePoint;
        }
        if (left + contentWidth > screenWidth) {
            left = screenWidth - contentWidth - spacePoint;
        }
        lp.leftMargin = left;
        contentLayout.setLayoutParams(lp);
    }


    public void setTag(String tag){
        this.tag = tag;
    }

    public  String getTag(){
        return this.tag;
    }

    /**
     * Rebuilds every row from scratch. The first row gets rounded top corners, the last gets
     * rounded bottom corners, and middle rows get a plain white background; a single item gets
     * only the top shape. A row whose text equals the first item starts selected, and the divider
     * is hidden on the last row.
     */
    public void initItems(String... items) {
        boxes = new ArrayList<>();
        mContentLayout.removeAllViews();
        textMap.clear();
        int i = 0;
        if (items != null) {
            for (String item : items) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_popu_menu_drop2, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(activity, 48.5f));
                view.setLayoutParams(layoutParams);
                TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
                TextView tv_room = (TextView) view.findViewById(R.id.tv_room);

                View iv_lock = view.findViewById(R.id.iv_lock);
                // The lock icon shows only on the "进货单" row, and only in the free version.
                iv_lock.setVisibility(GlobalConfig.getVersion().equals(GlobalConfig.VERSION_FREE) && item.equals("进货单") ? View.VISIBLE : View.GONE);
                tv_room.setText(item);

                if (i == 0) {
                    tv_item.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_4dp);
                } else if (i == items.length - 1) {
                    tv_item.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_4dp);
                } else {
                    tv_item.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                tv_item.setText(item);
                if (item.equals(items[0])) {
                    view.setSelected(true);
                    mSelectedView = view;
                }
                mContentLayout.addView(view);
                boxes.add(view);
                tv_item.setTag(item);
                tv_item.setOnClickListener(onClickListener);
                textMap.put(item,tv_item);
                View line = view.findViewById(R.id.line);
                ++i;
                if (i == items.length) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 修改选定的item
     *
     * @param item
     */
    public void setCheckItem(String item) {
        // A null item just clears the current highlight and keeps the reference. A text that
        // matches no row leaves the selection as it was.
        if(item == null&&mSelectedView!=null){
            mSelectedView.setSelected((false));
            return;
        }
        for (View v : boxes) {
            if(((TextView) v.findViewById(R.id.tv_item)).getText().toString().equals(item)){
                mSelectedView.setSelected((false));
                v.setSelected(true);
                mSelectedView = v;
                break;
            }
        }
    }

    public TextView getItemText(String key){
        if(textMap.containsKey(key)){
            return textMap.get(key);
        }
        return null;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String item = (String) v.getTag();
            if(mSelectedView!=null){
                // Tapping the row that is already selected does nothing, except "自定义", which fires
                // the listener again and closes the popup.
                if(mSelectedView==v&&!item.equals("自定义")){
                    return;
                }
                mSelectedView.setSelected((false));
            }
            mSelectedView = v;
            mSelectedView.setSelected(true);

            if (onItemClickListener != null) {
                onItemClickListener.onCommit(item,tag);
            }
            getmEasyPopup().dismiss();
        }
    };

    OnCommitListener onItemClickListener;

    public void setOnItemClickListener(OnCommitListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
