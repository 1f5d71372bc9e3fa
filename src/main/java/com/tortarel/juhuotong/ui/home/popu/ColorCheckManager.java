/*
 * Shows a list of option labels as checkboxes in a flow layout and keeps exactly one of them
 * checked, each with a small count label stored as the checkbox's tag. initData rebuilds the boxes
 * and reuses earlier item views from a pool. A user click switches the checked box, plays the
 * activity's add sound and reports the new index. check() selects a box from code, and the
 * hasPlaySound flag stops one change from sounding twice when a click is followed by a check()
 * call.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;

public class ColorCheckManager {
    private String[] mColors = new String[]{};
    private ArrayList<CheckBox> mColorCheckBoxArray = new ArrayList<>();
    private CheckBox lastCheckBox;
    /**
     * This is true when the options are exactly one blank string, and then the whole layout stays
     * hidden.
     */
    boolean emptyColor = true;

    private ArrayList<View> colorList = new ArrayList<>();
    private Context context;
    private FlowLayout mColorsFlowLayout;
    /**
     * Set by a click after it plays the sound. The next check() then skips the sound and clears
     * the flag.
     */
    private boolean hasPlaySound = false;

    private OnCheckChangedListener onCheckChangedListener;

    public ColorCheckManager(Context context, FlowLayout colorsFlowLayout, OnCheckChangedListener onCheckChangedListener) {
        this.context = context;
        this.mColorsFlowLayout = colorsFlowLayout;
        this.onCheckChangedListener = onCheckChangedListener;
    }

    public void initData(String[] colors) {
        mColors = colors;
        addColors(mColors);
        // Example: {""} hides the layout, while {"", "Red"} or {"Red"} keeps it visible.
        emptyColor = colors != null && colors.length == 1 && StringUtil.isEmpty(colors[0]);
        mColorsFlowLayout.setVisibility(emptyColor ? View.GONE : View.VISIBLE);
    }


    /**
     * Rebuilds one checkbox per label and checks the first one, which becomes lastCheckBox.
     */
    private void addColors(String[] mColors) {
        if (mColors == null) {
            return;
        }

        int colorsNum = mColors.length;

        // 回收已有的子视图以便复用
        for (int j = 0; j < mColorsFlowLayout.getChildCount(); j++) {
            // Existing children go into the pool before removeAllViews, so getColorItem can reuse
            // them instead of inflating new ones.
            colorList.add(mColorsFlowLayout.getChildAt(j));
        }

        mColorsFlowLayout.removeAllViews();
        mColorCheckBoxArray.clear();

        for (int i = 0; i < colorsNum; i++) {
            View view = getColorItem();
            mColorsFlowLayout.addView(view);
            CheckBox cb_item = view.findViewById(R.id.cb_item);

            // A one-character label such as "X" is shown as " X " to widen its box.
            if (!StringUtil.isEmpty(mColors[i]) && mColors[i].length() == 1) {
                cb_item.setText(" " + mColors[i] + " ");
            } else {
                cb_item.setText(mColors[i]);
            }


            cb_item.setChecked(false);
            mColorCheckBoxArray.add(cb_item);
            cb_item.setOnClickListener(clickListener);
        }
        // Relies on at least one label so that index 0 exists.
        mColorCheckBoxArray.get(0).setChecked(true);
        lastCheckBox = mColorCheckBoxArray.get(0);
    }

    /**
     * Takes a pooled view and resets its count label to "0", or inflates a new item and stores its
     * count label as the checkbox tag.
     */
    private View getColorItem() {
        if (colorList.size() > 0) {
            View remove = colorList.remove(0);
            TextView bageView = (TextView) remove.findViewById(R.id.cb_item).getTag();
            if (bageView != null) {
                bageView.setText("0");
            }
            return remove;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_sku_color, null);
            CheckBox cb_item = view.findViewById(R.id.cb_item);
            TextView bageView = view.findViewById(R.id.bageView);
            // Once attached, the watcher hides the count label whenever its text is "0".
            bageView.addTextChangedListener(new FloatTextWatcher(10, 0) {
                @Override //控制bage显示隐藏
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    bageView.setVisibility(s.toString().equals("0") ? View.GONE : View.VISIBLE);
                }
            });
            cb_item.setTag(bageView);
            return view;
        }

    }

    /**
     * Sets the count label of the box at position. Positions outside the list are ignored.
     */
    public void notifyBage(int position, int num) {
        if (mColorCheckBoxArray != null && position > -1 && position < mColorCheckBoxArray.size()) {

            TextView bageView = (TextView) mColorCheckBoxArray.get(position).getTag();
            String bageStr = num + "";
            // Any number longer than four characters is capped. 9999 stays as it is, while 12345
            // becomes "9999+".
            if (bageStr.length() > 4) {
                bageStr = "9999+";
            }
            bageView.setText(bageStr);

        }
    }

    /**
     * The previous box is unchecked before the range test. An out-of-range position therefore
     * leaves no box checked, and lastCheckBox still points to the old box.
     */
    public void check(int position) {
        if (lastCheckBox != null) {
            lastCheckBox.setChecked(false);
        }
        if (mColorCheckBoxArray != null && mColorCheckBoxArray.size() > position && position >= 0) {

            lastCheckBox = mColorCheckBoxArray.get(position);
            lastCheckBox.setChecked(true);
            // The host context must resolve to a BaseActivity for this cast.
            if (!hasPlaySound) {
                ((BaseActivity) scanForActivity(context)).playAdd();
            }

            hasPlaySound = false;
        }
    }

    public void setVisible(boolean visible) {
        if (mColorsFlowLayout != null) {
            mColorsFlowLayout.setVisibility(visible && !emptyColor ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Checking all locks every box against clicks. Unchecking all unlocks them and re-checks the
     * box at scanPosition when it is in range.
     */
    public void setAllChecked(boolean checked, int scanPosition) {
        if (mColorCheckBoxArray != null) {
            for (CheckBox cb : mColorCheckBoxArray) {
                cb.setChecked(checked);
                cb.setClickable(!checked);
            }

            if (!checked && scanPosition > -1 && scanPosition < mColorCheckBoxArray.size()) {
                mColorCheckBoxArray.get(scanPosition).setChecked(true);
            }
        }
    }


    /**
     * A CheckBox toggles itself on click, so this listener restores the state. The clicked box
     * always ends up checked and the previous box is unchecked.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lastCheckBox != null) {
                // Clicking the already-checked box sets it back to checked, undoing its own
                // toggle.
                lastCheckBox.setChecked(lastCheckBox == v);
                if (lastCheckBox != v) {
                    ((BaseActivity) scanForActivity(context)).playAdd();
                    // The flag is raised before the listener runs, so a check() call it triggers
                    // does not play the sound a second time.
                    hasPlaySound = true;
                    onCheckChangedListener.onCheckChanged(mColorCheckBoxArray.indexOf(v));
                }
            }
            lastCheckBox = (CheckBox) v;
            lastCheckBox.setChecked(true);
        }
    };


    /**
     * Walks the chain of base contexts until it finds an Activity. It returns null when there is
     * none.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(int scanPosition);
    }
}
