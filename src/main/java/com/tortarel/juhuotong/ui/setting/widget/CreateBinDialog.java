/*
 * Shows a non-cancelable dialog where the user enters a bin range: a zone plus a first and last
 * row, column, layer and cell. Input filters restrict each field as it is typed. The sure handler
 * installed by setOnSureClickListener turns the fields into a SaveBinArgModel, validates it and
 * hands it to the caller on the clicked view's tag. The constructor builds all views, so the
 * setters, show, dismiss and clear can be called right after it.
 */
package com.tortarel.juhuotong.ui.setting.widget;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.SaveBinArgModel;

public class CreateBinDialog {
    View contentView;
    private TextView titleText;
    private Button sureBtn, cancelBtn;
    private View closeBtn;
    /**
     * One AlertDialog is built in init and reused, so typed text survives dismiss and show until
     * clear() is called.
     */
    private AlertDialog mEasyPopup;
    private Activity activity;

    private EditText zoneEdit;
    private EditText row1Edit;
    private EditText row2Edit;
    private EditText co1Edit;
    private EditText co2Edit;
    private EditText layer1Edit;
    private EditText layer2Edit;
    private EditText cell1Edit;
    private EditText cell2Edit;

    public CreateBinDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        mEasyPopup = new AlertDialog.Builder(activity, R.style.AlertDialog2).create();
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_createbin, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEasyPopup.setView(contentView);
        // The back key and outside taps do not close the dialog; it closes through its buttons or
        // dismiss().
        mEasyPopup.setCancelable(false);
        titleText = contentView.findViewById(R.id.tv_title);
        sureBtn = contentView.findViewById(R.id.btn_sure);
        cancelBtn = contentView.findViewById(R.id.btn_cancel);

