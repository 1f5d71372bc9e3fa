/*
 * Fills a FlowLayout with one check box per color and keeps exactly one checked, reporting a
 * user's change of color through OnCheckChangedListener. Each item has a badge TextView, stored as
 * the check box's tag, that notifyBage sets to a count and that hides itself when the text is "0".
 * Calling initData again moves the old item views into a recycle list that getColorItem draws from
 * before inflating new ones. Clicks and check share the hasPlaySound flag so that a user click
 * followed by a check call plays the add sound once.
 */
package com.example.purchaselibrary.popu;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class ColorCheckManager {
    private Context context;
    private RecyclerView mRecyclerView;
    /**
     * Views taken out of the layout on rebuild, reused oldest first by getColorItem.
     */
    private ArrayList<String> mColors = new ArrayList<>();
    private ArrayList<CheckBox> mColorCheckBoxArray = new ArrayList<>();
    private FlowLayout mColorsFlowLayout;
    private CheckBox lastCheckBox;
    private ArrayList<View> recycledItemViews = new ArrayList<>();


    public ColorCheckManager(Context context, FlowLayout flowLayout, OnCheckChangedListener listener) {
        this.context = context;
        this.mColorsFlowLayout = flowLayout;
        onCheckChangedListener = listener;
    }

    /**
     * The first color becomes checked, so colors must hold at least one entry; a single empty
     * color hides the whole layout.
     */
    public void initData(ArrayList<String> colors) {
        mColors = colors;
        addColors(mColors);
        mColorsFlowLayout.setVisibility(colors != null && colors.size() == 1 && StringUtil.isEmpty(colors.get(0)) ? View.GONE : View.VISIBLE);
    }

    private void addColors(ArrayList<String> colors) {
        // Current children go into recycledItemViews before removal so getColorItem can reuse
        // them.
        for (int i = 0; i < mColorsFlowLayout.getChildCount(); i++) {
            recycledItemViews.add(mColorsFlowLayout.getChildAt(i));
        }
        mColorsFlowLayout.removeAllViews();
        // 添加新的flowView之前清空先
        mColorCheckBoxArray.clear();
        for (String color : colors) {
            View view = getColorItem();
            mColorsFlowLayout.addView(view);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_item);
            cb.setText(color);
            cb.setChecked(false);
            mColorCheckBoxArray.add(cb);
            cb.setOnClickListener(clickListener);
        }
        // The first box starts checked and becomes lastCheckBox, the reference clickListener and
        // check use to uncheck the previous choice.
        mColorCheckBoxArray.get(0).setChecked(true);
        lastCheckBox = mColorCheckBoxArray.get(0);
    }

    /**
     * Reuses the oldest recycled view when its tag holds a TextView, resetting that text to "0";
     * otherwise it inflates a new item.
     */
    private View getColorItem() {
        View view;
        if (recycledItemViews.size() > 0) {
            view = recycledItemViews.remove(0);
            TextView textView = (TextView) view.getTag();
            if (textView != null) {
                textView.setText("0");
            } else {
                view = getNewView();
            }
        } else {
            view = getNewView();
        }
        return view;
    }

    private View getNewView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_sku_color_pruchase, null);
        CheckBox colorCheckBox = (CheckBox) view.findViewById(R.id.cb_item);
        TextView badgeView = (TextView) view.findViewById(R.id.bageView);
        badgeView.addTextChangedListener(new FloatTextWatcher(10, 0) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // A count of "0" hides the badge; any other text shows it.
                if (s.toString().equals("0")) {
                    badgeView.setVisibility(View.GONE);
                } else {
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Storing the badge as the check box tag lets notifyBage reach it from
        // mColorCheckBoxArray.
        colorCheckBox.setTag(badgeView);
        return view;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the already checked box keeps it checked with no sound and no callback;
            // tapping another unchecks the old one, plays the sound, sets hasPlaySound and reports
            // the new index.
            if (lastCheckBox != null) {
                lastCheckBox.setChecked(lastCheckBox == v);
                if (lastCheckBox != v) {
                    ((BaseActivity) context).playAdd();
                    hasPlaySound = true;
                    onCheckChangedListener.onCheckChanged(mColorCheckBoxArray.indexOf(v));
                }
            }
            lastCheckBox = (CheckBox) v;
            lastCheckBox.setChecked(true);
        }
    };

    /**
     * Counts longer than four characters show as "9999+", so 9999 shows "9999" and 12345 shows
     * "9999+".
     */
    public void notifyBage(int colorIndex, int count) {
        TextView badgeView = (TextView) mColorCheckBoxArray.get(colorIndex).getTag();
        String text = count + "";
        if (text.length() > 4) {
            badgeView.setText("9999+");
        } else {
            badgeView.setText(text);
        }
    }

    private boolean hasPlaySound = false;

    /**
     * Selects a position without calling the listener; the sound plays only if a click did not
     * just play it, and the flag is reset so the next call plays again.
     */
    public void check(int position) {
        if (lastCheckBox != null) {
            lastCheckBox.setChecked(false);
        }
        lastCheckBox = mColorCheckBoxArray.get(position);
        lastCheckBox.setChecked(true);
        if (!hasPlaySound) {
            ((BaseActivity) context).playAdd();
        }
        hasPlaySound = false;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(int colorIndex);
    }

    private OnCheckChangedListener onCheckChangedListener;
}
