/*
 * Wraps a Dialog built on the lib_dialog_custom_input layout; setters return this for chaining,
 * and show() displays it. Cancel only dismisses. Sure hands the button, with the field attached,
 * to the caller's listener and then dismisses.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;

/**
 * Dialog with a title and one multi-line text field. The sure button carries the field as its tag
 * when the listener is called, then the dialog closes.
 */
public class CustomInputDialog {
    private final Dialog dialog;
    private final TextView titleText;
    private final EditText inputEdit;
    private View.OnClickListener onSureClickListener;

    public CustomInputDialog(Context context) {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.lib_dialog_custom_input);
        titleText = dialog.findViewById(R.id.tv_title);
        inputEdit = dialog.findViewById(R.id.ed_input);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final View sureBtn = dialog.findViewById(R.id.btn_sure);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the field through v.getTag(), cast to EditText; the tag is
                // set on every click, before the listener runs.
                v.setTag(inputEdit);
                if (onSureClickListener != null) {
                    onSureClickListener.onClick(v);
                }
                // Dismisses after the listener, even when no listener is set.
                dialog.dismiss();
            }
        });
    }

    /**
     * Maximum number of characters the field takes.
     */
    public CustomInputDialog setEditCoustomLength(int length) {
        // Replaces any filters the field already had, including ones from the layout.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }

    public CustomInputDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public CustomInputDialog setText(String text) {
        inputEdit.setText(text);
        if (text != null) {
            // Puts the cursor after the text; a null text skips this step.
            inputEdit.setSelection(inputEdit.getText().length());
        }
        return this;
    }

    public CustomInputDialog setOnSureClickListener(View.OnClickListener listener) {
        this.onSureClickListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
