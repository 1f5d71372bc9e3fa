/*
 * Backs the held-order list screen, which must be a HangListActivity: each row shows a held order
 * and offers delete and share actions. Delete first asks for confirmation, then calls RemoveHang
 * and removes the order from the shown list, the optional full list and the cached hangData
 * setting. Share requests a PDF of the order, writes it from base64 under a fixed folder, and
 * hands it to WechatShareManager. Rows reuse their views through the HoldView holder stored as the
 * view tag.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.Type;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.activity.HangListActivity;
import com.tortarel.juhuotong.ui.home.model.HangListItemModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is a plain ListView adapter rather than a RecyclerView one, and the item id is simply the
 * position.
 */
public class WholesaleSaveDataAdapter extends BaseAdapter {
    private HangListActivity mContext;
    private List<HangListItemModel> dataList = new ArrayList<>();
    //多条件搜索需要
    private List<HangListItemModel> allList;
    /**
     * The context is cast to HangListActivity, because progress, toasts and dialogs are shown
     * through it; any other context throws here. The list is kept by reference, not copied.
     */
    public WholesaleSaveDataAdapter(Context context, List<HangListItemModel> list) {
        this.mContext = (HangListActivity) context;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Replaces the shown list by reference and refreshes all rows. The delete path passes the same
     * list back in after removing an item.
     */
    public void changeListData(List<HangListItemModel> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    /**
     * This second list is used only so that deletes also remove the item from it.
     */
    public void setAllList(List<HangListItemModel> allList) {
        this.allList = allList;
    }

    public List<HangListItemModel> getDataList() {
        return this.dataList;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
     * sibling folder that shares a name prefix from matching. For example, dir "/a/b" and path
     * "/a/b/../c.pdf" resolve to "/a/c.pdf", which does not start with "/a/b/", so the result is
     * false. An IOException also gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final HangListItemModel info = dataList.get(position);
        HoldView holdView = null;
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_wholesale_savedata_item, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        }
        holdView.bindView(info);
        return convertView;
    }

    /**
     * Holds one row's views and wires its delete and share buttons once, at creation. Each click
     * reads the current item from mDelete's tag, which bindView refreshes on every bind.
     */
    class HoldView {
        public TextView mDate;
        public TextView mDrp;
        public TextView mInfo;
        public TextView mRemark;
        TextView mDelete;
        private TextView mShareIv;

        public TextView mSkUCountText;
        public TextView userText;
        public TextView drpText;
        public View mRemarkLayout;

        public HoldView(View view) {
            this.mDate = (TextView) view.findViewById(R.id.wholesale_savedata_date);
            this.mInfo = (TextView) view.findViewById(R.id.wholesale_savedata_shopinfo);
            this.mRemark = (TextView) view.findViewById(R.id.wholesale_savedata_remark);
            this.mDrp = (TextView) view.findViewById(R.id.wholesale_savedata_drp);
            this.mSkUCountText = (TextView) view.findViewById(R.id.tv_sku_count);
            this.userText = (TextView) view.findViewById(R.id.tv_user);
            this.mDelete = (TextView) view.findViewById(R.id.wholesale_savedata_delete);
            this.mShareIv = (TextView) view.findViewById(R.id.wholesale_savedata_share);
            this.drpText = (TextView) view.findViewById(R.id.tv_drp);
            this.mRemarkLayout = view.findViewById(R.id.layout_remark);
            mDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The clicked view is mDelete itself, so its tag is the bound item.
                    HangListItemModel info = (HangListItemModel) v.getTag();
                    showDFDel(info);
                }
            });

                mShareIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share button has no tag of its own, so the item is read from the
                        // delete button's tag.
                        HangListItemModel info = (HangListItemModel) mDelete.getTag();
                        shareHangOrderPdf(info);
                    }
                });

        }

        /**
         * 分享挂单单据pdf
         */
        private void shareHangOrderPdf(HangListItemModel info) {
            if (mContext == null) {
                return;
            }
            mContext.showProgress();
            // The request sends one parameter, a JSON string holding an ids array with this
            // hang_id, the type "SaleOrder" and the sub_type "hang".
            JSONObject jsonObject = new JSONObject();
            JSONArray ids = new JSONArray();
            ids.add(info.hang_id);
            jsonObject.put("ids", ids);
            jsonObject.put("type", "SaleOrder");
            jsonObject.put("sub_type", "hang");
            List<Object> list = new ArrayList<>();
            list.add(jsonObject.toJSONString());
            NetHelper.post("/jht/webApi/printer.aspx#isAllowReturnValue=true", "GetPdf", list, new RequestCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject o, String msg) {
                    mContext.dismissProgress();
                    // A status of "faild-config-print" means the print configuration could not be
                    // read. The server's msg is shown when present, otherwise a default tip, and
                    // nothing is written.
                    if (o.containsKey("status") && o.getString("status").equals("faild-config-print")) {
                        if (o.containsKey("msg")){
                            JhtDialog.showTip(mContext, o.getString("msg"));
                        } else {
                            JhtDialog.showTip(mContext, "获取打印配置失败");
                        }
                        return;
                    }
                    String fileName = o.getString("filename");
                    String base64 = o.getString("base64");
                    // The file name comes from the response. The joined path is checked with
                    // isInsideDir before anything is written, so a name with ".." that leads
                    // outside the folder ends in a failure toast.
                    String pdfDir = "/sdcard/0聚货通Pdf/";
                    String path = pdfDir + fileName;
                    if (!isInsideDir(pdfDir, path)) {
                        mContext.showToast("分享失败");
                        return;
                    }
                    // The PDF is shared only if the base64 decode and write succeeded.
                    boolean isSaveSuc = StringUtil.base64toPdfFile(base64, path);
                    if (isSaveSuc) {
                        WechatShareManager wechatShareManager = new WechatShareManager(mContext.getApplicationContext());
                        wechatShareManager.shareFile(path, WechatShareManager.WECHAT_SHARE_TYPE_TALK, fileName);
                    } else {
                        mContext.showToast("分享失败");
                    }

                }
                @Override
                public void onFailure(int code, String msg) {
                    JhtDialog.showError(mContext, msg);
                    mContext.dismissProgress();
                }
            });
        }

        /**
         * Deletion runs only on the right-hand confirm button; the left one just closes the
         * dialog.
         */
        private void showDFDel(final HangListItemModel info) {
            DFIosStyleHint.showNow(mContext, "确认删除？", "取消", "确认", new DFIosStyleHint.Callback() {
                @Override
                public void leftClick() {

                }

                @Override
                public void rightClick() {
                    deleteSaveData(info.hang_id, info);
                }
            });
        }

        /**
         * Each text prefers the modified fields and falls back to the created ones. The labels
         * switch between distributor and supplier according to the global party type.
         */
        public void bindView(HangListItemModel info) {

            if (!StringUtil.isEmpty(info.hang_modified)) {
                mDate.setText(info.hang_modified + "");
            } else {
                mDate.setText(info.hang_created + "");
            }
            if (BillingDataManager.getInstance().type == Type.SUPPLIER) {
                mDrp.setText(info.drp_co_name + "");
                drpText.setText("分销商:");
            } else {
                mDrp.setText(info.supplier_name + "");
                drpText.setText("供应商:");
            }
            // The remark is normalised to "" on the model so the equals check below cannot hit
            // null. An empty remark hides its whole layout.
            if (info.remark == null) {
                info.remark = "";
            }
            if (!StringUtil.isEmpty(info.sku_msg)) {
                mInfo.setText(info.sku_msg + "");
            } else {
                mInfo.setText(info.skumsg + "");
            }
            if (!StringUtil.isEmpty(info.sku_qty)) {
                mSkUCountText.setText(info.sku_qty + "");
            } else {
                mSkUCountText.setText(info.sku_qty + "");
            }
            mRemark.setText(info.remark + "");
            mRemarkLayout.setVisibility(info.remark.equals("")?View.GONE:View.VISIBLE);
            if (!StringUtil.isEmpty(info.hang_modifier_name)) {
                userText.setText(info.hang_modifier_name + "");
            } else {
                userText.setText(info.hang_creator_name + "");
            }
            // Tagging mDelete with the item is what lets both click handlers find the row's
            // current order.
            mDelete.setTag(info);
        }
    }

    /**
     * 删除挂单
     */
    private void deleteSaveData(final String hang_id, final HangListItemModel info) {
        // On success the item is removed from the shown list and, if set, from the full list. The
        // hangData cache is then updated. On failure an error dialog shows and the lists stay
        // unchanged.
        final String drpCoId = info.drp_co_id;
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hang_id", hang_id);
        jsonObject.put("hang_type", "SupplierOrder");
        params.add(jsonObject.toJSONString());
        mContext.showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx#isAllowReturnValue=true", "RemoveHang", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                dataList.remove(info);
                changeListData(dataList);
                if (allList != null) {
                    allList.remove(info);
                }
                mContext.showToast("删除成功");
                mContext.dismissProgress();
                //更新缓存的挂单
                String hangDataValue = JustSP.getInstance().getJustSetting("hangData");
                if (!StringUtil.isEmpty(hangDataValue)) {
                    HashMap<String, JSONArray> drpSaveData = JSON.parseObject(hangDataValue, HashMap.class);
                    if (drpSaveData != null && drpSaveData.containsKey(drpCoId)) {
                        JSONArray hangData = drpSaveData.get(drpCoId);
                        if (hangData.contains(hang_id)) {
                            hangData.remove(hang_id);
                            if (hangData.isEmpty()) {
                                drpSaveData.remove(drpCoId);
                            }
                            JustSP.getInstance().addJustSetting("hangData", JSON.toJSONString(drpSaveData));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mContext,msg);
                mContext.dismissProgress();
            }
        });
    }

}
