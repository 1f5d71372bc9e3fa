// Stand-in for ZXingLite 1.x (com.king.zxing), not the real library: there is no camera here.
// The viewfinder area of the scan screen. With no camera to look through, it holds the label
// text, a box where the code is typed and a button that hands the typed code to the scanner.
package com.king.zxing;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewfinderView extends LinearLayout {

    /** Told the code typed into the viewfinder. */
    public interface OnCodeEnteredListener {
        void onCodeEntered(String code);
    }

    private TextView mLabelView;
    private EditText mCodeEdit;
    private OnCodeEnteredListener mListener;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mLabelView = new TextView(context);
        mLabelView.setGravity(Gravity.CENTER);
        mLabelView.setVisibility(GONE);
        addView(mLabelView);

        mCodeEdit = new EditText(context);
        mCodeEdit.setSingleLine(true);
        mCodeEdit.setHint("输入条码或二维码内容");
        addView(mCodeEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Button okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCodeEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(code) && mListener != null) {
                    mListener.onCodeEntered(code);
                }
            }
        });
        addView(okButton);
    }

    /** The hint shown above the code box; empty hides it. */
    public void setLabelText(String labelText) {
        mLabelView.setText(labelText);
        mLabelView.setVisibility(TextUtils.isEmpty(labelText) ? GONE : VISIBLE);
    }

    public EditText getCodeEditText() {
        return mCodeEdit;
    }

    public void setOnCodeEnteredListener(OnCodeEnteredListener listener) {
        mListener = listener;
    }
}
