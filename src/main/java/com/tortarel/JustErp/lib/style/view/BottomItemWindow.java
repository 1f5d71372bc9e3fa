/*
 * Builds the sheet content once, in the constructor. It inflates the layout, adds a TextView for
 * each label with a divider between rows, wires the cancel button, then wraps the view in an
 * EasyPopup that slides in from the bottom with a 40% black dim. Disabled labels are kept in
 * unableList and checked by label text on every click, so addUnableString can disable a row later.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing one row per label plus a cancel row. A click hands the label to the
 * listener and closes the sheet; a long click closes it only when the listener returns true.
 * Labels in the unable list are dimmed and do nothing.
 */
public class BottomItemWindow {
    private final Activity activity;
    private final OnItemClickListener listener;
    private final EasyPopup mEasyPopup;
    private final LinearLayout itemLayout;
    /**
     * Holds labels, not positions, so two rows with the same text are enabled or disabled
     * together.
     */
    private final List<String> unableList = new ArrayList<>();
    /**
     * Rows in display order, searched by getItemTextView.
     */
    private final List<TextView> itemViews = new ArrayList<>();

    public BottomItemWindow(Activity activity, OnItemClickListener listener, String... items) {
        this(activity, listener, null, items);
    }

    public BottomItemWindow(Activity activity, OnItemClickListener listener, List<String> unable, String[] items) {
        this.activity = activity;
        this.listener = listener;
        if (unable != null) {
            // Copied, so later changes to the caller's list do not affect this window.
            unableList.addAll(unable);
        }
        View view = activity.getLayoutInflater().inflate(R.layout.lib_bottom_item_window, null);
        itemLayout = view.findViewById(R.id.layout_content);
        if (items != null) {
            for (String item : items) {
                addItem(item);
            }
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // MATCH_PARENT width spans the screen. The activity context makes EasyPopup dim the
        // activity's decor view while no dim view has been added.
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.anim_bottom_enter_exit)
                .setContext(activity)
                .setContentView(view)
                .apply();
        // Runs after all rows exist, because applyUnable finds each row by its text.
        for (String item : unableList) {
            applyUnable(item);
        }
    }

    private void addItem(final String item) {
        final TextView textView = new TextView(activity);
        // 14dp truncated to pixels: density 2.75 gives 38.5, so 38.
        int pad = (int) (activity.getResources().getDisplayMetrics().density * 14);
        textView.setPadding(pad, pad, pad, pad);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setBackgroundColor(Color.WHITE);
        textView.setText(item);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so addUnableString also takes effect on a sheet that is
                // already open.
                if (unableList.contains(item)) {
                    return;
                }
                // The sheet starts closing before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (unableList.contains(item) || listener == null) {
                    // Returning true consumes the long press, so no normal click follows for a
                    // disabled row or when there is no listener.
                    return true;
                }
                boolean handled = listener.onItemLongClick(item);
                if (handled) {
                    dismiss();
                }
                // When the listener returns false, the sheet stays open and the event is not
                // consumed.
                return handled;
            }
        });
        // A divider goes before every row except the first; it is 1 pixel high, not 1dp.
        if (!itemViews.isEmpty()) {
            View line = new View(activity);
            line.setBackgroundColor(Color.parseColor("#eeeeee"));
            itemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        itemLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemViews.add(textView);
    }

    private void applyUnable(String item) {
        TextView textView = getItemTextView(item);
        if (textView != null) {
            // Only the look changes here; the checks in the click handlers do the actual blocking.
            textView.setAlpha(0.4f);
        }
    }

    /**
     * The row showing this label, or null when there is none.
     */
    public TextView getItemTextView(String item) {
        for (TextView textView : itemViews) {
            // Exact, case-sensitive match, and the first row with that text wins.
            if (textView.getText().toString().equals(item)) {
                return textView;
            }
        }
        return null;
    }

    public void addUnableString(String item) {
        // The list stays free of duplicates, but the row is dimmed on every call.
        if (!unableList.contains(item)) {
            unableList.add(item);
        }
        applyUnable(item);
    }

    public void addDimView(ViewGroup dimView) {
        // Once any view has been added, EasyPopup dims only the added views and no longer the
        // activity's root.
        mEasyPopup.addDimView(dimView);
    }

    public void show() {
        // Anchored to the decor view at the bottom, with no offset.
        mEasyPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(String item);

        boolean onItemLongClick(String item);
    }
}
