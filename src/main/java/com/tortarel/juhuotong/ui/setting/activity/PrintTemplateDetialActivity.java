/*
 * Creates, edits or deletes one print template. initData reads an optional serialized
 * PrintTemplateModel from the intent. With no extra, the screen is in new mode with cloud printing
 * on. With one, it is in edit mode: the fields are filled and the category, template and cloud
 * rows are hidden. Both modes then load print categories into mAdminTemplates. Picking a category
 * stores its "templates" array in mSelectClass, and the template dialog lists that array; the
 * chosen entry's ptid ends up in the model. The printer comes from a server list when cloud is on,
 * or from PrintFindMachineActivity when it is off. Every successful server call sets RESULT_OK and
 * finishes.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.SingleChooseDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTemplateModel;

import java.util.ArrayList;
import java.util.List;

public class PrintTemplateDetialActivity extends MainBaseActivity {

    private EditText nameText;
    private EditText ipText;
    private TextView printerTxt;
    private ImageView mPrintArrow;
    private EditText jhtCustomInfoText;

    private SlideSwitch switchCloud;

    private PrintTemplateModel printModel;

    //是否新增
    boolean isAddTemplate = true;

    /**
     * Printer list from the latest GetPrinters reply; printIndex indexes into it.
     */
    private List<JSONObject> mPrinters;

    //打印类别列表
    private List<JSONObject> mAdminTemplates;

    //默认打印机选中index
    private int printIndex;
    //默认打印模版选中index
    private int modelIndex;
    //默认打印模版选中数据
    private JSONObject mSelectModel;
    //选中打印类别对应模版数组
    private JSONArray mSelectClass;
    /**
     * Index of the chosen category in mAdminTemplates; it starts at 0, so the first dialog
     * preselects the first entry.
     */
    private int classIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printmachine_detial);

        isShowInputBtn = false;

        // initView must run first because initData writes into the views it looks up, such as
        // switchCloud and nameText.
        initView();
        initData();
    }

    private TextView printTemplateClassTxt;
    private TextView printTemplateModeTxt;
    private void initView() {
        initTitleLayout("打印模版详情");

        nameText = findViewById(R.id.tv_user_name);
        ipText = findViewById(R.id.tv_ip);
        printerTxt = findViewById(R.id.tv_printer);
        mPrintArrow = findViewById(R.id.print_arrow);
        printTemplateClassTxt = findViewById(R.id.tv_printtemplate_class);
        printTemplateModeTxt = findViewById(R.id.tv_printtemplate_mode);
        jhtCustomInfoText = findViewById(R.id.tv_jht_custom_info);

        switchCloud = findViewById(R.id.switch_cloud);
        // Switch on means a cloud printer, which needs no IP, so the IP row is hidden; switching
        // off shows it again.
        switchCloud.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {

            @Override
            public void open(SlideSwitch slideSwitch) {
                findViewById(R.id.ll_ip).setVisibility(View.GONE);
            }

            @Override
            public void close(SlideSwitch slideSwitch) {
                findViewById(R.id.ll_ip).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.ll_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloud mode fetches the account's printers from the server. Otherwise it opens
                // the search screen with request code 100, which onActivityResult handles, and
                // pre-fills the IP only when it passes isRightIP.
                if (switchCloud.getState()) {
                    getPrinters();
                } else {
                    Intent printMachine = new Intent(PrintTemplateDetialActivity.this, PrintFindMachineActivity.class);
                    if (StringUtil.isRightIP(ipText.getText().toString()))
                        printMachine.putExtra("ip", ipText.getText().toString());
                    startActivityForResultAni(printMachine, 100);
                }

            }
        });

        findViewById(R.id.ll_printtemplate_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑打印模版时类别不能修改
                if (printModel.id != 0) return;
                showChoiceTemplateClassDialog();
            }
        });
        findViewById(R.id.ll_printtemplate_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑打印模版时模版不能修改
                if (printModel.id != 0) return;
                showChoiceTemplateModelDialog();
            }
        });


        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id decides the call: 0 posts a full new template, and anything else posts only
                // the editable fields.
                if (printModel.id != 0) {
                    updatePrintTemp();
                } else {
                    savePrintTemp();
                }
            }
        });

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs when the confirm helper posts to this handler; handleMessage
                // does not look at msg.
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除该打印模版？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        deletePrintTemp();
                    }
                });
            }
        });
    }

    //以下两个方法依赖模版类别请求返回的数据
    private SingleChooseDialog classDialog;
    /**
     * Returns without showing anything while categories are still loading, after their load
     * failed, or when the list is empty. The dialog is built once and reused, and its listener
     * reads mAdminTemplates at click time.
     */
    public void showChoiceTemplateClassDialog() {
        if (mAdminTemplates == null || mAdminTemplates.size() == 0) {
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < mAdminTemplates.size(); i++) {
            arrayList.add(StringUtil.getString(mAdminTemplates.get(i), "name", ""));
        }
        if (classDialog == null) {
            classDialog = new SingleChooseDialog(this);
            classDialog.setTitle("选择打印分类");
            classDialog.setOnSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classIndex = classDialog.getChooseIndex();
                    mSelectClass = mAdminTemplates.get(classIndex).getJSONArray("templates");

                    printTemplateClassTxt.setText(StringUtil.getString(mAdminTemplates.get(classIndex), "name", ""));
                    // Changing category clears the template choice, so a ptid from the old
                    // category cannot be saved. bindData then rejects the form until a template
                    // from the new category is picked.
                    modelIndex=0;
                    mSelectModel=null;
                    printTemplateModeTxt.setText("");
                }
            });
        }
        // Preselects the last confirmed category, or the first one on the first open.
        classDialog.setData(arrayList, classIndex);
        classDialog.show();
    }

    private SingleChooseDialog modelChooseDialog;
    /**
     * Does nothing until a category has been picked, because mSelectClass is only set by the
     * category dialog.
     */
    private void showChoiceTemplateModelDialog() {
        if (mSelectClass == null || mSelectClass.size() == 0) {
            return;
        }

        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < mSelectClass.size(); i++) {
            arrayList.add(StringUtil.getString(mSelectClass.getJSONObject(i), "name", ""));
        }
        if (modelChooseDialog == null) {
            modelChooseDialog = new SingleChooseDialog(this);
            modelChooseDialog.setTitle("选择打印模板");
            modelChooseDialog.setOnSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modelIndex = modelChooseDialog.getChooseIndex();
                    mSelectModel = mSelectClass.getJSONObject(modelIndex);

                    printTemplateModeTxt.setText(StringUtil.getString(mSelectModel, "name", ""));
                }
            });
        }
        // modelIndex is reset to 0 on each category change, so the first template of a new
        // category is preselected.
        modelChooseDialog.setData(arrayList, modelIndex);
        modelChooseDialog.show();
    }

    private void initData() {
        // The list screen passes the model only when an existing row is opened; the add button
        // passes none.
        printModel = (PrintTemplateModel) getIntent().getSerializableExtra("printModel");

        if (printModel == null) {
            printModel = new PrintTemplateModel();
            switchCloud.setState(true);
            findViewById(R.id.ll_ip).setVisibility(View.GONE);
            mPrintArrow.setVisibility(View.VISIBLE);
        } else {
            isAddTemplate = false;
            nameText.setText(printModel.name);
            // Places the cursor at the end of the existing name.
            nameText.setSelection(printModel.name.length());
            ipText.setText(printModel.ip);
            // In edit mode the IP is fixed; onActivityResult likewise keeps the stored IP.
            ipText.setEnabled(false);
            printerTxt.setText(printModel.printer);
            jhtCustomInfoText.setText(printModel.jht_custom_info);
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_cloud).setVisibility(View.GONE);
            mPrintArrow.setVisibility(View.GONE);
            findViewById(R.id.ll_printtemplate_class).setVisibility(View.GONE);
            findViewById(R.id.ll_printtemplate_mode).setVisibility(View.GONE);

            // A saved template with an empty IP is treated as a cloud printer.
            if (StringUtil.isEmpty(printModel.ip)) {
                switchCloud.setState(true);
                findViewById(R.id.ll_ip).setVisibility(View.GONE);
            } else {
                switchCloud.setState(false);
            }
        }
        // Runs in both modes, though in edit mode the category rows are hidden and the data goes
        // unused.
        loadAdminTemplates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the printer search screen (request 100) returns data here, as the "printer" and
        // "ip" extras.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String print = data.getStringExtra("printer");
                String ip = data.getStringExtra("ip");
                // Only a new template adopts the returned IP. In edit mode ipText is reset to the
                // stored IP, while the printer name is updated in both modes.
                if (isAddTemplate)
                    printModel.ip = ip;
                ipText.setText(printModel.ip);
                printerTxt.setText(print);
            }
        }
    }

    /**
     * Copies the form into printModel, then validates it. Each failure shows a toast and returns
     * false, stopping at the first failed check in this order: IP (only when cloud is off),
     * template, name, printer. Fields are written before the checks, so a failed call leaves
     * printModel partly updated.
     */
    private boolean bindData() {
        printModel.name = nameText.getText().toString();
        // In cloud mode the IP field is not read, so printModel.ip keeps its earlier value.
        if (!switchCloud.getState()) {
            printModel.ip = ipText.getText().toString();
            if (StringUtil.isEmpty(printModel.ip)) {
                showToast("请输入打印机IP地址");
                return false;
            }
        }
        printModel.printer = printerTxt.getText().toString();
        // With no template chosen, mSelectModel is null and ptid falls back to 0. For example, a
        // category picked without a template gives ptid 0, so the next check rejects the form.
        printModel.ptid = StringUtil.getIntValue(mSelectModel, "ptid", 0);
        printModel.jht_custom_info = jhtCustomInfoText.getText().toString();

        if (printModel.ptid <= 0) {
            showToast("请选择打印模版");
            return false;
        }
        if (StringUtil.isEmpty(printModel.name)) {
            showToast("请输入打印名称");
            return false;
        }
        if (StringUtil.isEmpty(printModel.printer)) {
            showToast("请选择打印机");
            return false;
        }
        return true;
    }

    //保存打印模版
    private void savePrintTemp() {
        if (!bindData()) {
            return;
        }

        List<Object> list = new ArrayList<>();
        // The whole model goes as one JSON string parameter.
        list.add(JSONObject.toJSONString(printModel));
        DialogJst.startLoading(this);
        JustRequestUtil.post("/app/scm/SC/SCPrint.aspx", "SaveToNewTemplate", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String desc) {
                DialogJst.stopLoading();
                // A reply of "true" shows the created toast. Any other reply also counts as
                // success, shows the modified toast and still closes the screen.
                if (o.toString().equalsIgnoreCase("true")) {
                    showToast("新建成功");
                } else {
                    showToast("修改成功");
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int result, String desc) {
                DialogJst.stopLoading();
                DialogJst.showError(PrintTemplateDetialActivity.this, desc, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    //修改打印模版
    private void updatePrintTemp() {
        // Checks both the Editable and its string form, so a null and an empty value are both
        // rejected.
        if (TextUtils.isEmpty(printerTxt.getText()) || TextUtils.isEmpty(printerTxt.getText().toString())) {
            showToast("请选择打印机");
            return;
        }
        if (TextUtils.isEmpty(nameText.getText()) || TextUtils.isEmpty(nameText.getText().toString())) {
            showToast("请输入模板名称");
            return;
        }
        String print = printerTxt.getText().toString();
        String pName = nameText.getText().toString();
        List<Object> list = new ArrayList<>();
        // Only printer, name, custom info and the row id (as autoid) are sent; IP and ptid are
        // left as stored.
        JSONObject object = new JSONObject();
        object.put("printer", print);
        object.put("name", pName);
        object.put("autoid", printModel.id);
        object.put("jht_custom_info", jhtCustomInfoText.getText().toString());
        list.add(object.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/app/scm/SC/SCPrint.aspx", "EditTemplate", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String desc) {
                DialogJst.stopLoading();
                // The toast depends on the reply being "true", but the screen finishes either way
                // so the list reloads.
                if (o.toString().equalsIgnoreCase("true")) {
                    showToast("保存成功");
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int result, String desc) {
                DialogJst.stopLoading();
                DialogJst.showError(PrintTemplateDetialActivity.this, desc, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    //打印模板删除
    private void deletePrintTemp() {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        // The row is identified by the model id under the auto_id key. No loading dialog is shown
        // for this call.
        object.put("auto_id", printModel.id);
        list.add(object.toString());
        NetHelper.post("/app/scm/SC/SCPrint.aspx", "DelTemplate", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String desc) {
                if (o.toString().equalsIgnoreCase("true")) {
                    showToast("删除成功");
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int result, String desc) {
                DialogJst.showError(PrintTemplateDetialActivity.this, desc, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    //加载打印类别及其模版列表
    private void loadAdminTemplates() {
        List<Object> params = new ArrayList<>();
        DialogJst.startLoading(this);
        NetHelper.post("/app/scm/SC/SCPrint.aspx", "LoadAdminTemplates", params, new RequestCallBack<List<JSONObject>>() {
            @Override
            public void onSuccess(List<JSONObject> list, String returnValue) {
                DialogJst.stopLoading();

                // Only stored here; the category dialog reads it later. On failure it stays null,
                // and the category dialog then does nothing.
                mAdminTemplates = list;
            }

            @Override
            public void onFailure(int resultCode, String returnValue) {
                DialogJst.stopLoading();
                DialogJst.showError(PrintTemplateDetialActivity.this, returnValue, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    //获取打印机列表
    private void getPrinters() {
        List<Object> list = new ArrayList<>();
        DialogJst.startLoading(this);
        // A new dialog is built on each tap from a fresh server list.
        NetHelper.post("/app/scm/SC/SCPrint.aspx", "GetPrinters", list, new RequestCallBack<List<JSONObject>>() {
            @Override
            public void onSuccess(List<JSONObject> list, String str) {
                DialogJst.stopLoading();

                mPrinters = list;
                // An empty or null list only shows a toast, and printerTxt keeps its current
                // value.
                if (mPrinters == null || mPrinters.size() == 0) {
                    showToast("未绑定打印机");
                    return;
                }

                ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < mPrinters.size(); i++) {
                    arrayList.add(StringUtil.getString(mPrinters.get(i), "p_name", ""));
                }
                SingleChooseDialog printerChooseDialog = new SingleChooseDialog(PrintTemplateDetialActivity.this);
                // printIndex survives between taps, so the previous choice is preselected against
                // the newly fetched list.
                printerChooseDialog.setData(arrayList, printIndex);
                printerChooseDialog.setTitle("请选打印机");
                printerChooseDialog.setOnSureClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        printIndex = printerChooseDialog.getChooseIndex();
                        // bindData later reads this text as printModel.printer.
                        printerTxt.setText(StringUtil.getString(mPrinters.get(printIndex), "p_name", ""));
                    }
                });
                printerChooseDialog.show();
            }

            @Override
            public void onFailure(int resultCode, String returnValue) {
                DialogJst.stopLoading();
                DialogJst.showError(PrintTemplateDetialActivity.this, returnValue, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
