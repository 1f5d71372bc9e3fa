/*
 * Turns scanned SKU and pack codes into results that reach the caller through a Handler as a
 * Message whose obj is an AjaxInfo. skuScanInfoParse first splits a scan into SkuId, Qty and Bin,
 * and calcScanSkuId cuts any serial suffix; both go into the request arguments. Outside the
 * OutCount path, SkuCache is checked before the Combine endpoint is called, and it is filled after
 * a successful reply. getSkuInfo(json, ...) turns the server JSON, whether cached or fresh, into a
 * SkuInfo with its nested items, and isSkuSN sets its serial flag from the WMS settings.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SkuCache;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SKU相关操作公共类 方法
 */
public class CommonRequest {

	/**
	 * Passes isOutCount as false, so the lookup goes through the local cache and then the Combine
	 * endpoint.
	 */
	public static void getSkuInfo(String scanSkuId,final BaseActivity mBaseActivity,final Handler dealHandle)
	{
		getSkuInfo( scanSkuId,mBaseActivity,false,dealHandle);
	}

	/**
	 * 加载SKU或最小单位信息
	 * 
	 * @param scanSkuId 扫描字符串
	 * @param mBaseActivity Activity,用于显示错误对话框
	 * @param isOutCount 为true时请求OutCount接口，否则先查本地缓存再请求Combine接口
	 */
	public static void getSkuInfo(final String scanSkuId,final BaseActivity mBaseActivity,final boolean isOutCount, final Handler dealHandle) {

		// Shows a toast and returns without sending anything to dealHandle, so a caller waiting on
		// the handler gets no message.
		if (StringUtil.isEmpty(scanSkuId)) {
			DialogJst.showError(mBaseActivity, "商品编码不能为空!", ErrorInfoUtil.LEVEL_TOAST);
			return;
		}
		
		// Always holds SkuId, Qty and Bin, for example "|A01|ABC" gives Bin "A01", SkuId "ABC" and
		// Qty 0.
		final JSONObject skuobj = skuScanInfoParse(scanSkuId);
		if(skuobj==null){
			DialogJst.showError(mBaseActivity, "解析商品编码失败!", ErrorInfoUtil.LEVEL_TOAST);
			return;
		}
		final String parsedSkuId=skuobj.getString("SkuId");
		// Arguments in order: the raw scan text with any serial suffix cut by calcScanSkuId, then
		// the parsed SkuId. The first one is computed from the raw scan, not the parsed id.
		List<Object> list = new ArrayList<Object>();
		
		list.add(calcScanSkuId(scanSkuId));
		list.add(parsedSkuId);
		
		// The OutCount path never reads or writes SkuCache.
		if(isOutCount){
			JustRequestUtil.post("/app/wms/OutCount/OutCount.aspx", "LoadSkuInfo", list, new RequestCallBack(){
				@Override
				public void onSuccess(Object result, String msg) {
					Message message=new Message();
					AjaxInfo ajax = new AjaxInfo();
					message.obj=ajax;
					ajax.IsSuccess=true;
					ajax.SrcReturnValue=result.toString();
					// Passing true also fills SupplierId and SupplierName from the response.
					SkuInfo info = CommonRequest.getSkuInfo(ajax.SrcReturnValue,parsedSkuId,true);
					info.srcScanTxt=scanSkuId;
					info.scanQty=StringUtil.getIntValue(skuobj, "Qty",0);//获取到扫描的Qty数量  条码*Qty
					info.scanBin=StringUtil.getString(skuobj, "Bin","");//条形码包含Bin地址或用户输入了Bin
					ajax.Obj=info;
					dealHandle.sendMessage(message);
					return;
				}
				@Override
				public void onFailure(int errorCode, String msg) {
					Message message=new Message();
					AjaxInfo ajax = new AjaxInfo();
					message.obj=ajax;
					ajax.IsSuccess=false;
					ajax.ErrorMsg=msg;
					ajax.SrcReturnValue="";
					dealHandle.sendMessage(message);
				}
			});
		}else{
			// The cache is looked up by the raw scan text.
			final SkuCache skuCache = new SkuCache(mBaseActivity);
			TblSku tsku = skuCache.getSkuInfo(scanSkuId);
			if(tsku!=null){
				try {
					String json = tsku.getJsonStr();
					SkuInfo info = getSkuInfo(json,parsedSkuId,true);
					info.srcScanTxt=scanSkuId;
					// skuScanInfoParse always puts Qty and Bin, so these plain getters find values
					// here.
					info.scanQty=skuobj.getIntValue("Qty");//获取到扫描的Qty数量  条码*Qty
					info.scanBin=skuobj.getString("Bin");//条形码包含Bin地址或用户输入了Bin
					AjaxInfo ajax = new AjaxInfo();
					ajax.IsSuccess=true;
					ajax.SrcReturnValue=json;
					ajax.Obj=info;
					// An empty cached JSON string falls through to the network request, and the
					// AjaxInfo built above is dropped.
					if (!StringUtil.isEmpty(json)){
						Message message=new Message();
						message.obj=ajax;
						dealHandle.sendMessage(message);
						return;
					}
				} catch (Exception e) {
					// 缓存数据无法解析时删除该缓存
					skuCache.remove(scanSkuId);
				}
			}

			// Reached on a cache miss, on an empty cached JSON string, or after a cached entry
			// failed to parse and was removed.
			JustRequestUtil.post("/app/wms/Combine.aspx", "AutoLoadSkuInfo", list, new RequestCallBack(){

				@Override
				public void onSuccess(Object result, String msg) {
					String serverData=result.toString();
					Log.e("getSkuInfo", serverData);
					AjaxInfo ajax = new AjaxInfo();
					ajax.IsSuccess=true;
					ajax.SrcReturnValue=result.toString();
					Message message=new Message();
					message.obj=ajax;
					SkuInfo info = CommonRequest.getSkuInfo(serverData,parsedSkuId,true);
					info.srcScanTxt=scanSkuId;
					info.scanQty=StringUtil.getIntValue(skuobj, "Qty",0);//获取到扫描的Qty数量  条码*Qty
					info.scanBin=StringUtil.getString(skuobj, "Bin","");//条形码包含Bin地址或用户输入了Bin
					ajax.Obj=info;
					// Stores the full server JSON in JsonStr, which the cache branch re-parses on
					// a later hit, and stores the scan text in upper case as UnSkuId.
					SkuCache skuCache = new SkuCache(mBaseActivity);
					TblSku tsku = new TblSku();
					tsku.setIId(info.IId);
					tsku.setPic(info.pic);
					tsku.setNumSkuId(info.NumSkuId);
					tsku.setPropertiesValue(info.PropertiesValue);
					tsku.setSkuCode(info.SkuCode);
					tsku.setSkuId(info.SkuId);
					tsku.setUnSkuId(scanSkuId.toUpperCase());
					tsku.setJsonStr(serverData);
					tsku.setEnabled(info.enabled);//是否可用
					tsku.setEnableString(info.EnableString);//不可用的原因
					skuCache.set(tsku);
					// The message is sent only after the cache entry is written.
					dealHandle.sendMessage(message);
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					// On failure ErrorMsg carries the callback message and SrcReturnValue is
					// empty, so handlers can test IsSuccess before reading Obj.
					Message message=new Message();
					AjaxInfo ajax = new AjaxInfo();
					ajax.IsSuccess=false;
					ajax.ErrorMsg=msg;
					ajax.SrcReturnValue="";
					message.obj=ajax;
					dealHandle.sendMessage(message);
					return;
				}

			});

		}
	}
	
