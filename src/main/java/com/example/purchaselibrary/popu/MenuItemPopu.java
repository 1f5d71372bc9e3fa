/*
 * Builds a vertical menu with one inflated row per string passed to the constructor. It keeps each
 * row's TextView so that a single click listener can be set on all rows, and so that rows whose
 * text matches can be marked as selected. The constructor taking a gravity also places the content
 * inside the root RelativeLayout.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.purchaselibrary.R;

import java.util.ArrayList;

/**
 * 菜单选项
 */
public class MenuItemPopu extends BasePopu {

    public MenuItemPopu(Activity activity, int gravity, String... itemStrArray) {
        super(activity);
        RelativeLayout relativeLayout = findViewById(R.id.layout);
        relativeLayout.setGravity(gravity);
        this.itemStrArray = itemStrArray;
        initData();
    }

    public MenuItemPopu(Activity activity, String... itemStrArray) {
        super(activity);
        this.itemStrArray = itemStrArray;
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_menu_item;
    }

    private LinearLayout mContentLayout;
    private String itemStrArray[];
    private ArrayList<TextView> mItemViewArray = new ArrayList<>();

    @Override
    protected void initView() {
        mContentLayout = findViewById(R.id.layout_content);
    }

    /**
     * Runs from both constructors after itemStrArray is set, and depends on mContentLayout having
     * been found by initView. For three items, rows 0 to 2 are added and only row 2 has its
     * divider line hidden.
     */
    private void initData() {
        for (int i = 0; i < itemStrArray.length; i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_menu_item, null);
            mContentLayout.addView(view);
            TextView tv_item = view.findViewById(R.id.tv_item);
            mItemViewArray.add(tv_item);
            tv_item.setText(itemStrArray[i]);
            if (i == itemStrArray.length - 1) {
                View view_line = view.findViewById(R.id.view_line);
                view_line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Call after construction. The same listener goes to every row, so it must tell rows apart by
     * the clicked TextView.
     */
    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        for (TextView textView : mItemViewArray) {
            textView.setOnClickListener(onClickListener);
        }
    }

    public void setSelectedItem(String itemText) {
        if (mItemViewArray != null) {
            for (TextView textView : mItemViewArray) {
                // Every row whose text equals itemText is selected and all others are cleared; a
                // null itemText selects none.
                textView.setSelected(textView.getText().toString().equals(itemText));
            }
        }
    }
}
