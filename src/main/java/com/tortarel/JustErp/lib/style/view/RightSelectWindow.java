/*
 * Builds a dimmed popup list of strings shown as a dropdown at an anchor view. init inflates a
 * container and adds one row per string, using a top, center or bottom layout by position, and
 * records each row's clickable layout and text view under its string. Clicks and long clicks
 * dismiss the popup and pass the string to the listeners. The no-argument constructor leaves
 * chooseRightWindow null, so init must run before show or dismiss.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

import java.util.HashMap;
import java.util.Map;

public class RightSelectWindow {
    private EasyPopup chooseRightWindow;
    /**
     * Keyed by item string; a duplicate string overwrites the earlier entry, though both rows
     * still appear and report the same string.
     */
    private Map<String, View> itemLayoutMap = new HashMap<>();
    private Map<String, TextView> itemTextMap = new HashMap<>();

    /**
     * Uses the large top row layout.
     */
    public RightSelectWindow(Context context, ViewGroup viewGroup, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener, String... stringList) {
        init(context, viewGroup, true, itemClickListener, itemLongClickListener, stringList);
    }

    public RightSelectWindow(Context context, ViewGroup viewGroup, boolean isBig, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener, String... stringList) {
        init(context, viewGroup, isBig, itemClickListener, itemLongClickListener, stringList);
    }

    public RightSelectWindow() {
    }

    /**
     * Clearing the maps and building a new popup let a second call replace the list; rows are
     * built in the order of stringList.
     */
    public void init(Context context, ViewGroup viewGroup, boolean isBig, OnItemClickListener itemClickListener,  OnItemLongClickListener itemLongClickListener, String... stringList) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popu_right_string_select, null);
        itemLayoutMap.clear();
        itemTextMap.clear();
        for (int i = 0; i < stringList.length; i++) {
            View item;
            // The first row is checked before the last, so a single string gets a top layout.
            if (i == 0) {
                if (isBig) {
                    item = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_top, null);
                }else {
                    item = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_top2, null);
                }
            } else if (i == stringList.length - 1) {
                item = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_bottom, null);
            } else {
                item = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_center, null);
            }
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tvItem = (TextView) item.findViewById(R.id.tv_item);
            tvItem.setText(stringList[i]);
            View layoutItem = item.findViewById(R.id.layout_item);
            // The tag carries the string so the handlers can read it back from the clicked view.
            layoutItem.setTag(stringList[i]);
            itemLayoutMap.put(stringList[i], layoutItem);
            itemTextMap.put(stringList[i], tvItem);
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click does nothing and the popup stays open;
                    // chooseRightWindow is assigned after this loop, before any click can arrive.
                    if (itemClickListener != null) {
                        chooseRightWindow.dismiss();
                        String tag = (String) v.getTag();
                        itemClickListener.onItemClick(tag);
                    }
                }
            });
            layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        chooseRightWindow.dismiss();
                        String tag = (String) v.getTag();
                        itemLongClickListener.onItemClick(tag);
                    }
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            // Applies to the text view, and only if the listener was set before init ran.
            if (onLongClickListener != null){
                tvItem.setOnLongClickListener(onLongClickListener);
            }
            layout.addView(item);
        }

        chooseRightWindow = EasyPopup.create().setDimColor(Color.BLACK).setDimValue(0.4f).setBackgroundDimEnable(true)
                .setContext(context).setContentView(layout).apply();
        if (viewGroup != null) {
            chooseRightWindow.setDimView(viewGroup);
        }
        chooseRightWindow.setNeedReMeasureWH(true);
        chooseRightWindow.apply();

    }

    public void show(View anchor, int xoff, int yoff) {
        chooseRightWindow.showAsDropDown(anchor, xoff, yoff);
    }
    /**
     * Returns the live map, so changes made through it affect this window.
     */
    public Map<String, View> getItemLayoutMap() {
        return itemLayoutMap;
    }
    /**
     * Returns null for a string that has no row.
     */
    public View getItemLayout(String name) {
        if (itemLayoutMap.containsKey(name)) {
            return itemLayoutMap.get(name);
        } else {
            return null;
        }
    }
    public Map<String, TextView> getItemTextMap() {
        return itemTextMap;
    }
    public TextView getItemText(String name) {
        if (itemTextMap.containsKey(name)) {
            return itemTextMap.get(name);
        } else {
            return null;
        }
    }
    public void show(View anchor) {
        chooseRightWindow.showAsDropDown(anchor, 0, 0);
    }

    public void show(View anchor, int xoff, int yoff, int gravity) {
        chooseRightWindow.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public void dismiss() {
        chooseRightWindow.dismiss();
    }

    /**
     * Read only inside init, so setting it later leaves existing rows unchanged.
     */
    View.OnLongClickListener onLongClickListener;
    public void setOnLongClickListener(View.OnLongClickListener listener){
        this.onLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String name);
    }

    /**
     * Its method shares the name of OnItemClickListener's, but it is called for long clicks.
     */
    public interface OnItemLongClickListener {
        void onItemClick(String name);
    }
}
