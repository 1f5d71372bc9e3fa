/*
 * Submits print jobs for one print type to the server and, when the server says printing is not
 * configured, walks the user through choosing a printer and template before resending the job.
 * print() posts SubmitPrintTask. A configuration failure stores the job in cacheParamsObject and
 * opens the printer selector, which first loads printers with LoadUserPrintAndConfig when none are
 * cached. From the selector, confirming saves the printer's stored settings through
 * SaveFastPrintSettings, while tapping a printer loads its templates with LoadPrintConfig and
 * opens a template dialog that saves through SaveSettings. Either save resends the pending job if
 * there is one, then clear() drops the cached printer list so the next selector reloads it.
 */
package com.tortarel.juhuotong.ui.setting.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.ActionConstant;
import com.tortarel.common_base.base.LocalBroadcasts;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.PrinterModel;
import com.tortarel.juhuotong.address.widget.CustomBottomDialog;
import com.tortarel.juhuotong.model.MessageEvent;
import com.tortarel.juhuotong.ui.setting.model.bean.CloudTemplateModel;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintSettingsModel;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTemplateModel;
import com.tortarel.juhuotong.ui.setting.model.bean.PrintTypeEnum;
import com.tortarel.juhuotong.util.UMengEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrintManager {
    private BaseActivity mActivity;
    public static final String PC = "pc";
    public static final String CLOUD = "cloud";

    Handler mHandler = new Handler();

    private PrintSettingsModel mPrintSettingsModel;
    /**
     * Job waiting for printer configuration. It is set when the server asks for configuration and
     * resent after a settings save succeeds; print() resets it at the start of every submission.
     */
    private JSONObject cacheParamsObject;
    /**
     * Templates picked in the template dialog. Only mOnCheckedChangeListener writes them, and
     * getParamJsonStr reads them to build the saved settings.
     */
    private PrintTemplateModel selectedPcPrintModel;
    private CloudTemplateModel selectedCloudPrintModel;
    private Dialog mEasyPopup;
    private RadioGroup mSelfModelSelectGroup, mDefaultModelSelectGroup, mCloudModelSelectGroup, mSkusColGroup, mCountGroup;
    private RadioButton mOneBtn, mDoubleBtn;
    /**
     * Printer whose templates are being configured. It must be set before getPrintConfig runs; the
     * template-dialog methods read its type (PC or CLOUD) and its name.
     */
    private PrinterModel mSelectedPrinterModel;
    /**
     * Printers loaded for the current print type. Null or empty means the selector must fetch them
     * first.
     */
    private List<PrinterModel> printerModels;
    private PrintTypeEnum mPrintTypeEnum;

    /**
     * Changing the type empties the cached printer list. The list is fetched per print_type and
     * would otherwise show printers loaded for the previous type.
     */
    public void setPrintTypeEnum(PrintTypeEnum printTypeEnum) {
        if (printerModels != null) {
            printerModels.clear();
        }
        this.mPrintTypeEnum = printTypeEnum;
    }

    /**
     * Falls back to SALE when no type was given, and stores that value.
     */
    public PrintTypeEnum getmPrintTypeEnum() {
        if (mPrintTypeEnum == null) {
            mPrintTypeEnum = PrintTypeEnum.SALE;
        }
        return mPrintTypeEnum;
    }

    public PrintManager(BaseActivity activity, PrintTypeEnum printTypeEnum) {
        this.mActivity = activity;
        mPrintTypeEnum = printTypeEnum;
    }

    /**
     * Submits paramsObject as a print job tagged with the current print type. Before sending, each
     * sku's copies count is normalised: a count of 0 removes the sku and a negative count becomes
     * positive. For example, copies 2, 0, -3 leave two skus, with 2 and 3 copies.
     */
    public void print(final JSONObject paramsObject) {
        if(paramsObject != null) {
            paramsObject.put("type", mPrintTypeEnum.tag);
        }
        //去掉为0的条码
         if(paramsObject!=null&&paramsObject.containsKey("skus")){
            JSONArray skus = paramsObject.getJSONArray("skus");
            // Zero-copy skus are collected here and removed after the loop. Removing them by index
            // inside the loop would shift the remaining items and skip the one after each removal.
            JSONArray removeList = new JSONArray();
            for (int i=0;i<skus.size();i++){
                JSONObject sku = skus.getJSONObject(i);
                if(sku.getInteger("copies")==0){
                    removeList.add(sku);
                }else if(sku.getInteger("copies") > 0 ){
                    continue;
                }else{
                    sku.put("copies",java.lang.Math.abs(sku.getInteger("copies")));
                }
            }
            skus.removeAll(removeList);
            paramsObject.put("skus",skus);
         }

        // The request body is a single-element list holding the job serialised as JSON text.
        List<Object> p = new ArrayList<>();
        p.add(paramsObject.toJSONString());

        // Any job left over from an earlier configuration attempt is dropped. It is stored again
        // only if this submission asks for configuration.
        if (cacheParamsObject != null) {
            cacheParamsObject = null;
        }
        mActivity.showProgress();
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true#isAllowReturnValue=true", "SubmitPrintTask", p, new RequestCallBack() {
            @Override
            public void onSuccess(Object t, String desc) {
                mActivity.dismissProgress();
                // The response is treated as text. If it is not JSON, the raw text becomes the
                // message shown in the tip dialog below.
                String msg = (String) t;
                JSONObject jo = null;
                try {
                    jo = JSON.parseObject(msg);
                } catch (Exception e) {
                    jo = null;
                }
                if (jo != null) {
                    if (jo.containsKey("status")) {
                        String status = jo.getString("status");
                        if (status.equals("success")) {
                            UMengEvent.addPrintEvent(mActivity, mPrintTypeEnum.tag, "");
                            if (mPrintTypeEnum == PrintTypeEnum.INOUT_ORDER) {
                                mActivity.showToast("发货单打印数据已提交");
                            } else {
                                mActivity.showToast("打印数据已提交");
                            }
                            // On success, receivers get the print type as an extra. The other
                            // dismiss broadcasts in this class pass only the action constant.
                            Intent intent = new Intent();
                            intent.setAction(ActionConstant.ACTION_PRINT_POPU_DISMISS);
                            intent.putExtra("type", mPrintTypeEnum);
                            LocalBroadcasts.sendLocalBroadcast(intent);
                            return;
                        } else if (status.equals("faild-config-print")) {
                            if (mPrintTypeEnum == PrintTypeEnum.PRINT_HANDOVER) {
                                mActivity.showToast("请先配置交接单打印模板");
                            }
                            cacheParamsObject = paramsObject;
                            showPrintersDialog(0);
                            return;
                        }
                    }
                    // Any other status, or no status, falls through to here. When the server sends
                    // msg, it replaces the raw text, so the dialog shows either that message or
                    // the whole response.
                    if (jo.containsKey("msg")) {
                        msg = jo.getString("msg");
                        // Failures are recorded with their message here; a successful submission
                        // is recorded with an empty one.
                        UMengEvent.addPrintEvent(mActivity, mPrintTypeEnum.tag, msg);
                    }
                }
                new JhtDialog(mActivity).setType(JhtDialog.TYPE.TIP).setContent(msg).setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
                    }
                }).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                mActivity.dismissProgress();
                // The same configuration prompt can also arrive as a request failure. It is
                // recognised by its message text and handled like the faild-config-print status.
                if (msg.contains("请先配置打印")) {
                    cacheParamsObject = paramsObject;
                    showPrintersDialog(0);
                } else {
                    showError(msg);
                    UMengEvent.addPrintEvent(mActivity, mPrintTypeEnum.tag, msg);
                }
            }
        });
    }

    /**
     * Splits a comma-separated id string, so "12,34" sends ids ["12","34"] and a single id sends a
     * one-element array.
     */
    public void printOrder(String id) {
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("ids", id.split(","));
        print(paramsObj);
    }

    /**
     * Same as the single-argument overload, with wms_co_id added to the payload.
     */
    public void printOrder(String id, String wms_co_id) {
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("ids", id.split(","));
        paramsObj.put("wms_co_id", wms_co_id);
        print(paramsObj);
    }

    /**
     * Sends a single id under o_id, without splitting it.
     */
    public void printPurchaserBarCode(String id) {
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("o_id", id);
        print(paramsObj);
    }

    public void printStatements(JSONObject paramsObj) {
        print(paramsObj);
    }

    /**
     * Called when the printer selector dialog is dismissed, just before this manager unregisters
     * from EventBus.
     */
    PopupWindow.OnDismissListener onDismissListener;

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Sends the ids list as given, without splitting.
     */
    public void printOrder(ArrayList<String> id) {
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("ids", id);
        print(paramsObj);
    }

    /**
     * Fetches the printers and their configuration for the current print type and stores them. It
     * then reopens the selector with -2, so the selector shows even an empty result.
     */
    private void getPrinters() {
        List<Object> p = new ArrayList<>();
        // The progress indicator appears after a 200 ms delay when the decor view exists. The
        // dismissals below are posted with the same delay, so they queue after it and the
        // indicator cannot stay up when the response is fast.
        if (mActivity.decorView != null) {
            mActivity.decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.showProgress();
                }
            }, 200);
        } else {
            mActivity.showProgress();
        }

        JSONObject paramsObj = new JSONObject();
        paramsObj.put("print_type", mPrintTypeEnum.tag);
        p.add(paramsObj.toJSONString());
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "LoadUserPrintAndConfig", p, new RequestCallBack<ArrayList<PrinterModel>>() {
            @Override
            public void onSuccess(ArrayList<PrinterModel> t, String desc) {
                printerModels = t;
                showPrintersDialog(-2);
                mActivity.decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.dismissProgress();
                    }
                }, 200);
            }

            @Override
            public void onFailure(int code, String msg) {
                showError(msg);
                mActivity.decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.dismissProgress();
                    }
                }, 200);
            }
        });
    }

    /**
     * Opens the cloud-printer page in the in-app web view, sliding in from the right.
     */
    public void goToAddCloudPrinter() {
        Intent tIntent = new Intent(mActivity, JstWebViewActivity.class);
        tIntent.putExtra("url", MapiConfig.URL_ROOT + "/jht/h5/print/cloudPrinter.html");
        mActivity.startActivity(tIntent);
        mActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Loads the template settings of mSelectedPrinterModel, which must be set first.
     * bottomDialogView is the selector from showPrintersDialog2 and is dismissed only once the
     * template dialog opens. Null means the call came from the PrinterSelectorDialog2 path.
     */
    private void getPrintConfig(CustomBottomDialog bottomDialogView) {
        List<Object> p = new ArrayList<>();
        mActivity.showProgress();

        JSONObject paramsObj = new JSONObject();
        paramsObj.put("print_type", mPrintTypeEnum.tag);
        paramsObj.put("printer_id", mSelectedPrinterModel.printer_id);
        p.add(paramsObj.toJSONString());
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "LoadPrintConfig", p, new RequestCallBack<PrintSettingsModel>() {
            @Override
            public void onSuccess(PrintSettingsModel t, String desc) {
                mActivity.dismissProgress();
                // With no template of any kind (own, admin or cloud) there is nothing to pick. The
                // user is told to configure one and no dialog opens.
                if ((t.admin_templates == null || t.admin_templates.isEmpty()) && (t.cloud_templates == null || t.cloud_templates.isEmpty()) && (t.templates == null || t.templates.isEmpty())) {
                    JhtDialog.showWarmTip(mActivity, "请先去配置模板");
                    return;
                }

                mPrintSettingsModel = t;
                showPrintModelSelectDialog();
                if (bottomDialogView != null) {
                    bottomDialogView.dismiss();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Without a bottom dialog, showError is used, and its confirm also broadcasts the
                // dismiss action. Otherwise JhtDialog.showError is used and the bottom dialog
                // stays open for another choice.
                if (bottomDialogView == null) {
                    showError(msg);
                } else {
                    JhtDialog.showError(mActivity, msg);
                }
                mActivity.dismissProgress();
            }
        });
    }

    /**
     * Created once and reused by later showPrintersDialog calls.
     */
    PrinterSelectorDialog2 printerSelectorDialog;

    /**
     * Alternative selector built on PrinterSelectorDialog, where choosing a printer goes straight
     * to its template settings. With no cached printers it loads them instead, and that load
     * reopens showPrintersDialog, not this method.
     */
    public void showPrintersDialog2(int printerId) {
        if (printerModels == null || printerModels.isEmpty()) {
            getPrinters();
        } else {
            PrinterSelectorDialog dialog2 = new PrinterSelectorDialog(mActivity, printerModels, printerId);
            dialog2.setOnBottomDialogClickListener(new PrinterSelectorDialog.OnBottomDialogClickListener() {
                @Override
                public void dialogClick(Object obj, CustomBottomDialog bottomDialogView) {
                    if (obj instanceof PrinterModel) {
                        mSelectedPrinterModel = (PrinterModel) obj;
                        getPrintConfig(bottomDialogView);
                    }
                }
            });
            dialog2.showDialog();
        }
    }

    /**
     * Shows the printer selector, loading printers first when none are cached. printerId reaches
     * the dialog only when the dialog is first created; a reused dialog just gets the current type
     * and list.
     */
    public void showPrintersDialog(int printerId) {
        // -2: printers were just loaded, show them even if the list is empty
        if (printerId == -2 || (printerModels != null && !printerModels.isEmpty())) {

        } else {
            // This branch fetches the printers, and the fetch comes back with -2. An empty server
            // list therefore does not trigger another fetch.
            getPrinters();
            return;
        }


        // The dialog is reused. EventBus registration is repeated only when the dialog is not
        // showing, because its dismiss listener unregisters this manager.
        if (printerSelectorDialog != null) {
            printerSelectorDialog.setPrintTypeEnum(mPrintTypeEnum);
            printerSelectorDialog.notifyData(printerModels);
            if (!printerSelectorDialog.isShowIng()) {
                EventBus.getDefault().register(this);
                printerSelectorDialog.showDialog();
            }
            printerSelectorDialog.notifyData(printerModels);
            return;
        }


        // Registering here keeps onMessageEvent active for as long as the new dialog is shown.
        EventBus.getDefault().register(this);
        printerSelectorDialog = new PrinterSelectorDialog2(mActivity, printerModels, printerId, mPrintTypeEnum);
        printerSelectorDialog.setOnBottomDialogClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm saves the selected printer's stored quick settings. It needs a selected
                // printer with a non-empty printer_id.
                if(v.getId() == R.id.btn_commit){
                    String printerId = "";
                    PrinterModel printerModel = null;
                    if(printerSelectorDialog != null){
                        printerModel = printerSelectorDialog.getSelectedPrinter();
                        if(printerModel != null && !StringUtil.isEmpty(printerModel.printer_id)){
                            printerId = printerModel.printer_id;
                        }
                    }
                    if(StringUtil.isEmpty(printerId) || printerModel == null){
                        mActivity.showToast("您未选择打印机");
                    }else{
                        saveFastPrintSettings(printerModel);
                    }
                }else if (v.getId() == R.id.btn_add_printer) {
                    goToAddCloudPrinter();
                } else {
                    PrinterModel obj = (PrinterModel) v.getTag();
                    if (obj != null) {
                        mSelectedPrinterModel = obj;
                        getPrintConfig(null);
                    }
                }
            }
        });

        printerSelectorDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
                EventBus.getDefault().unregister(PrintManager.this);
            }
        });
        printerSelectorDialog.showDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the print-setting event is handled: it reloads the printer list. The subscription
        // is active only while the selector dialog is shown.
        if (event.eventIndex == MessageEvent.NOTIFY_PRINT_SETTING) {
            getPrinters();
        }
    }

    /**
     * 配置了打印机后，显示模板配置
     */
    private void showPrintModelSelectDialog() {
        mEasyPopup = new Dialog(mActivity, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popu_printmodel, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mEasyPopup.setContentView(view);
        // Back presses and outside touches cannot close the dialog. It closes only through the
        // close and cancel buttons or a successful save.
        mEasyPopup.setCancelable(false);

        initPopuView();

        // Every way of closing the template dialog broadcasts the dismiss action.
        mEasyPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
            }
        });

        // For cloud printers, the PC template sections are hidden and the spinner's selection
        // callback fills the cloud list. For PC printers, the lists are filled right away.
        if (mSelectedPrinterModel.type.equals(CLOUD)) {
            ((View) mSelfModelSelectGroup.getParent()).setVisibility(View.GONE);
            ((View) mDefaultModelSelectGroup.getParent()).setVisibility(View.GONE);
            ((View) mEasyPopup.findViewById(R.id.layout_cloud_choose)).setVisibility(View.VISIBLE);
        } else {
            initPrintType();
        }
        mEasyPopup.show();
    }

    /**
     * Paper-size picker. Its selected item decides which cloud templates are listed.
     */
    private Spinner mSpinner;

    /**
     * Looks up the dialog's views. It then presets copies, column span and paper size from the
     * saved selection, if there is one.
     */
    private void initPopuView() {

        mSelfModelSelectGroup = (RadioGroup) mEasyPopup.findViewById(R.id.rg_model_self);
        mDefaultModelSelectGroup = (RadioGroup) mEasyPopup.findViewById(R.id.rg_model_default);
        mCloudModelSelectGroup = (RadioGroup) mEasyPopup.findViewById(R.id.rg_model_cloud);
        mSkusColGroup = (RadioGroup) mEasyPopup.findViewById(R.id.rg_col);
        mSelfModelSelectGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mDefaultModelSelectGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCloudModelSelectGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mOneBtn = (RadioButton) mEasyPopup.findViewById(R.id.rb_one);
        mDoubleBtn = (RadioButton) mEasyPopup.findViewById(R.id.rb_two);
        mCountGroup = (RadioGroup) mEasyPopup.findViewById(R.id.rg_print_count);
        // The column-choice row is shown only for TAGS and PURCHASER_ITEMSKU on cloud printers,
        // which matches where getParamJsonStr sends col_span.
        mEasyPopup.findViewById(R.id.rg_skus_col).setVisibility((mPrintTypeEnum == PrintTypeEnum.TAGS ||mPrintTypeEnum == PrintTypeEnum.PURCHASER_ITEMSKU) && mSelectedPrinterModel.type.equals(CLOUD) ? View.VISIBLE : View.GONE);

        int copies = 1;
        if (mPrintSettingsModel.selected != null) {
            copies = mPrintSettingsModel.selected.copies;
            // col_span values other than 1 or 2 leave the column group unchecked, and then no
            // col_span is sent.
            if (mPrintSettingsModel.selected.col_span == 1) {
                mSkusColGroup.check(R.id.col_one);
            } else if (mPrintSettingsModel.selected.col_span == 2) {
                mSkusColGroup.check(R.id.col_two);
            }
        }
        // There are only two copy buttons. A saved count of 1 checks the first; any other count,
        // e.g. 3, checks the second.
        mCountGroup.check(copies == 1 ? R.id.rb_one : R.id.rb_two);

        mEasyPopup.findViewById(R.id.btn_close).setOnClickListener(mClickListener);
        mEasyPopup.findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        mEasyPopup.findViewById(R.id.btn_sure).setOnClickListener(mClickListener);

        mSpinner = (Spinner) mEasyPopup.findViewById(R.id.spinner);
        List<String> paperSizes = new ArrayList<>();
        int defaultIndex = -1;
        if (mPrintSettingsModel.paper_sizes != null) {
            paperSizes = mPrintSettingsModel.paper_sizes;
            if (mPrintSettingsModel.selected != null) {
                String defaultPaperSize = mPrintSettingsModel.selected.paper_size;
                // indexOf gives -1 when the saved size is not listed, and the spinner then keeps
                // its first item.
                defaultIndex = paperSizes.indexOf(defaultPaperSize);
            }
        }
        //适配器
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, paperSizes);
        //加载适配器
        mSpinner.setAdapter(arr_adapter);
        if (defaultIndex > -1) {
            mSpinner.setSelection(defaultIndex);
        }
        // Every paper-size change rebuilds the template lists. This includes the selection the
        // spinner reports after it is first laid out, which is what fills the cloud list.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                initPrintType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Rebuilds the template radio groups for the selected printer. Each group is emptied first, so
     * repeated calls from the spinner do not duplicate buttons. Buttons use the template's ptid as
     * their view id, so checking by ptid selects the matching template.
     */
    private void initPrintType() {
        if (mSelectedPrinterModel.type.equals(PC)) {
            mSelfModelSelectGroup.removeAllViews();
            ArrayList<PrintTemplateModel> printModelsOfCurPrinter = getPrintModelsOfCurPrinter();

            // Set when the saved template is one of this printer's own. In that case the admin
            // defaults below are added without being checked.
            boolean hasCheckedSelect = false;
            if (mPrintSettingsModel.templates == null || printModelsOfCurPrinter.size() <= 0) {
                ((View) mSelfModelSelectGroup.getParent()).setVisibility(View.GONE);
            } else {

                for (PrintTemplateModel printerModel : printModelsOfCurPrinter) {
                    RadioButton rb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radiobutton_sample, null);
                    rb.setTag(printerModel);
                    rb.setText(printerModel.name);
                    rb.setId(printerModel.ptid);
                    mSelfModelSelectGroup.addView(rb);

                    if (mPrintSettingsModel.selected != null && mPrintSettingsModel.selected.ptid == printerModel.ptid) {
                        // Checking fires mOnCheckedChangeListener, which records the template and
                        // clears the other group.
                        mSelfModelSelectGroup.check(printerModel.ptid);
                        hasCheckedSelect = true;
                    }
                }
                ((View) mSelfModelSelectGroup.getParent()).setVisibility(View.VISIBLE);
            }

            mDefaultModelSelectGroup.removeAllViews();
            // Only the first admin_templates entry supplies default templates.
            if (mPrintSettingsModel.admin_templates == null || mPrintSettingsModel.admin_templates.size() <= 0 || mPrintSettingsModel.admin_templates.get(0).templates == null) {
                ((View) mDefaultModelSelectGroup.getParent()).setVisibility(View.GONE);
            } else {
                ArrayList<PrintTemplateModel> tempModels = mPrintSettingsModel.admin_templates.get(0).templates;

                for (PrintTemplateModel printerModel : tempModels) {
                    RadioButton rb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radiobutton_sample, null);
                    rb.setTag(printerModel);
                    rb.setText(printerModel.name);
                    rb.setId(printerModel.ptid);
                    mDefaultModelSelectGroup.addView(rb);

                    if (hasCheckedSelect) continue;
                    // Without a saved own template, the first default is checked, and then the
                    // saved ptid overrides it if it is a default. For example, defaults 5 and 7
                    // with saved ptid 7 end with 7 checked.
                    if (tempModels.indexOf(printerModel) == 0) {
                        mDefaultModelSelectGroup.check(printerModel.ptid);
                    }
                    if (mPrintSettingsModel.selected != null && mPrintSettingsModel.selected.ptid == printerModel.ptid) {
                        mDefaultModelSelectGroup.check(printerModel.ptid);
                    }
                }
                ((View) mDefaultModelSelectGroup.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            // The cloud selection is cleared before rebuilding. This stops a template for the
            // previous paper size from being kept when the new size has none.
            mCloudModelSelectGroup.clearCheck();
            mCloudModelSelectGroup.removeAllViews();
            selectedCloudPrintModel = null;
            // Only cloud templates matching the spinner's paper size are listed.
            ArrayList<CloudTemplateModel> templates = getCloudTemplateModels((String) mSpinner.getSelectedItem());
            if (templates.size() <= 0) {
                ((View) mCloudModelSelectGroup.getParent()).setVisibility(View.GONE);
            }else{
                for (CloudTemplateModel printerModel : templates) {
                    RadioButton rb = (RadioButton) mActivity.getLayoutInflater().inflate(R.layout.item_radiobutton_sample, null);
                    rb.setTag(printerModel);
                    rb.setText(printerModel.name);
                    rb.setId(printerModel.ptid);
                    mCloudModelSelectGroup.addView(rb);

                    // The first template is checked, then the saved ptid overrides it when it
                    // appears in this list.
                    if (templates.indexOf(printerModel) == 0) {
                        mCloudModelSelectGroup.check(printerModel.ptid);
                    }
                    if (mPrintSettingsModel.selected != null && mPrintSettingsModel.selected.ptid == printerModel.ptid) {
                        mCloudModelSelectGroup.check(printerModel.ptid);
                    }
                }
                ((View) mCloudModelSelectGroup.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops the cached printers, so the next selector reloads them, and both template selections.
     * cacheParamsObject is left as it is.
     */
    public void clear() {
        printerModels = null;
        selectedPcPrintModel = null;
        selectedCloudPrintModel = null;
    }

    /**
     * Returns the cloud templates whose paper_size equals the given size. A null size or no cloud
     * templates give an empty list.
     */
    private ArrayList<CloudTemplateModel> getCloudTemplateModels(String paperSize) {
        ArrayList<CloudTemplateModel> list = new ArrayList<>();
        if (mPrintSettingsModel.cloud_templates == null) {
            return list;
        }
        for (CloudTemplateModel model : mPrintSettingsModel.cloud_templates) {
            if (model.paper_size.equals(paperSize)) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Own templates are matched to the printer by name, not by printer_id.
     */
    private ArrayList<PrintTemplateModel> getPrintModelsOfCurPrinter() {
        ArrayList<PrintTemplateModel> printerTemplates = new ArrayList<>();
        if (mPrintSettingsModel.templates == null || mPrintSettingsModel.templates.size() <= 0)
            return printerTemplates;

        for (PrintTemplateModel model : mPrintSettingsModel.templates) {
            if (model.printer.equals(mSelectedPrinterModel.name))
                printerTemplates.add(model);
        }
        return printerTemplates;
    }

    /**
     * Keeps at most one PC template checked across the own and default groups, and records the
     * picked template from the button's tag.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int viewId) {
            final RadioButton selectedView = (RadioButton) group.findViewById(viewId);
            // clearCheck on a group reports id -1, which finds no view. Returning here stops that
            // clear from wiping the selection just made in the other group.
            if (selectedView == null) return;

            if (selectedView.isChecked()) {
                if (group == mSelfModelSelectGroup) {
                    selectedPcPrintModel = (PrintTemplateModel) selectedView.getTag();
                    mDefaultModelSelectGroup.clearCheck();
                } else if (group == mDefaultModelSelectGroup) {
                    selectedPcPrintModel = (PrintTemplateModel) selectedView.getTag();
                    mSelfModelSelectGroup.clearCheck();
                } else if (group == mCloudModelSelectGroup) {
                    selectedCloudPrintModel = (CloudTemplateModel) selectedView.getTag();
                }
            }
        }
    };
    /**
     * Cancel and close discard the picks and dismiss the dialog. Sure saves only when
     * getParamJsonStr passes its checks.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_cancel || id == R.id.btn_close) {
                selectedPcPrintModel = null;
                selectedCloudPrintModel = null;
                mEasyPopup.dismiss();
            } else {
                String paramsJson = getParamJsonStr();
                if (!StringUtil.isEmpty(paramsJson)) {
                    saveSettings(paramsJson);
                }
            }
        }

    };

    /**
     * Builds the SaveSettings payload from the dialog. It returns an empty string after a toast
     * when a PC printer has no templates or no template is picked.
     */
    private String getParamJsonStr() {
        //请先配置对应打印机的模板
        if (mSelectedPrinterModel.type.equals(PC) && mSelfModelSelectGroup.getChildCount() == 0 && mDefaultModelSelectGroup.getChildCount() == 0) {
            mActivity.showToast("请先配置对应打印机的模板");
            return "";
        }
        if (mSelectedPrinterModel.type.equals(CLOUD) && selectedCloudPrintModel == null || mSelectedPrinterModel.type.equals(PC) && selectedPcPrintModel == null) {
            mActivity.showToast("没有选择打印模板");
            return "";
        }

        JSONObject paramsObj = new JSONObject();
        paramsObj.put("type", mPrintTypeEnum.tag);
        // Copies is 1 when the one-copy button is checked, otherwise 2.
        paramsObj.put("copies", mOneBtn.isChecked() ? 1 : 2);
        paramsObj.put("printer", mSelectedPrinterModel.name);
        paramsObj.put("printer_id", mSelectedPrinterModel.printer_id);
        paramsObj.put("ptid", mSelectedPrinterModel.type.equals(PC) ? selectedPcPrintModel.ptid : selectedCloudPrintModel.ptid);
        // Cloud templates carry no print set id, so 0 is sent for them.
        paramsObj.put("print_set_id", mSelectedPrinterModel.type.equals(PC) ? selectedPcPrintModel.printer_set_id : 0);
        paramsObj.put("printType", mSelectedPrinterModel.type);
        if (mSelectedPrinterModel.type.equals(CLOUD)) {
            paramsObj.put("template_type", selectedCloudPrintModel.template_type);
            paramsObj.put("paper_size", (String) mSpinner.getSelectedItem());
            if (mPrintTypeEnum == PrintTypeEnum.TAGS || mPrintTypeEnum == PrintTypeEnum.PURCHASER_ITEMSKU) {
                // col_span is left out when neither column button is checked.
                int selectedCol = mSkusColGroup.getCheckedRadioButtonId();
                if (selectedCol == R.id.col_one) {
                    paramsObj.put("col_span",1);
                } else if (selectedCol == R.id.col_two) {
                    paramsObj.put("col_span",2);
                }
            }
        }
        return paramsObj.toJSONString();
    }

    /**
     * Saves the template settings. On success the dialog closes, and the pending job is resent if
     * there is one; otherwise a saved toast appears. clear() runs after print() has already reset
     * cacheParamsObject.
     */
    private void saveSettings(String paramsJson) {
        List<Object> p = new ArrayList<>();
        mActivity.showProgress();
        p.add(paramsJson);
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "SaveSettings", p, new RequestCallBack() {
            @Override
            public void onSuccess(Object t, String desc) {
                mActivity.dismissProgress();
                mEasyPopup.dismiss();
                if (cacheParamsObject != null) {
                    print(cacheParamsObject);
                } else {

                    mActivity.showToast("保存成功");
                }
                clear();
            }

            @Override
            public void onFailure(int code, String msg) {
                showError(msg);
                mActivity.dismissProgress();
            }
        });
    }

    /**
     * Saves the printer's own stored setting without opening the template dialog; the selector's
     * confirm button uses this path. col_span is sent only when the stored value is not empty.
     */
    private void saveFastPrintSettings(PrinterModel printerModel) {
        List<Object> p = new ArrayList<>();
        mActivity.showProgress();
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("copies", printerModel.setting.copies);
        paramsObj.put("printType", printerModel.setting.printer_type);
        paramsObj.put("printer", printerModel.setting.print_name);
        paramsObj.put("print_set_id", printerModel.setting.print_set_id);
        paramsObj.put("ptid", printerModel.setting.ptid);
        if(!StringUtil.isEmpty(printerModel.setting.colSpan)){
            paramsObj.put("col_span", printerModel.setting.colSpan);
        }
        paramsObj.put("type", mPrintTypeEnum.tag);
        paramsObj.put("printer_id", printerModel.printer_id);
        p.add(paramsObj.toJSONString());
        NetHelper.getInstance().post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "SaveFastPrintSettings", p, new RequestCallBack() {
            @Override
            public void onSuccess(Object t, String desc) {
                mActivity.dismissProgress();
                printerSelectorDialog.dismiss();
                if (cacheParamsObject != null) {
                    print(cacheParamsObject);
                } else {

                    mActivity.showToast("保存成功");
                }
                clear();
                // This path closes no template dialog whose dismiss listener would broadcast, so
                // it broadcasts the dismiss action itself.
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
            }

            @Override
            public void onFailure(int code, String msg) {
                showError(msg);
                mActivity.dismissProgress();
            }
        });
    }


    /**
     * Calls playAir, then shows an error dialog whose confirm broadcasts the dismiss action.
     */
    private void showError(final String msg) {
        mActivity.playAir();
        new JhtDialog(mActivity).setType(JhtDialog.TYPE.ERROR).setContent(msg).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
            }
        }).show();

    }

}
