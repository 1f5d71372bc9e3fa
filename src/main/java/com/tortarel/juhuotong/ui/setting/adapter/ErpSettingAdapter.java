/*
 * Backs a list-style settings menu from a list of NavInfo entries. getView inflates
 * layout_erp_setting_item, fills name and detail text, and sets the arrow, selection mark and
 * background from the entry's flags. changeListData swaps the list and redraws. The context passed
 * in must be a BaseActivity, because the constructor casts it and takes its inflater.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.util.List;

/**
 * 进销存设置界面适配类
 */
public class ErpSettingAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private LayoutInflater inflater;
    private List<NavInfo> mMenuList;

    public ErpSettingAdapter(Context ctx, List<NavInfo> menuList) {
        mContext = (BaseActivity) ctx;
        mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * on the next redraw.
     */
    public void changeListData(List<NavInfo> menuList) {
        mMenuList = menuList;
        ErpSettingAdapter.this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        NavInfo navInfo = mMenuList.get(position);
        HoldView holdView = new HoldView();

        View view = inflater.inflate(R.layout.layout_erp_setting_item, null);
        holdView.navImg = view.findViewById(R.id.floor_right_more);
        holdView.selectImg = view.findViewById(R.id.floor_right_select_img);
        holdView.navText = (TextView) view.findViewById(R.id.menu_item_name);
        holdView.infoText = (TextView) view.findViewById(R.id.menu_item_detail_info);
        view.setTag(holdView);

        holdView.navText.setText(navInfo.getText());
        holdView.infoText.setText(navInfo.getValue());

        // Rows flagged isSpt get a light cyan background; a non-empty bgColor below is applied
        // afterwards and so wins.
        if (navInfo.isSpt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundColor(Color.parseColor("#AFEEEE"));
            }
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (navInfo.isNav()) {
            holdView.navImg.setVisibility(View.VISIBLE);
        } else {
            holdView.navImg.setVisibility(View.INVISIBLE);
        }

        if (navInfo.isSelected()) {
            holdView.selectImg.setVisibility(View.VISIBLE);
        } else {
            holdView.selectImg.setVisibility(View.INVISIBLE);
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot read; the catch
        // logs it, and the row keeps any background set earlier.
        try {
            if (!StringUtil.isEmpty(navInfo.getBgColor())) {
                String color = navInfo.getBgColor();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackgroundColor(Color.parseColor(color));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HoldView {
        public View navImg;
        public View selectImg;
        public TextView navText;
        public TextView infoText;
    }
}
