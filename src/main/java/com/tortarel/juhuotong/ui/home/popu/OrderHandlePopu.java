/*
 * Builds a dimmed popup menu of up to six order actions whose labels come from the list passed in,
 * and reports which label was chosen. The constructor runs init, which sizes the popup from the
 * list length, inflates popu_order_handle, fills one row per entry and wires the shared listeners;
 * entries past the sixth get no row. A tap sends the row's text to
 * OnItemClickListener.onItemClick, and a long press on a row whose label starts with 打印 (print)
 * sends it to onItemLongClick; both then dismiss the popup. The callback is read at tap time, so
 * setOnItemClickListener may be called after construction.
 */
package com.tortarel.juhuotong.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.juhuotong.R;

import java.util.List;

/**
 * 描述: 订单列表的处理(打印等)
 */
public class OrderHandlePopu {
    private LinearLayout mFirstLayout;
    private LinearLayout mSecondLayout;
    private LinearLayout mThirdLayout;
    private TextView mFirstText;
    private TextView mSecondText;
    private TextView mThirdText;
    private LinearLayout mFourthLayout;
    private LinearLayout mFifthLayout;
    private LinearLayout mSixthLayout;
    private TextView mFourthText;
    private TextView mFifthText;
    private TextView mSixthText;
    /**
     * Created in init and dismissed by both listeners after each callback; getmEasyPopup hands it
     * out, and no method here shows it.
     */
    protected EasyPopup mEasyPopup;
    Activity activity;
    List<String> handleArray;
    OnItemClickListener onItemClickListener;

    public OrderHandlePopu(Activity activity, List<String> handles) {
        this.activity = activity;
        this.handleArray = handles;
        init();
    }

    private void init() {
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewUtil.dp2px(activity, 120f));
        // Height is 45 dp per entry, so three actions give a 135 dp popup; the whole list size is
        // used, even above six.
        mEasyPopup.setHeight(ViewUtil.dp2px(activity, handleArray.size() * (15 * 3)));
        // Default dim target, kept until setDimView replaces it.
        mEasyPopup.setDimView(new LinearLayout(activity));
        mEasyPopup.setContentView(activity, R.layout.popu_order_handle)
                .apply();
        mFirstLayout = (LinearLayout) mEasyPopup.findViewById(R.id.layout_first);
        mSecondLayout = (LinearLayout) mEasyPopup.findViewById(R.id.layout_sencond);
        mThirdLayout = (LinearLayout) mEasyPopup.findViewById(R.id.layout_third);
        
        mFourthLayout = (LinearLayout) mEasyPopup.findViewById(R.id.layout_fourth);
        mFifthLayout = (LinearLayout) mEasyPopup.findViewById(R.id.layout_fifth);
        mSixthLayout = (LinearLayout) mEasyPopup.findViewById(R.id.layout_sixth);
        
        mFirstText = (TextView) mEasyPopup.findViewById(R.id.tv_first);
        mSecondText = (TextView) mEasyPopup.findViewById(R.id.tv_second);
        mThirdText = (TextView) mEasyPopup.findViewById(R.id.tv_third);
        mFourthText = (TextView) mEasyPopup.findViewById(R.id.tv_fourth);
        mFifthText = (TextView) mEasyPopup.findViewById(R.id.tv_fifth);
        mSixthText = (TextView) mEasyPopup.findViewById(R.id.tv_sixth);

        // Row one is filled unconditionally, so the list must hold at least one entry or get(0)
        // throws; its layout visibility is left as inflated, unlike rows two to six.
        mFirstText.setText(handleArray.get(0));
        // Only labels starting with 打印 get the long-press handler, so other rows respond to
        // ordinary taps alone.
        if (handleArray.get(0).startsWith("打印")){
            mFirstText.setOnLongClickListener(longClickListener);
        }
        mFirstText.setOnClickListener(listener);
        // Each further row is shown only when the list reaches its index, e.g. a list of four
        // fills rows one to four and leaves five and six as the layout defines them.
        if (handleArray.size() >= 2) {
            mSecondLayout.setVisibility(View.VISIBLE);
            mSecondText.setText(handleArray.get(1));
            mSecondText.setOnClickListener(listener);
            if (handleArray.get(1).startsWith("打印")){
                mSecondText.setOnLongClickListener(longClickListener);
            }
        }

        if (handleArray.size() >= 3) {
            mThirdLayout.setVisibility(View.VISIBLE);
            mThirdText.setText(handleArray.get(2));
            mThirdText.setOnClickListener(listener);
            if (handleArray.get(2).startsWith("打印")){
                mThirdText.setOnLongClickListener(longClickListener);
            }
        }

        if (handleArray.size() >= 4) {
            mFourthLayout.setVisibility(View.VISIBLE);
            mFourthText.setText(handleArray.get(3));
            mFourthText.setOnClickListener(listener);
            if (handleArray.get(3).startsWith("打印")){
                mFourthText.setOnLongClickListener(longClickListener);
            }
        }
        if (handleArray.size() >= 5) {
            mFifthLayout.setVisibility(View.VISIBLE);
            mFifthText.setText(handleArray.get(4));
            mFifthText.setOnClickListener(listener);
            if (handleArray.get(4).startsWith("打印")){
                mFifthText.setOnLongClickListener(longClickListener);
            }
        }
        if (handleArray.size() >= 6) {
            mSixthLayout.setVisibility(View.VISIBLE);
            mSixthText.setText(handleArray.get(5));
            mSixthText.setOnClickListener(listener);
            if (handleArray.get(5).startsWith("打印")){
                mSixthText.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Shared by all rows: it passes the tapped TextView's current text, not an index, so callers
     * match on the label string. The popup is dismissed even when no callback is set.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(tv.getText().toString());
            }
            mEasyPopup.dismiss();
        }
    };
    /**
     * Same lookup by label as the tap listener, but routed to onItemLongClick.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            TextView tv = (TextView) v;
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClick(tv.getText().toString());
            }
            mEasyPopup.dismiss();
            return false;
        }
    };

    /**
     * Replaces the dim target chosen in init, so the popup dims this view group instead.
     */
    public void setDimView(ViewGroup view) {
        mEasyPopup.setDimView(view);
    }

    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Both methods receive the row label, since the popup keeps no index or id per row.
     */
    public interface OnItemClickListener {
        void onItemClick(String text);
        void onItemLongClick(String text);
    }
}
