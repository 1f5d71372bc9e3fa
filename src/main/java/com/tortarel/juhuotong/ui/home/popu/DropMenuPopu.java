/*
 * Drop-down menu built on BasePopu that lists one row per string and keeps a single row selected.
 * initItems rebuilds the rows and selects the first, and setCheckItem moves the selection by label
 * text. Tapping a row other than the selected one, or the "自定义" row, passes its text and this
 * menu's tag to the listener and dismisses the popup.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.juhuotong.R;

import java.util.ArrayList;

public class DropMenuPopu extends BasePopu {
    private LinearLayout mContentLayout;
    public onItemClickListener onItemClickListener;
    private String tag;
    private String[] items;
    private View mSelectedView;
    private ArrayList<View> boxes = new ArrayList<>();

    public DropMenuPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        mContentLayout = findViewById(R.id.layout_content);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void initItems(String... items) {
        this.items = items;
        boxes = new ArrayList<>();
        mContentLayout.removeAllViews();
        if (items != null) {
            for (String item : items) {
                View inflate = LayoutInflater.from(activity).inflate(R.layout.item_popu_menu_drop, null);
                TextView textView = inflate.findViewById(R.id.tv_item);
                textView.setText(item);
                // Matched by text, so any later item equal to the first is selected as well, and
                // mSelectedView ends on the last of them.
                if (item.equals(items[0])) {
                    inflate.setSelected(true);
                    mSelectedView = inflate;
                }
                mContentLayout.addView(inflate);
                boxes.add(inflate);
                // The tag and listener sit on the whole row, which is also what mSelectedView
                // holds, so the click handler can compare v with mSelectedView directly.
                inflate.setTag(item);
                inflate.setOnClickListener(onClickListener);
            }
        }
    }

    public void setCheckItem(String item) {
        // A label that matches no row leaves the current selection unchanged.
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
                // A repeat tap on the selected row returns without notifying the listener or
                // dismissing the popup.
                if (mSelectedView == v && !tag.equals("自定义"))
                    return;
                mSelectedView.setSelected(false);
            }
            mSelectedView = v;
            mSelectedView.setSelected(true);
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(tag, DropMenuPopu.this.tag);
            getmEasyPopup().dismiss();
        }
    };

    public void setOnItemClickListener(DropMenuPopu.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_menu_drop;
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    public interface onItemClickListener {
        void onItemClick(String status, String tag);
    }
}
