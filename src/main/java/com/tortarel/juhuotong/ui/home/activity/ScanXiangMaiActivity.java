/*
 * Runs a factory outbound screen: box-label QR codes are scanned by camera or entered in a text
 * field, each pack's rows are fetched from the server, and the rows build up in a list until they
 * are posted with a delivery number. Every accepted pack must resolve to one purchaser, which is
 * read from the local database. Shared state is the pack ids in packArray, the raw server rows in
 * packInfoArray, the purchaser in mDrpModel and the adapter rows, and clear() resets all of it
 * together. A pack is accepted only when scanPack's callback succeeds, and send() posts whatever
 * that has built.
 */
package com.tortarel.juhuotong.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;
import com.tortarel.juhuotong.ui.home.adapter.XiangMaiAdapter;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class ScanXiangMaiActivity extends BaseActivity {
    private TextView mDrpText;
    private TextView mQtyText;
    private RecyclerView mRecyclerView;
    private XiangMaiAdapter mAdapter;
    private ImageView mScanImg;
    private ImageView mScanImg2;
    private EditText mEditText;
    private EditText mPoIdEdit;
    /**
     * Purchaser of the packs accepted so far. Each accepted scan sets it, later scans are compared
     * against it, clear() nulls it, and send() reads its value as drp_co_id.
     */
    private DrpModel mDrpModel=null;
    /**
     * Every raw row returned by GetPackInfoByPackId for accepted packs, posted unchanged under
     * "packs". Rows are removed per pack by matching their PackId field.
     */
    private JSONArray packInfoArray=new JSONArray();
    /**
     * Pack ids accepted so far, in scan order. They drive duplicate detection, the box count, and
     * the choice between replacing and appending adapter data.
     */
    private ArrayList<String> packArray=new ArrayList<>();
    /**
     * Sum of checked_qty over the adapter rows, recomputed by setmQtyText and passed to the
     * success screen.
     */
    private int sentQty=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_xiang_mai);
        initView();
    }

    private void initView() {
        setWhiteBarColor();
        initTitleLayout("工厂出库");
        TextView rightTextView = findViewById(R.id.right_title_text_view);
        // The right title text acts as a reset button that calls clear().
        rightTextView.setText("重置");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        mScanImg=findViewById(R.id.iv_scan_1);
        mScanImg2=findViewById(R.id.iv_scan_2);
        // Both icons start the same scanner with request code 10, handled in onActivityResult.
        // Only one icon is visible at a time: the first pack hides this one and shows the second,
        // and clear() reverses that.
        mScanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanXiangMaiActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        mScanImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanXiangMaiActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        mRecyclerView=findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new XiangMaiAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mDrpText=findViewById(R.id.tv_drp);
        mQtyText=findViewById(R.id.tv_qty);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks sending before any pack is accepted; send() then also requires a delivery
                // number.
                if(packArray.isEmpty()){
                    showToast("请先扫描箱唛");
                    return;
                }
                send();
            }
        });
        mEditText=findViewById(R.id.ed_Scan);
        mEditText.getParent().requestDisallowInterceptTouchEvent(true);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Text in the scan field is handled like a camera result once isKeyEnter accepts
                // the action; returning false leaves the event to default handling.
                if (isKeyEnter(actionId, event)) {
                    scanPack(mEditText.getText().toString());
                 }
                return false;
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the pack id from the clicked child's tag and matches it against
                // SkuCheckModel.bin, which scanPack sets to the pack id.
                String packId= (String) view.getTag();
                packArray.remove(packId);
                List<SkuCheckModel> delList=new ArrayList<>();
                List<SkuCheckModel> list=mAdapter.getData();
                for(SkuCheckModel item:list){
                    if(item.bin.equals(packId)){
                        delList.add(item);
                    }
                }
                // Removes the rows from the adapter's own list, then passes that list back to
                // setNewData so the view refreshes.
                list.removeAll(delList);
                mAdapter.setNewData(list);
                JSONArray delArray=new JSONArray();
                for (int i=0;i<packInfoArray.size();i++){
                    JSONObject info=packInfoArray.getJSONObject(i);
                    // The containsKey guard skips raw rows that have no PackId.
                    if(info.containsKey("PackId")&&info.getString("PackId").equals(packId)){
                        delArray.add(info);
                    }
                }
                packInfoArray.removeAll(delArray);
                // Once no raw rows remain, the whole screen resets, including the purchaser and
                // the delivery number, so the next scan may belong to any purchaser.
                if(packInfoArray.isEmpty()){
                    clear();
                }
                // Recounts after the removal, so the box and piece totals match the remaining
                // data.
                setmQtyText();
            }
        });
        // Delivery number field, filled by a scanned PoId or typed by hand, and required by
        // send().
        mPoIdEdit=findViewById(R.id.ed_po_id);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 7 is handled, and its decoded text arrives in the "text" extra; any
        // other result is ignored.
        if (requestCode == 10 && resultCode == 7) {
            scanPack(data.getStringExtra("text"));
        }
    }

    private void scanPack(String scanText){
        // Empties the scan field first, so the next entry starts clean even when this scan is
        // rejected.
        mEditText.setText("");
        String scanPackId="";
        String scanPurchaseId="";
        String scanPoId="";
        // Only JSON payloads are parsed; any other text leaves both ids empty and ends in the
        // error below.
        if(StringUtil.isJson(scanText)){
            JSONObject scanInfo=JSON.parseObject(scanText);
            if(scanInfo.containsKey("pack_id")){
                scanPackId=scanInfo.getString("pack_id");
            }
            if(scanInfo.containsKey("PurchaseId")){
                scanPurchaseId=scanInfo.getString("PurchaseId");
            }
            // purchase_co_id overrides PurchaseId when both are present. For example,
            // {"pack_id":"P1","PurchaseId":"A","purchase_co_id":"B"} sends coId "B".
            if(scanInfo.containsKey("purchase_co_id")){
                scanPurchaseId=scanInfo.getString("purchase_co_id");
            }
            if(scanInfo.containsKey("PoId")){
                scanPoId=scanInfo.getString("PoId");
            }
        }
        if(StringUtil.isEmpty(scanPackId)||StringUtil.isEmpty(scanPurchaseId)){
            JhtDialog.showError(this,"二维码错误,请确认");
            return ;
        }
        // A scanned PoId fills the delivery number only when the field is empty, so a typed or
        // earlier value is kept.
        if(!StringUtil.isEmpty(scanPoId)){
            if(mPoIdEdit.getText().toString().equals("")){
                mPoIdEdit.setText(scanPoId);
            }
        }
        List<Object> params=new ArrayList<>();
        JSONObject param=new JSONObject();
        param.put("packId",scanPackId);
        param.put("coId",scanPurchaseId);
        params.add(param.toJSONString());
        // The duplicate check runs against accepted pack ids before any request is made.
        if(packArray.contains(scanPackId)){
            JhtDialog.showError(this,"重复扫描，当前箱唛【"+scanPackId+"】,已入录");
            return;
        }
        showProgress();
        // Effectively final copy of the pack id for use inside the callback.
        String finalScanPackId = scanPackId;
        NetHelper.post("/app/wms/print/V2/BatchPrintQRcode.aspx", "GetPackInfoByPackId", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String method) {
                dismissProgress();
                // The first row's PurchaseId decides the purchaser for the whole pack; a null or
                // empty array falls to the error branch at the end.
                JSONArray jsonArray= JSONArray.parseArray((String) result);
                if(jsonArray!=null&&jsonArray.size()>0){
                    JSONObject  rootObj= jsonArray.getJSONObject(0);
                    String drpId="";
                    if(rootObj.containsKey("PurchaseId")){
                        drpId=rootObj.getString("PurchaseId");
                    }
                    if(StringUtil.isEmpty(drpId)){
                        JhtDialog.showError(ScanXiangMaiActivity.this,"采购商不正确,请确认");
                        return;
                    }
                    // all packs of one shipment must belong to the same purchaser
                    if(!packArray.isEmpty()&&mDrpModel!=null&&!mDrpModel.value.equals(drpId)){
                        JhtDialog.showError(ScanXiangMaiActivity.this,"当前箱唛不属于采购商"+mDrpModel.text+",请确认");
                        return;
                    }
                    // Returns null when the local buyer list lacks this id.
                    mDrpModel=getDrpModel(drpId);
                    if(mDrpModel==null){
                        JhtDialog.showError(ScanXiangMaiActivity.this,"未找到采购商："+drpId);
                        return;
                    }
                    // Raw rows are stored only after the purchaser checks pass, so a rejected pack
                    // never reaches send().
                    packInfoArray.addAll(jsonArray);
                    mDrpText.setText("采购商:"+mDrpModel.text);
                    mDrpText.setVisibility(View.VISIBLE);
                    if(mDrpModel!=null){
                        ArrayList<SkuCheckModel> list=new ArrayList<>();
                        String skuIds="";
                        int qty=0;
                        for(int i=0;i<jsonArray.size();i++){
                            JSONObject row= jsonArray.getJSONObject(i);
                            SkuCheckModel model=new SkuCheckModel();
                            model.i_id=row.getString("IId");
                            model.sku_id=row.getString("SkuId");
                            model.checked_qty=row.getInteger("Qty");
                            model.properties_value=row.getString("PropertiesValue");
                            list.add(model);
                            skuIds=skuIds+model.sku_id+(i<jsonArray.size()-1?",":"");
                            // Tags each row with its pack id; the item delete handler removes rows
                            // by this value.
                            model.bin= finalScanPackId;
                            // Only the pack's first row is marked selected, and it carries the
                            // pack total in saled_qty. For example, rows with Qty 3 and 5 give the
                            // first row "8".
                            model.isSelected=(i==0);
                            qty=qty+model.checked_qty;
                        }
                        list.get(0).saled_qty=qty+"";
                        // The first pack replaces the adapter data and swaps the scan icons; later
                        // packs are appended.
                        if(packArray.isEmpty()){
                            mScanImg.setVisibility(View.GONE);
                            mScanImg2.setVisibility(View.VISIBLE);
                            mAdapter.setNewData(list);
                        }else {
                            mAdapter.addData(list);
                        }

                        // The pack id is recorded after its rows are in the adapter, so
                        // setmQtyText counts both the box and its pieces.
                        packArray.add(finalScanPackId);
                        setmQtyText();
                    }
                }else{
                    JhtDialog.showError(ScanXiangMaiActivity.this,"二维码不正确,请确认");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dismissProgress();
                // On failure the error message is shown and no scan state changes.
                JhtDialog.showError(ScanXiangMaiActivity.this,errorMessage);
            }
        });
    }
    private void getSkusMsgBySkus(String finalScanPackId,String skuIds, ArrayList<SkuCheckModel> skuCheckModels){
        List<Object> params=new ArrayList<>();
        JSONObject param=new JSONObject();
        param.put("sku_id",skuIds);
        params.add(param.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/item.aspx", "GetSkus", params, new RequestCallBack<ArrayList<SkuCheckModel>>() {
            @Override
            public void onSuccess(ArrayList<SkuCheckModel> result, String method) {
                dismissProgress();
                for(SkuCheckModel model1:skuCheckModels){
                    for(SkuCheckModel model2:result){
                        if(model2.sku_id.equals(model1.sku_id)){
                            model1.properties_value=model2.properties_value;
                            model1.pic=model2.pic;
                            break;
                        }
                    }
                }
                if(packArray.isEmpty()){
                    mScanImg.setVisibility(View.GONE);
                    mScanImg2.setVisibility(View.VISIBLE);
                    mAdapter.setNewData(skuCheckModels);
                }else {
                    mAdapter.addData(skuCheckModels);
                }

                packArray.add(finalScanPackId);
                setmQtyText();
            }
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                 JhtDialog.showError(ScanXiangMaiActivity.this,errorMessage);
                dismissProgress();
            }
        });
    }

    /**
     * Looks the id up in the buyer list kept in the local database (DrpsHelper). Returns null when
     * no row matches.
     */
    private DrpModel getDrpModel(String userId){
        // A DbException is printed and then treated like a missing row, so callers see null in
        // both cases.
        try {
            // The id is used as the primary key; the returned DrpModel pairs that id (value) with
            // the distributor name (text).
            DistributorModel distributorModel=DbHelper.getDb().findById(DistributorModel.class,userId);
            if(distributorModel!=null){
                return new DrpModel(userId,distributorModel.name);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void send(){
        String poId=mPoIdEdit.getText().toString();
        if(StringUtil.isEmpty(poId)){
            showToast("请输入发货单号");
            return;
        }
        // Fixed request context with the action name and checkout type sent with every shipment.
        JSONObject request_context=JSONObject.parseObject("{\"action\":\"ChangeLc\",\"checkout_type\":\"直接发货\"}");
        List<Object> list=new ArrayList<>();
        JSONObject param=new JSONObject();
        param.put("packs",packInfoArray);
        // The purchaser and delivery number are taken at send time, together with all accepted raw
        // rows.
        param.put("drp_co_id",mDrpModel.value);
        param.put("po_id",poId);
        param.put("request_context",request_context);
        list.add(param.toJSONString());
        showProgress();
        NetHelper.post("/jht/webapi/saleorder.aspx", "SaveScanDrpPackInfo", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String method) {
                showToast("发货成功");
                dismissProgress();
                // The success screen is opened before clear(), so it still reads the delivery
                // number, purchaser name, pack count and sentQty before they are reset.
                gotoSentSuccessActivity();
                clear();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                dismissProgress();
                JhtDialog.showError(ScanXiangMaiActivity.this,errorMessage);
            }
        });
    }
    private void gotoSentSuccessActivity(){
        Intent intent=new Intent(this,PackSentSuccessActivity.class);
        intent.putExtra("poId",mPoIdEdit.getText().toString());
        // Strips the label prefix that scanPack adds, leaving only the purchaser name.
        intent.putExtra("drpName",mDrpText.getText().toString().replace("采购商:",""));
        intent.putExtra("packQty",packArray.size()+"");
        intent.putExtra("sentQty",sentQty+"");
        startActivity(intent);
    }
    private void setmQtyText(){
        // Recomputed from the adapter rows, not the raw rows. For example, two packs with rows 3+5
        // and 4 show "共 2箱 12件".
        sentQty=0;
        List<SkuCheckModel> list=mAdapter.getData();
        if(list!=null){
            for(SkuCheckModel item:list){
                sentQty=sentQty+item.checked_qty;
            }
        }
        mQtyText.setText("共 "+packArray.size()+"箱 "+sentQty+"件");
    }

    private void clear(){
        packArray.clear();
        packInfoArray.clear();
        mDrpModel=null;
        mDrpText.setVisibility(View.GONE);
        // Passing null empties the adapter list.
        mAdapter.setNewData(null);
        mQtyText.setText("共 0箱 0件");
        mScanImg.setVisibility(View.VISIBLE);
        mScanImg2.setVisibility(View.GONE);
        mPoIdEdit.setText("");
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN outside the delivery number field, focus returns to the scan field so the
        // next entry lands there; the touch is still dispatched normally.
        if (!ViewUtil.isTouchPointInView(mPoIdEdit, (int) ev.getX(), (int) ev.getY())) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mPoIdEdit.clearFocus();
                mEditText.requestFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