	//获取商品图片
	public static void getSkuImg(final String scanSkuId,final Activity mBaseActivity,final Handler dealHandle) {
		
		// There is no separate empty check here, because skuScanInfoParse returns null for empty
		// text and the toast below covers that case.
		final JSONObject object = skuScanInfoParse(scanSkuId);
		Log.e("getSkuImg", scanSkuId);
		if(object==null){
			DialogJst.showError(mBaseActivity, "解析商品编码失败!", ErrorInfoUtil.LEVEL_TOAST);
			return;
		}
		final String skuid = object.getString("SkuId");
		SkuCache skuCache = new SkuCache(mBaseActivity);
		// Unlike getSkuInfo, this looks up the cache by the parsed SkuId rather than the raw scan
		// text.
		TblSku tsku = skuCache.getSkuInfo(skuid);
		if(tsku!=null){
			String json =  tsku.getJsonStr();
			// The raw scan text is passed as skuid, so ScanSkuId and IsSkuSN come from the full
			// scan.
			SkuInfo info = getSkuInfo(json,scanSkuId,true);
			info.srcScanTxt=scanSkuId;
			AjaxInfo ajax = new AjaxInfo();
			ajax.IsSuccess=true;
			ajax.SrcReturnValue=json;
			ajax.Obj=info;
			Message message=new Message();
			message.obj=ajax;
			dealHandle.sendMessage(message);
			return;
		}
		
		List<Object> list = new ArrayList<Object>();
		list.add(calcScanSkuId(skuid));
		list.add(skuid);

		JustRequestUtil.post("/app/wms/Combine.aspx", "AutoLoadSkuInfo", list, new RequestCallBack(){

			@Override
			public void onSuccess(Object result, String msg) {
				AjaxInfo ajax = new AjaxInfo();
				Message message=new Message();
				// A parse error ends up as IsSuccess false with no ErrorMsg and no Obj.
				try {
					SkuInfo info = CommonRequest.getSkuInfo(result.toString(),scanSkuId,true);
					info.srcScanTxt=scanSkuId;//图片展示不需要 数量，库位规格等
					ajax.IsSuccess=true;
					ajax.SrcReturnValue=result.toString();
					ajax.Obj=info;
					//补充缓存信息，因为值需要图片展示，这里仅赋值图片展示所需要的字段
					SkuCache skuCache = new SkuCache(mBaseActivity);
					TblSku tsku = new TblSku();
					tsku.setIId(info.IId);
					tsku.setPic(info.pic);
					tsku.setNumSkuId(info.NumSkuId);
					tsku.setPropertiesValue(info.PropertiesValue);
					tsku.setSkuCode(info.SkuCode);
					tsku.setSkuId(info.SkuId);
					tsku.setUnSkuId(scanSkuId.toUpperCase());
					tsku.setJsonStr(ajax.SrcReturnValue);
					skuCache.set(tsku);
					message.obj=ajax;
					dealHandle.sendMessage(message);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					ajax.IsSuccess=false;
					message.obj=ajax;
					dealHandle.sendMessage(message);
				}
				
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// The failure message from the callback is not copied, so ErrorMsg stays unset.
				AjaxInfo ajax = new AjaxInfo();
				Message message=new Message();
				ajax.IsSuccess=false;
				message.obj=ajax;
				dealHandle.sendMessage(message);
				return;
			}

		});
	
	}
	/**
	 * Returns true when the formatted scan ends in NumSkuSNLength digits and, if numSkuid is not
	 * blank, the part before them equals numSkuid ignoring case. For example, with length 6, scan
	 * "ABC123456" and numSkuid "ABC", sn is "123456", 9 equals 3+6 and "ABC" matches, so the
	 * result is true.
	 */
	public static boolean isSkuSN(String scanSkuId,String numSkuid){
		if(StringUtil.isEmpty(scanSkuId)){
			return false;
		}
		if(numSkuid==null){
			numSkuid="";
		}
		scanSkuId=Utility.formatSkuSn(scanSkuId.trim());
		String numSkuId=numSkuid.trim();
		// Reads the settings from the AppConfig map as JSON text, and a null parse result returns
		// false.
		JSONObject settingObject= JSONObject.parseObject(AppConfig.getMapVal("WMSSetting"));
		if (settingObject==null){
			return false;
		}
		if(!Boolean.parseBoolean(settingObject.getString("SkuSnActivated"))){
			return false;
		}
		
		int snLength=settingObject.getIntValue("NumSkuSNLength");
		// The scan must be longer than the serial length, so at least one character stays in front
		// of it.
		if(scanSkuId.length()<=snLength){
			return false;
		}
		String sn=scanSkuId.substring(scanSkuId.length()-snLength);
		
		if(!StringUtil.isInteger(sn)){
			return false;
		}
		// When the server gave no numeric SKU id, any scan with a numeric tail counts as a serial.
		if(numSkuId.length()==0){
			return true;
		}
		if(scanSkuId.length()!=numSkuId.length()+snLength){
			return false;
		}
		String scanNum=scanSkuId.substring(0,scanSkuId.length()-snLength);
		return scanNum.equalsIgnoreCase(numSkuId);
	}
	/**
	 * Returns null for empty text, and otherwise a JSONObject with SkuId, Qty (0 if none was
	 * given) and Bin ("" if none was given).
	 */
	public static JSONObject skuScanInfoParse(String scanText){
		if(StringUtil.isEmpty(scanText)){
			return null;
		}
		scanText=scanText.trim();
		int qty=0;
		String bin="";
		WMSSettingModel settingModel = WmsConfig.getInstance().getConfig();
		// The pipe form wins, so a "*" is never treated as a quantity when any "|" is present.
		int indexOf = scanText.indexOf("|");
		if(indexOf!=-1){
			// 格式: |库位|商品编码
			if(scanText.substring(0, 1).equals("|")&&scanText.length()>3){
				String str = scanText.substring(1,scanText.length());
				int index = str.indexOf("|");
				if(index>0&&str.length()>(index+1)){
					bin = str.substring(0,index);
					scanText = str.substring(index+1,str.length());
				}
			}
		}else{
			// 格式: 商品编码*数量
			if(scanText.indexOf("*")!=-1 && !settingModel.SkuContrainAsterisk){
				int starIndex = scanText.indexOf("*");
				// The star may not be the first or last character. For example "SKU9*12" gives
				// SkuId "SKU9" and Qty 12, while a non-integer after the star leaves the text
				// whole.
				if(starIndex>0&&starIndex<scanText.length()-1){
					String skuId =  scanText.substring(0,starIndex);
					String qtyText = scanText.substring(starIndex+1,scanText.length());
					if(StringUtil.isInteger(qtyText)){
						qty = StringUtil.toInt(qtyText);
						scanText = skuId;
					}
				}
			}
		}
		
		JSONObject obj=new JSONObject();
		obj.put("SkuId", scanText);
		obj.put("Qty", qty);
		obj.put("Bin", bin);
		return obj;
	}
	public static String calcScanSkuId(String scanSkuId) {
		if (StringUtil.isEmpty(scanSkuId)) {
			return "";
		}
		WMSSettingModel settingModel= WmsConfig.getInstance().getConfig();
		// The suffix is cut only when serial numbers are on and ProducedBatchSkuPack is off. It
		// falls back to 6 characters when NumSkuSNLength is null.
		if (!settingModel.ProducedBatchSkuPack
				&& settingModel.SkuSnActivated) {
			int snLength = 6;
			if (settingModel.NumSkuSNLength != null) {
				snLength = settingModel.NumSkuSNLength;
			}
			// For example "ABC123456" with length 6 gives "ABC". A scan no longer than the serial
			// length is returned unchanged.
			int realLength = scanSkuId.length() - snLength;
			if (realLength > 0) {
				scanSkuId = scanSkuId.substring(0, realLength);
			}
		}

		return scanSkuId;
	}

