package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;

import java.util.List;

/**
 * Wrapping row of small labels. Each entry of setData is the label text, optionally followed by
 * a colour such as "#999999" that the label is drawn in.
 */
public class WrapLayout extends FlowLayout {

    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param textSize text size in sp
     * @param pl       label padding left, in dp; pt, pr, pb likewise
     * @param ml       label margin left, in dp; mt, mr, mb likewise
     */
    public void setData(List<String> data, Context context, int textSize, int pl, int pt, int pr, int pb,
                        int ml, int mt, int mr, int mb) {
        removeAllViews();
        if (data == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        for (String item : data) {
            String text = item;
            int color = Color.parseColor("#333333");
            int index = item.lastIndexOf('#');
            if (index >= 0 && item.length() - index == 7) {
                try {
                    color = Color.parseColor(item.substring(index));
                    text = item.substring(0, index);
                } catch (IllegalArgumentException e) {
                    text = item;
                }
            }
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textView.setPadding((int) (pl * density), (int) (pt * density), (int) (pr * density), (int) (pb * density));
            MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) (ml * density), (int) (mt * density), (int) (mr * density), (int) (mb * density));
            addView(textView, lp);
        }
    }
}
