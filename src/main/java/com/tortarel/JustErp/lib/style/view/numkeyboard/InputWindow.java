package com.tortarel.JustErp.lib.style.view.numkeyboard;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

/**
 * Bottom pop-up for typing one number on the in-app number keyboard: a title, a field with an
 * optional prefix tip (default "¥") and the keyboard. Commit hands the typed text to the listener
 * and closes the pop-up. Call apply() before the other methods.
 */
public class InputWindow extends EasyPopup {
    private final Activity activity;
    private TextView titleText;
    private TextView tipText;
    private EditText inputEdit;
    private KeyBordView keyBordView;
    private OnCommitListener onCommitListener;

    public InputWindow(Activity activity, ViewGroup dimView) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.lib_popu_input_window, null);
        setContext(activity)
                .setContentView(view)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.anim_bottom_enter_exit)
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true);
        if (dimView != null) {
            setDimView(dimView);
        }
        titleText = view.findViewById(R.id.tv_title);
        tipText = view.findViewById(R.id.tv_prefix);
        inputEdit = view.findViewById(R.id.ed_input);
        keyBordView = view.findViewById(R.id.keyboard_view);
        keyBordView.hidePayBtns();
        keyBordView.bindEdit(inputEdit);
        keyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = inputEdit.getText().toString();
                dismiss();
                if (onCommitListener != null) {
                    onCommitListener.onCommit(value);
                }
            }
        });
        keyBordView.setDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets the title and the field's hint, and empties the field.
     */
    public void init(String title, String hint) {
        titleText.setText(title);
        inputEdit.setText("");
        inputEdit.setHint(hint);
    }

    /**
     * Label of the point key: "·" allows a decimal point, "·/-" also a leading minus, "" neither.
     */
    public void setPointText(String pointText) {
        keyBordView.setPointText(pointText);
    }

    public void setTipViewVisible(boolean visible) {
        tipText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTipViewVisibleAndTipStr(boolean visible, String tip) {
        tipText.setText(tip);
        setTipViewVisible(visible);
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        void onCommit(String value);
    }
}
