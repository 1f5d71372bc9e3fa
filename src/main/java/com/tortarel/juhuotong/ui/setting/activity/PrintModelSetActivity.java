/*
 * Shows a print template configuration form, fills it from the server and posts the edited
 * settings back. onCreate wires the controls, then loadData fetches the saved template, and
 * initViewData copies it into the views. While the user edits, onCheckedChanged writes radio and
 * checkbox choices into the shared mPrintSettingModel. saveData adds the text fields, remarks,
 * title size and QR pairs when the commit button is pressed, and savePrintSetting then uploads the
 * model. QR and remark rows can be added and removed at run time, so parallel lists of their
 * EditTexts are kept in step with the rows on screen.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintSettingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:模板设置
 */

public class PrintModelSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvRight;
    //二维码
    private EditText edErweima;
    private EditText edErweimaName;
    //模板
    private RadioButton rbtnSkuPrinte, rbtnAnKuanPrint, rbtnOrderCrossPrint, rbtnAnKuanCrossPrint, rbtnCrossKuanSinglePrint;
    //打印机类型
    private RadioButton btnTSC, btn11cm, btn10cm, btn8cm, rbtnEscPos;
    //条码搭配
    private CheckBox rbtnTiaomaWithOrderCode, rbtnSpecInsteadName, rbtnShowBanlance;
    //打印份数
    private EditText edPrintCount;
    //模板名称
    private EditText edModelName;
    //备注
    private LinearLayout layoutOtherRemark;
    private EditText remarkEdit;
    private View addRemarkBtn;
    //标题字体大小
    private RadioButton rbtnTitleSize1, rbtnTitleSize2, rbtnTitleSize3, rbtnTitleSize4;
    //按钮集合
    private CompoundButton[] rbtnArray = new CompoundButton[13];
    private RadioGroup titlesizeGroup;
    /**
     * Remark inputs in display order: index 0 is the fixed remarkEdit and later entries come from
     * addOtherRemark. saveData sends this list in the same order as the remarks array.
     */
    private ArrayList<EditText> otherRemarkEditArray = new ArrayList<>();
    //当前模板下标
    protected int modelIndex = -1;
    //二维码父组件
    private LinearLayout qrLayout;
    //添加二维码按钮
    private View addQrBtn;
    /**
     * Background view of the QR row that was just added by the user, which slides in once after
     * its first layout. It is null for rows restored from saved data, and it is cleared when the
     * animation ends.
     */
    View aniQrView;
    //二维码数据
    private ArrayList<EditText> qrCodeArray = new ArrayList<>();
    /**
     * Parallel to qrCodeArray, with one entry per QR row and index 0 holding the fixed fields.
     * Rows are added to both lists together and removed from both together, so qrCodeArray.get(i)
     * and qrNameArray.get(i) always belong to the same row.
     */
    private ArrayList<EditText> qrNameArray = new ArrayList<>();
    //模板对象
    private PrintSettingModel mPrintSettingModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound in initView before loadData runs, because the network callback
        // writes straight into those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_model_set);
        initView();
        loadData();
    }

    /**
     * Binds every control and registers the listeners. The fixed QR fields and the first remark
     * field are put into their lists here, so they become index 0 in each list.
     */
    private void initView() {
        initTitleLayout("模板配置");
        edModelName = findViewById(R.id.ed_model_name);
        edErweima = findViewById(R.id.ed_qrcode);
        qrCodeArray.add(edErweima);
        edErweimaName = findViewById(R.id.ed_qrname);
        qrNameArray.add(edErweimaName);
        edPrintCount = findViewById(R.id.ed_print_count);
        layoutOtherRemark = findViewById(R.id.layout_other_remark);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        rbtnTiaomaWithOrderCode = findViewById(R.id.rbtn_tiaoma_with_order_code);
        rbtnSpecInsteadName = findViewById(R.id.rbtn_spec_instead_name);
        rbtnShowBanlance = findViewById(R.id.rbtn_show_banlance);
        rbtnSkuPrinte = findViewById(R.id.rbtn_sku_printe);
        rbtnAnKuanPrint = findViewById(R.id.rbtn_an_kuan_print);
        rbtnOrderCrossPrint = findViewById(R.id.rbtn_order_cross_print);
        rbtnAnKuanCrossPrint = findViewById(R.id.rbtn_an_kuan_cross_print);
        rbtnCrossKuanSinglePrint = findViewById(R.id.rbtn_cross_kuan_single_print);
        btnTSC = findViewById(R.id.btn_TSC);
        rbtnEscPos = findViewById(R.id.rbtn_esc_pos);
        btn11cm = findViewById(R.id.btn_11cm);
        btn10cm = findViewById(R.id.btn_10cm);
        btn8cm = findViewById(R.id.btn_8cm);
        // onCheckedChanged and swichModelRbtns use these slots by position. Slots 0-2 are the
        // checkboxes, 3-7 are the templates, 8-9 are the printer types and 10-12 are the sizes.
        // Changing this order means changing those methods too.
        rbtnArray[0] = rbtnTiaomaWithOrderCode;
        rbtnArray[1] = rbtnSpecInsteadName;
        rbtnArray[2] = rbtnShowBanlance;
        rbtnArray[3] = rbtnSkuPrinte;
        rbtnArray[4] = rbtnAnKuanPrint;
        rbtnArray[5] = rbtnOrderCrossPrint;
        rbtnArray[6] = rbtnAnKuanCrossPrint;
        rbtnArray[7] = rbtnCrossKuanSinglePrint;
        rbtnArray[8] = btnTSC;
        rbtnArray[9] = rbtnEscPos;
        rbtnArray[10] = btn11cm;
        rbtnArray[11] = btn10cm;
        rbtnArray[12] = btn8cm;
        // Must run after rbtnArray is filled, because it loops over all 13 slots to set the icon
        // and attach this activity as the check listener.
        setLeftDrawable();
        rbtnTitleSize1 = findViewById(R.id.rbtn_textsize_1);
        rbtnTitleSize2 = findViewById(R.id.rbtn_textsize_2);
        rbtnTitleSize3 = findViewById(R.id.rbtn_textsize_3);
        rbtnTitleSize4 = findViewById(R.id.rbtn_textsize_4);
        ViewUtil.setLeftBtnImg(rbtnTitleSize1, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize2, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize3, 18);
        ViewUtil.setLeftBtnImg(rbtnTitleSize4, 18);
        titlesizeGroup = findViewById(R.id.grou_titlesize);
        // Keeps the three group sizes and the custom size exclusive of each other. Picking any
        // grouped size unchecks the custom button. clearCheck reports -1, which fails the
        // checkedId > 0 test, so it leaves the custom button alone.
        titlesizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId > 0) {
                    rbtnTitleSize4.setChecked(false);
                }
            }
        });

        // Selecting the custom size first clears the group, so no grouped size stays checked
        // alongside it.
        rbtnTitleSize4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlesizeGroup.clearCheck();
                rbtnTitleSize4.setChecked(true);
            }
        });
        qrLayout = findViewById(R.id.layout_qrcode);
        // 添加二维码
        addQrBtn = findViewById(R.id.layout_add_qr);
        addQrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addQrLayout("", "");
            }
        });
        remarkEdit = findViewById(R.id.ed_other_remark);
        // The fixed remark field is entry 0, so remarks restored later start from index 1.
        otherRemarkEditArray.add(remarkEdit);
        addRemarkBtn = findViewById(R.id.layout_del);
        addRemarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOtherRemark("");
            }
        });
    }

    /**
     * Adds one QR row with the given values. An empty qrcode means the user added it, so the row
     * gets the slide-in animation and input focus. A non-empty value means it is a restored row
     * and is not animated.
     */
    private void addQrLayout(String qrcode, String qrcodeName) {
        View itemQrLayout = getLayoutInflater().inflate(R.layout.item_print_model_qrcode, null);
        if (qrcode.equals(""))
            aniQrView = itemQrLayout.findViewById(R.id.bg_qr);
        else
            aniQrView = null;
        // The row reuses the QR item layout. Its plus icon is hidden because, inside an added row,
        // the layout_add_qr view acts as the delete button (see layoutDel).
        itemQrLayout.findViewById(R.id.view_plus).setVisibility(View.GONE);
        EditText edQrcode = itemQrLayout.findViewById(R.id.ed_qrcode);
        EditText edQrcodeName = itemQrLayout.findViewById(R.id.ed_qrname);
        // Both lists grow together here, keeping them the same length for the indexed loop in
        // saveData.
        qrCodeArray.add(edQrcode);
        qrNameArray.add(edQrcodeName);
        View layoutDel = itemQrLayout.findViewById(R.id.layout_add_qr);
        edQrcode.setText(qrcode);
        edQrcodeName.setText(qrcodeName);
        if (StringUtil.isEmpty(qrcode))
            edQrcode.requestFocus();
        qrLayout.addView(itemQrLayout);
        // Positions are known only after layout. This listener removes itself on its first layout
        // pass, and aniQrView is cleared when the animation ends.
        itemQrLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the animation runs only on the row's first layout pass, not on
                // every later relayout.
                itemQrLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (aniQrView != null) {
                    aniQrView.setVisibility(View.VISIBLE);
                    // Slides the background down from its own top by exactly its height, with a
                    // duration argument of 500. For a row 120 px high at top 0, it moves from y 0
                    // to y 120.
                    Animator valueAnimator = com.tortarel.JustErp.lib.utils.Animator.translate(aniQrView,
                            aniQrView.getLeft(),
                            aniQrView.getLeft(),
                            aniQrView.getTop(),
                            aniQrView.getTop() + aniQrView.getHeight(), 500);
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            aniQrView = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            }
        });
        // Deletion is animated first; the row and its EditTexts are removed only when delQrItem's
        // animation ends.
        layoutDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delQrItem((ViewGroup) itemQrLayout);
            }
        });
    }

    /**
     * Gives each of the 13 buttons an 18-size left image and routes its check changes to
     * onCheckedChanged.
     */
    private void setLeftDrawable() {
        for (int i = 0; i < rbtnArray.length; i++) {
            ViewUtil.setLeftBtnImg(rbtnArray[i], 18);
            rbtnArray[i].setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the commit button and the title-bar text are handled here. Other controls use their
        // own anonymous listeners.
        switch (v.getId()) {
            case R.id.btn_commit:
                saveData();
                break;
            case R.id.right_title_text_view:
                addOtherRemark("");
                break;
        }
    }

    /**
     * Makes the template buttons in slots 3-7 act like one radio set. It reads modelIndex from the
     * button's String tag (Integer.valueOf, so a non-numeric tag throws), unchecks all five, then
     * rechecks the chosen one. CompoundButton only notifies listeners when the state really
     * changes. Because of that, the unchecks arrive with isChecked false and are ignored for these
     * slots, and the final setChecked(true) on an already checked button does not call back again.
     */
    private void swichModelRbtns(CompoundButton buttonView) {
        modelIndex = Integer.valueOf((String) buttonView.getTag());
        for (int i = 0; i < 5; i++)
            rbtnArray[i + 3].setChecked(false);
        buttonView.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked button sets a template, printer or size value. Unchecking one of
        // those buttons leaves the previous value in the model.
        if (isChecked) {
            if(mPrintSettingModel == null)
                mPrintSettingModel = new PrintSettingModel();
            // Template codes do not follow slot order: slot 3 maps to "2", 4 to "0", 5 to "1", 6
            // to "3" and 7 to "4". initViewData reverses this mapping and must be changed with it.
            if (buttonView == rbtnArray[3]) {
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp = "2";
            } else if (buttonView == rbtnArray[4]) {
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp = "0";
            } else if (buttonView == rbtnArray[5]) {
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp = "1";
            } else if (buttonView == rbtnArray[6]) {
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp = "3";
            } else if (buttonView == rbtnArray[7]) {
                swichModelRbtns(buttonView);
                mPrintSettingModel.printtmp = "4";
            } else if (buttonView == rbtnArray[8]) {
                mPrintSettingModel.print_code = "tsc";
            } else if (buttonView == rbtnArray[9]) {
                mPrintSettingModel.print_code = "esc";
            } else if (buttonView == rbtnArray[10]) {
                mPrintSettingModel.print_size = "11";
            } else if (buttonView == rbtnArray[11]) {
                mPrintSettingModel.print_size = "10";
            } else if (buttonView == rbtnArray[12]) {
                mPrintSettingModel.print_size = "8";
            }
        }

        // The three checkboxes store "true" or "false" for both states. initViewData reads these
        // values back with Boolean.parseBoolean.
        if (buttonView == rbtnArray[0]) {
            mPrintSettingModel.barcode = String.valueOf(isChecked);
        } else if (buttonView == rbtnArray[1]) {
            mPrintSettingModel.propertie = String.valueOf(isChecked);
        } else if (buttonView == rbtnArray[2]) {
            mPrintSettingModel.drp_amount = String.valueOf(isChecked);
        }
    }

    // 保存数据
    private void saveData() {
        // A model is created if loading found nothing and no button has been checked yet.
        if (mPrintSettingModel == null)
            mPrintSettingModel = new PrintSettingModel();
        mPrintSettingModel.qrcode = edErweima.getText().toString();
        mPrintSettingModel.qrname = edErweimaName.getText().toString();
        mPrintSettingModel.title = edModelName.getText().toString();
        mPrintSettingModel.copies = edPrintCount.getText().toString();
        // The remarks are rebuilt from the current inputs, so deleted rows do not stay in the
        // model. Empty inputs are still sent as empty strings.
        if (mPrintSettingModel.remarks == null)
            mPrintSettingModel.remarks = new ArrayList<>();
        else
            mPrintSettingModel.remarks.clear();
        for (EditText edRemark : otherRemarkEditArray)
            mPrintSettingModel.remarks.add(edRemark.getText().toString());
        // 标题文字大小
        int checkId = this.titlesizeGroup.getCheckedRadioButtonId();
        // Grouped sizes map to "0", "1" and "2". When no grouped button is checked, any titlesize
        // left over from the loaded data is kept.
        if (checkId == R.id.rbtn_textsize_1)
            mPrintSettingModel.titlesize = "0";
        else if (checkId == R.id.rbtn_textsize_2)
            mPrintSettingModel.titlesize = "1";
        else if (checkId == R.id.rbtn_textsize_3)
            mPrintSettingModel.titlesize = "2";
        // The custom size is checked last, so it overrides the group; it is stored as "100".
        if (rbtnTitleSize4.isChecked())// 自定义
            mPrintSettingModel.titlesize = "100";
        // Stops the save without a network call when no size was ever chosen. The text fields and
        // remarks written above stay in the model.
        if (StringUtil.isEmpty(mPrintSettingModel.titlesize)) {
            showToast("请选择标题文字大小");
            return;
        }
        // A fresh object is built on every save. Row i uses the keys qrcode and qrname with no
        // suffix for i = 0, and qrcodeN and qrnameN for later rows. For example, three rows give
        // qrcode, qrname, qrcode1, qrname1, qrcode2 and qrname2. Because rows are taken in list
        // order, keys are renumbered without gaps after a deletion.
        mPrintSettingModel.qrcodes = new JSONObject();
        for (int i = 0; i < qrCodeArray.size(); i++) {
            String qrIndex = i == 0 ? "" : i + "";
            mPrintSettingModel.qrcodes.put("qrcode" + qrIndex, qrCodeArray.get(i).getText().toString());
            mPrintSettingModel.qrcodes.put("qrname" + qrIndex, qrNameArray.get(i).getText().toString());
        }
        // Posts only after the title-size check above has passed.
        savePrintSetting();
    }

    /**
     * Fetches the stored template while a loading dialog is shown. If the data is empty or an
     * empty object, the form stays blank and mPrintSettingModel stays null. A failure only closes
     * the dialog.
     */
    private void loadData() {
        DialogJst.startLoading(this);
        NetHelper.post("/app/storefront/bill/sale_new.aspx", "SearchPrintTmp", new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String userMsg) {
                DialogJst.stopLoading();
                if (!StringUtil.isEmpty(data)) {
                    JSONObject dataObject = JSONObject.parseObject(data);
                    if (!dataObject.isEmpty()) {
                        // Fastjson maps the response keys onto PrintSettingModel's fields before
                        // the views are filled.
                        PrintSettingModel printSettingModel = JSONObject.toJavaObject(dataObject, PrintSettingModel.class);
                        PrintModelSetActivity.this.initViewData(printSettingModel);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.stopLoading();
            }
        });
    }

    /**
     * The loaded object becomes the shared model before any button is checked. This matters
     * because every setChecked below fires onCheckedChanged, which writes into mPrintSettingModel.
     */
    private void initViewData(PrintSettingModel printSettingModel) {
        mPrintSettingModel = printSettingModel;
        edModelName.setText(mPrintSettingModel.title);
        edErweima.setText(mPrintSettingModel.qrcode);
        edErweimaName.setText(mPrintSettingModel.qrname);
        edPrintCount.setText(mPrintSettingModel.copies);

        if (mPrintSettingModel.remarks != null && mPrintSettingModel.remarks.size() > 0) {
            for (int i = 0; i < mPrintSettingModel.remarks.size(); i++) {
                String str = mPrintSettingModel.remarks.get(i);
                // Empty remarks are skipped, and a remark at index 0 goes into the fixed field. So
                // an empty first entry leaves the fixed field blank, and empty rows saved earlier
                // are not rebuilt.
                if (StringUtil.isEmpty(str)) continue;
                if (i == 0) {
                    remarkEdit.setText(mPrintSettingModel.remarks.get(0));
                } else {
                    addOtherRemark(str);
                }
            }
        }
        edModelName.requestFocus();
        // parseBoolean gives false for null or anything other than "true", so missing flags load
        // as unchecked.
        rbtnTiaomaWithOrderCode.setChecked(Boolean.parseBoolean(mPrintSettingModel.barcode));
        rbtnSpecInsteadName.setChecked(Boolean.parseBoolean(mPrintSettingModel.propertie));
        rbtnShowBanlance.setChecked(Boolean.parseBoolean(mPrintSettingModel.drp_amount));
        if (mPrintSettingModel.titlesize != null) {
            switch (mPrintSettingModel.titlesize) {
                case "0":
                    rbtnTitleSize1.setChecked(true);
                    break;
                case "1":
                    rbtnTitleSize2.setChecked(true);
                    break;
                case "2":
                    rbtnTitleSize3.setChecked(true);
                    break;
            }
            // Custom is chosen when titlesize is not a substring of "012". For example, "100"
            // gives -1 and checks the custom button, while "1" gives 1 and leaves it unchecked.
            rbtnTitleSize4.setChecked("012".indexOf(mPrintSettingModel.titlesize) < 0);
        }

        // Checking a template button runs swichModelRbtns through the listener, which unchecks the
        // other four and sets modelIndex.
        if (mPrintSettingModel.printtmp != null) {
            switch (mPrintSettingModel.printtmp) {
                case "2":
                    rbtnSkuPrinte.setChecked(true);
                    break;
                case "0":
                    rbtnAnKuanPrint.setChecked(true);
                    break;
                case "1":
                    rbtnOrderCrossPrint.setChecked(true);
                    break;
                case "3":
                    rbtnAnKuanCrossPrint.setChecked(true);
                    break;
                case "4":
                    rbtnCrossKuanSinglePrint.setChecked(true);
                    break;
            }
        }
        if (mPrintSettingModel.print_code != null) {
            switch (mPrintSettingModel.print_code) {
                case "tsc":
                    btnTSC.setChecked(true);
                    break;
                case "esc":
                    rbtnEscPos.setChecked(true);
                    break;
            }
        }
        if (mPrintSettingModel.print_size != null) {
            switch (mPrintSettingModel.print_size) {
                case "11":
                    btn11cm.setChecked(true);
                    break;
                case "10":
                    btn10cm.setChecked(true);
                    break;
                case "8":
                    btn8cm.setChecked(true);
                    break;
            }
        }
        // 数据兼容处理
        JSONObject qrcodes = mPrintSettingModel.qrcodes;// 二维码json
        // Older data may have only the single qrcode and qrname fields. When both are non-empty
        // and qrcodes is missing or empty, they are wrapped as the pair for row 0.
        if ((qrcodes == null || qrcodes.isEmpty()) && !StringUtil.isEmpty(mPrintSettingModel.qrcode) && !StringUtil.isEmpty(mPrintSettingModel.qrname)) {
            qrcodes = new JSONObject();
            qrcodes.put("qrcode", mPrintSettingModel.qrcode);
            qrcodes.put("qrname", mPrintSettingModel.qrname);
        }
        if (qrcodes != null) {
            int size = qrcodes.size();
            // Rows are counted as keys divided by two, and only when the key count is even. For
            // example, 4 keys give 2 rows, while 5 keys give 0 and no QR data is restored.
            int qrCount = size % 2 == 0 ? size / 2 : 0;
            for (int i = 0; i < qrCount; i++) {
                String qrIndex = i == 0 ? "" : i + "";
                // An index is restored only when both of its keys exist. A missing pair is
                // skipped, and later pairs are still tried up to qrCount.
                if (qrcodes.containsKey("qrcode" + qrIndex) && qrcodes.containsKey("qrname" + qrIndex)) {
                    // Row 0 fills the fixed fields that were bound in initView. Later rows are
                    // created with addQrLayout, and their non-empty values turn off the animation.
                    if (i == 0) {
                        edErweima.setText(qrcodes.getString("qrcode"));
                        edErweimaName.setText(qrcodes.getString("qrname"));
                    } else
                        addQrLayout(qrcodes.getString("qrcode" + qrIndex), qrcodes.getString("qrname" + qrIndex));
                }
            }
        }
    }

    // 保存打印设置
    private void savePrintSetting() {
        // The whole model is serialized with fastjson and sent as a single JSON string parameter.
        List<Object> postParms = new ArrayList<>();
        postParms.add(JSON.toJSONString(mPrintSettingModel));
        DialogJst.startLoading(this);
        // On success the screen closes. On failure it only closes the dialog and stays open with
        // the edits intact.
        NetHelper.post("/app/storefront/bill/sale_new.aspx", "SavePrintTmp", postParms, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String userMsg) {
                DialogJst.stopLoading();
                PrintModelSetActivity.this.showToast("保存成功!");
                PrintModelSetActivity.this.finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.stopLoading();
            }
        });
    }

    // 添加其余备注项
    private void addOtherRemark(String content) {
        // Same pattern as addQrLayout, but for remarks. An empty content value marks a user-added
        // row, which gets the slide-in animation on aniView.
        View itemAddRemarkLayout = getLayoutInflater().inflate(R.layout.item_print_model_other_remark, null);
        if (content.equals(""))
            aniView = itemAddRemarkLayout.findViewById(R.id.bg);
        else
            aniView = null;
        EditText edRemark = itemAddRemarkLayout.findViewById(R.id.ed_other_remark);
        View layoutDel = itemAddRemarkLayout.findViewById(R.id.layout_del);
        edRemark.setText(content);
        // Unlike QR rows, the new remark input always takes focus, including rows restored during
        // loading.
        edRemark.requestFocus();
        itemAddRemarkLayout.findViewById(R.id.view_plus_remark).setVisibility(View.GONE);
        // Registered in the same order the rows are added to layoutOtherRemark, so saveData sends
        // remarks in display order.
        otherRemarkEditArray.add(edRemark);
        layoutOtherRemark.addView(itemAddRemarkLayout);

        itemAddRemarkLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the slide-in runs once; aniView is cleared in
                // onAnimationEnd.
                itemAddRemarkLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (aniView != null) {
                    aniView.setVisibility(View.VISIBLE);

                    Animator valueAnimator = com.tortarel.JustErp.lib.utils.Animator.translate(aniView,
                            aniView.getLeft(),
                            aniView.getLeft(),
                            aniView.getTop(),
                            aniView.getTop() + aniView.getHeight(), 500);
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            aniView = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            }
        });

        // The delete view is passed in, and delItem works out its row from the view's parent.
        layoutDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delItem(v);
            }
        });
    }

    /**
     * Same role as aniQrView, but for the most recently added remark row.
     */
    View aniView;

    /**
     * Animates the remark row's background and removes the row when the animation ends. It expects
     * the given view to be a direct child of the row.
     */
    private void delItem(View v) {
        final ViewGroup viewParent = (ViewGroup) v.getParent();

        View bg = viewParent.findViewById(R.id.bg);

        bg.setVisibility(View.VISIBLE);

        View v2 = viewParent.getChildAt(0);

        // The reverse of the slide-in: the background moves from the bottom of the row's first
        // child up to that child's top.
        Animator translateAni = com.tortarel.JustErp.lib.utils.Animator.translate(bg,
                v2.getLeft(),
                v2.getLeft(),
                v2.getTop() + v2.getHeight(),
                v2.getTop(), 500);
        translateAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The index and count are read before removeView. A row that is not a direct child
                // of layoutOtherRemark gives curi = -1 and gets no focus change.
                int curi = layoutOtherRemark.indexOfChild(viewParent);
                int count = layoutOtherRemark.getChildCount();
                layoutOtherRemark.removeView(viewParent);
                // This relies on the row's third child being its remark EditText. Changing the
                // item layout order changes what is taken out of the list.
                otherRemarkEditArray.remove(viewParent.getChildAt(2));
                // Focus moves to the row above the removed one, or to the new first row if the top
                // row was removed. count is the count before removal, so at least one row remains.
                if (count > 1) {

                    if (curi > 0)
                        layoutOtherRemark.getChildAt(curi - 1).requestFocus();
                    else if (curi == 0)
                        layoutOtherRemark.getChildAt(0).requestFocus();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * 删除二维码
     */
    private void delQrItem(final ViewGroup viewGroup) {
        // Same slide-out as delItem, using the QR row's bg_qr view and first child.
        View bg = viewGroup.findViewById(R.id.bg_qr);
        bg.setVisibility(View.VISIBLE);
        View v2 = viewGroup.getChildAt(0);
        Animator translateAni = com.tortarel.JustErp.lib.utils.Animator.translate(bg, v2.getLeft(),
                v2.getLeft(),
                v2.getTop() + v2.getHeight(),
                v2.getTop(), 500);
        translateAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Both inputs are looked up inside this row and removed from their lists together,
                // which keeps the two lists parallel for saveData.
                EditText edQrcode = viewGroup.findViewById(R.id.ed_qrcode);
                EditText edQrcodeName = viewGroup.findViewById(R.id.ed_qrname);
                qrCodeArray.remove(edQrcode);
                qrNameArray.remove(edQrcodeName);
                qrLayout.removeView(viewGroup);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }
}
