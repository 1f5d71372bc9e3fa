/*
 * Backs an AdapterView with a list of CommonFucModel given through setAdapterData. Count and item
 * lookups treat a list that was never set as empty, and each item's id is its position.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tortarel.juhuotong.ui.home.model.bean.CommonFucModel;

import java.util.ArrayList;

public class CommonFunAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Null until setAdapterData is called. The list is kept by reference, so later changes to it
     * show up in the next getCount or getItem.
     */
    private ArrayList<CommonFucModel> mApps;

    public CommonFunAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);//获取LayoutInflate对象
    }

    /**
     * Does not call notifyDataSetChanged; the caller decides when the view refreshes.
     */
    public void setAdapterData(ArrayList<CommonFucModel> apps) {
        this.mApps = apps;
    }

    @Override
    public int getCount() {
        if (mApps == null) {
            return 0;
        }
        return mApps.size();
    }

    @Override
    public CommonFucModel getItem(int i) {
        // With no list this returns null instead of throwing. A position outside the list still
        // throws from ArrayList.get.
        if (mApps == null) {
            return null;
        }
        return mApps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonFucModel info = getItem(position);
        return convertView;
    }


}