	/**
	 * 解析箱信息
	 * @param srcPackId 扫描的箱号
	 * @param mBaseActivity BaseActivity，用于格式化箱号和请求
	 * @param dealHandle 接收结果的Handler
	 */
	public static void getPackInfo(final String srcPackId,final BaseActivity mBaseActivity,final Handler dealHandle) {
		
		final String packId=mBaseActivity.formatPackId(srcPackId);
		// Unlike the SKU methods, a bad pack id is reported through the handler instead of a
		// toast.
		if(StringUtil.isEmpty(packId)){
			AjaxInfo ajax = new AjaxInfo();
			ajax.IsSuccess=false;
			ajax.ErrorMsg="箱号扫描错误";
			Message message=new Message();
			message.obj=ajax;
			dealHandle.sendMessage(message);
			return;
		}
		
		List<Object> list = new ArrayList<Object>();
		list.add(packId);

		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. A fresh Message is sent because the received one is still in use while it is
		// being handled.
		WMSHttpUtil.postObject("/app/wms/Combine.aspx", "LoadPackInfo", list,mBaseActivity, new Handler(){
			@Override
            public void handleMessage(Message msg) {
				Message message=new Message();
				message.obj=msg.obj;
				dealHandle.sendMessage(message);
			}
		});
	}
	/**
	 * With isSupplier false the supplier fields keep their defaults.
	 */
	public static SkuInfo getSkuInfo(String json,String skuid){
		return getSkuInfo(json,skuid,false);
	}
	/**
	 * Missing keys take defaults: Enabled 1, EnableString "1", numbers 0, strings "". NumSkuId is
	 * read from the response key "ScanSkuId". Parse exceptions reach the caller.
	 */
	public static  SkuInfo getSkuInfo(String json,String skuid,boolean isSupplier)  {
		try {
			JSONObject jObject = JSONObject.parseObject(json);
			SkuInfo info=new SkuInfo();
			info.ScanSkuId=skuid;
			info.NumSkuId = StringUtil.getString(jObject, "ScanSkuId", "");
			info.SkuId = StringUtil.getString(jObject, "SkuId", "");
			info.SkuCode = StringUtil.getString(jObject, "SkuCode", "");
			info.PropertiesValue = StringUtil.getString(jObject, "PropertiesValue", "");
			info.IId = StringUtil.getString(jObject, "IId", "");
			info.pic = StringUtil.getString(jObject, "pic", "");
			info.enabled = StringUtil.getIntValue(jObject, "Enabled", 1);
			info.EnableString = StringUtil.getString(jObject, "EnableString", "1");
			info.name = StringUtil.getString(jObject, "name", "");
			info.bin = StringUtil.getString(jObject, "bin", "");
			// Checks the skuid argument against the NumSkuId the server returned.
			info.IsSkuSN=CommonRequest.isSkuSN(skuid, info.NumSkuId);
			info.sku_type = StringUtil.getString(jObject, "SkuType", "");
			
			info.Qty = StringUtil.getIntValue(jObject, "Qty", 0);
			if(isSupplier){
				info.SupplierId = StringUtil.getIntValue(jObject, "SupplierId", 0);
				info.SupplierName = StringUtil.getString(jObject, "SupplierName", "");
			}
			
			info.SubPackQty = StringUtil.getIntValue(jObject, "SubPackQty", 0);
			// items is only allocated when the response has an "items" array, whose entries use
			// snake_case keys.
			JSONArray jsonArray = jObject.getJSONArray("items");
			if(jsonArray!=null){
				info.items = new ArrayList<SkuInfo>();
				for(int i=0;i<jsonArray.size();i++){
					JSONObject itemJson = jsonArray.getJSONObject(i);
					SkuInfo skuInfo = new SkuInfo();
					skuInfo.SkuId = StringUtil.getString(itemJson, "sku_id", "");
					skuInfo.PropertiesValue = StringUtil.getString(itemJson, "properties_value", "");
					skuInfo.src_qty = StringUtil.getIntValue(itemJson, "src_qty", 0);//单条规格数量
					skuInfo.pic = StringUtil.getString(itemJson, "pic", "");
					info.items.add(skuInfo);
				}
			}
			return info;
		} catch (Exception e) {
			throw e;
		}
	}

}