        // This dismiss-only handler is replaced if setOnCancelClickListener is called; the close
        // button keeps its own handler.
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }
        });
        closeBtn = contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }
        });
        // The default handler closes without reading the fields; setOnSureClickListener replaces
        // it.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();

            }
        });
        zoneEdit = contentView.findViewById(R.id.ed_zone);
        row1Edit = contentView.findViewById(R.id.ed_row1);
        row2Edit = contentView.findViewById(R.id.ed_row2);
        co1Edit = contentView.findViewById(R.id.ed_co1);
        co2Edit = contentView.findViewById(R.id.ed_co2);
        layer1Edit = contentView.findViewById(R.id.ed_layer1);
        layer2Edit = contentView.findViewById(R.id.ed_layer2);
        cell1Edit = contentView.findViewById(R.id.ed_cell1);
        cell2Edit = contentView.findViewById(R.id.ed_cell2);

        // Zone: up to two letters or digits, letters upper-cased, no lone "0"
        zoneEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Joins the whole current text with the inserted text, so the length test counts
                // both: dest A1 plus source b gives A1b, length 3, which is rejected.
                String s = dest.toString() + source.toString();
                // Rejects a 0 typed into an empty field; a 0 after another character, as in 10, is
                // allowed.
                if (s.equals("0")) {
                    return "";
                }
                // Only the inserted text is tested for letters or digits here, unlike MFliter,
                // which tests the joined string.
                if (StringUtil.isLetter(source.toString()) || StringUtil.isInteger(source.toString())) {
                    if (s.length() > 2) {
                        return "";
                    }
                    if (StringUtil.isLetter(source.toString())) {
                        return source.toString().toUpperCase();
                    }
                } else
                    return "";
                // Null tells Android to keep the source text as typed.
                return null;
            }
        }});
        row1Edit.setFilters(new InputFilter[]{new MFliter()});
        row2Edit.setFilters(new InputFilter[]{new MFliter()});
        co1Edit.setFilters(new InputFilter[]{new MFliter()});
        co2Edit.setFilters(new InputFilter[]{new MFliter()});
        layer1Edit.setFilters(new InputFilter[]{new MFliter()});
        layer2Edit.setFilters(new InputFilter[]{new MFliter()});
        cell1Edit.setFilters(new InputFilter[]{new MFliter()});
        cell2Edit.setFilters(new InputFilter[]{new MFliter()});
    }

    // Accepts a single letter (upper-cased) or a number of up to three digits, no lone "0"
    class MFliter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String s = dest.toString() + source.toString();
            if (s.equals("0")) {
                return "";
            }
            // The joined string must be one letter or at most three digits: 12 plus 3 gives 123
            // and is kept, while 123 plus 4 gives 1234 and is dropped.
            if (!((StringUtil.isLetter(s) && s.length() <= 1) || (StringUtil.isInteger(s) && s.length() <= 3))) {
                return "";
            }
            if (StringUtil.isLetter(source.toString())) {
                return source.toString().toUpperCase();
            }
            return null;
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Replaces the default sure handler with one that builds and checks the model. When the model
     * is valid, it puts the model on the clicked view's tag before calling listener, so listener
     * reads it with v.getTag(). This handler does not close the dialog; call dismiss() when done.
     * Returns this for chaining.
     */
    public CreateBinDialog setOnSureClickListener(final View.OnClickListener listener) {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveBinArgModel saveBinArgModel = getSaveBinArgModel();
                // Null means a check failed and a toast was shown, so listener is skipped and the
                // dialog stays open.
                if (saveBinArgModel != null) {
                    v.setTag(saveBinArgModel);
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }

    /**
     * Empties all nine fields, leaving the title, the listeners and the open or closed state as
     * they are.
     */
    public void clear() {
        zoneEdit.setText("");
        row1Edit.setText("");
        row2Edit.setText("");
        co1Edit.setText("");
        co2Edit.setText("");
        layer1Edit.setText("");
        layer2Edit.setText("");
        cell1Edit.setText("");
        cell2Edit.setText("");
    }

    /**
     * Copies the nine fields into a new model, then checks the zone, both rows and both columns in
     * that order, returning null at the first gap. Layers and cells may be empty, and wh_id keeps
     * the model's default of 1.
     */
    private SaveBinArgModel getSaveBinArgModel() {
        SaveBinArgModel saveBinArgModel = new SaveBinArgModel();

        saveBinArgModel.zone = zoneEdit.getText().toString();
        saveBinArgModel.row1 = row1Edit.getText().toString();
        saveBinArgModel.row2 = row2Edit.getText().toString();
        saveBinArgModel.col1 = co1Edit.getText().toString();
        saveBinArgModel.col2 = co2Edit.getText().toString();
        saveBinArgModel.layer1 = layer1Edit.getText().toString();
        saveBinArgModel.layer2 = layer2Edit.getText().toString();
        saveBinArgModel.cell1 = cell1Edit.getText().toString();
        saveBinArgModel.cell2 = cell2Edit.getText().toString();

        // The activity passed to the constructor must be a BaseActivity, since each failed check
        // casts it to show a toast.
        if (StringUtil.isEmpty(saveBinArgModel.zone)) {
            ((BaseActivity) activity).showToast("请输入区域");
            return null;
        }

        if (StringUtil.isEmpty(saveBinArgModel.row1) || StringUtil.isEmpty(saveBinArgModel.row2)) {
            ((BaseActivity) activity).showToast("请输入行");
            return null;
        }
        if (StringUtil.isEmpty(saveBinArgModel.col1) || StringUtil.isEmpty(saveBinArgModel.col2)) {
            ((BaseActivity) activity).showToast("请输入列");
            return null;
        }
        return saveBinArgModel;
    }


    /**
     * Runs listener before closing, so it can still read the fields; this replaces the default
     * cancel handler.
     */
    public CreateBinDialog setOnCancelClickListener(final View.OnClickListener listener) {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    public void show() {
        mEasyPopup.show();
    }
}
