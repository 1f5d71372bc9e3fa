/*
 * Builds a standalone dimmed drop-down menu on an EasyPopup, with one rounded-corner text row per
 * string and a movable arrow image. initItems replaces the rows and selects the first one, and
 * setCheckItem moves the selection by label text from outside. Tapping a row moves the selection,
 * reports the row's text together with this menu's tag to the listener, then dismisses the popup.
 * The rows are kept in boxes and the current one in mSelectedView, which the click handler and
 * setCheckItem share.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;

public class DropMenu2Popu {
    protected EasyPopup mEasyPopup;
    private LinearLayout mContentLayout;
    public onItemClickListener onItemClickListener;
    private String tag;
    private String[] items;
    /**
     * Selected item. It holds the inflated row after initItems or setCheckItem, but the tapped
     * TextView after a click.
     */
    private View mSelectedView;
    private ArrayList<View> boxes = new ArrayList<>();
    private ImageView mArrowImg;
    Activity activity;

    /**
     * -1 aligns the arrow to the parent's left, 0 centres it, and any other value aligns it right.
     * It needs initView to have found mArrowImg, and it casts the arrow's layout params to
     * RelativeLayout.LayoutParams.
     */
    public void setArrowGravity(int gravity) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mArrowImg.getLayoutParams();
        if (gravity == -1)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else if (gravity == 0)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        else
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    public DropMenu2Popu(Activity activity) {
        this.activity = activity;
        initView();
    }

    protected void initView() {
        // Black dim at 40% behind a popup 130 dp wide. mContentLayout and mArrowImg are looked up
        // only after apply() has set up the content layout.
        mEasyPopup = EasyPopup.create().setDimColor(Color.BLACK)
                .setDimValue(0.4f).setBackgroundDimEnable(true)
                .setWidth(ViewUtil.dp2px(activity, 130));
        mEasyPopup.setDimView(new LinearLayout(activity));
        mEasyPopup.setContentView(activity, R.layout.popu_menu_drop2).apply();
        mContentLayout = mEasyPopup.findViewById(R.id.layout_content);
        mArrowImg = mEasyPopup.findViewById(R.id.iv_arrow);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Passing null just empties the menu. Each row is made 48.5 dp tall and fills the width.
     */
    public void initItems(String... items) {
        this.items = items;
        boxes = new ArrayList<>();
        mContentLayout.removeAllViews();
        if (items != null) {
            int i = 0;
            for (String item : items) {
                View inflate = LayoutInflater.from(activity).inflate(R.layout.item_popu_menu_drop2, null);
                inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(activity, 48.5f)));
                TextView textView = inflate.findViewById(R.id.tv_item);
                // The first row gets the top rounded background, the last row the bottom one and
                // middle rows plain white. With a single item only the top shape is used, because
                // the i == 0 test comes first.
                if (i == 0)
                    textView.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_4dp);
                else if (i == items.length - 1)
                    textView.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_4dp);
                else
                    textView.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setText(item);
                // Compares text rather than position, so a later item equal to the first is
                // selected too, and mSelectedView ends on the last such row.
                if (item.equals(items[0])) {
                    inflate.setSelected(true);
                    mSelectedView = inflate;
                }
                mContentLayout.addView(inflate);
                boxes.add(inflate);
                // The tag and click listener sit on the TextView, not the row, so the handler
                // receives the TextView.
                textView.setTag(item);
                textView.setOnClickListener(onClickListener);
                i++;
            }
        }
    }

    public void setCheckItem(String item) {
        // A null item clears the current highlight. A label that matches no row leaves the
        // selection as it is.
        if (item == null && mSelectedView != null) {
            mSelectedView.setSelected(false);
            return;
        }
        for (View view : boxes) {
            if (((TextView) view.findViewById(R.id.tv_item)).getText().toString().equals(item)) {
                mSelectedView.setSelected(false);
                view.setSelected(true);
                mSelectedView = view;
                return;
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (mSelectedView != null) {
                // View.findViewById also returns the view itself when its own id matches, so this
                // test works whether mSelectedView holds the row or the TextView. Tapping the
                // already selected item does nothing and keeps the popup open, except for the
                // "自定义" item, which is reported again.
                if (mSelectedView.findViewById(R.id.tv_item) == v && mSelectedView.isSelected() && !tag.equals("自定义"))
                    return;
                mSelectedView.setSelected(false);
            }
            mSelectedView = v;
            mSelectedView.setSelected(true);
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(tag, DropMenu2Popu.this.tag);
            getmEasyPopup().dismiss();
        }
    };

    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }

    public void addDimView(ViewGroup dimView) {
        mEasyPopup.addDimView(dimView);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        mEasyPopup.setOnDismissListener(dismissListener);
    }

    public void setOnItemClickListener(DropMenu2Popu.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(String status, String tag);
    }
}
