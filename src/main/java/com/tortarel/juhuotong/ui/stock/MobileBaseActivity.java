/*
 * Shared activity base that adds status bar setup, a title bar with back navigation, one-shot AMap
 * location and printing of prepared data. setContentView stores the activity in mBaseActivity and
 * runs status bar and HideUtil setup once the layout exists. startLocation rebuilds the client
 * through initLocation, registers this activity as listener and starts it. onLocationChanged
 * formats each result as a JSON-like string for sendLocation. onPause detaches and stops the
 * client, and onDestroy releases it. printItems sends each JSONArray entry to the Bluetooth print
 * service, or fetches the printer host and port from the server and sends all entries as one
 * network task.
 */
package com.tortarel.juhuotong.ui.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.util.LinkedList;

public class MobileBaseActivity extends BaseActivity implements AMapLocationListener {
	//定位
	private AMapLocationClient mLocationClient = null;
	/**
	 * This initial instance is replaced each time initLocation runs.
	 */
	private AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

	/** 主窗口对象 */
	public MobileBaseActivity mBaseActivity;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Set here rather than in onCreate, so it is null until a layout has been set.
		mBaseActivity = this;
		setStatusBar();
		HideUtil.init(this);
	}

	/**
	 * 初始化标题布局，该标题布局需要有id为top_back_btn 的返回按钮和id为
	 * top_title的TextView
	 * 
	 * @param title
	 *            要显示的标题
	 */
	@Override
	public void initTitleLayout(String title) {
		super.initTitleLayout(title);
		// The back button and title views are optional; layouts without them skip those steps.
		View v = findViewById(R.id.top_back_btn);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.anim_from_left,
							R.anim.anim_to_right);
				}
			});
		}
		TextView tv = (TextView) findViewById(R.id.top_title);
		if (tv != null) {
			tv.setText(title);
		}
	}

	/**
	 * 初始化定位
	 */
	public void initLocation() {
		// Releases any earlier client so that calling initLocation again leaves only one client.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		mLocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置高精度
		mLocationOption.setNeedAddress(true);
		// Requests a single high-accuracy fix with address, with mock locations disabled.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);	
	}
	
	/**
	 * 监听定位
	 */
	public void listenerLocation(){
		// Requires initLocation to have run first, since mLocationClient is used without a null
		// check.
		mLocationClient.setLocationListener(this);
	}
	
	/**
	 * 开始定位
	 */
	public void startLocation(){
		// A client that is still running is stopped before initLocation destroys and replaces it.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stopLocation();
			DebugLog.e("do stop");
		}

		// 初始化定位
		initLocation();

		listenerLocation();

		mLocationClient.startLocation();
		DebugLog.e("do start");
	}

	/**
	 * 发送定位信息
	 */
	public void sendLocation(String location) {
		DebugLog.e(location);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The client is null until startLocation or initLocation has run.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(this);
			mLocationClient.stopLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
			// Nulling it makes later null checks in onPause and initLocation skip the released
			// client.
			mLocationClient = null;
		}
	}

	public void setFocus(View view, boolean hasFocus) {
		if (view != null) {
			view.setFocusable(hasFocus);
			view.setFocusableInTouchMode(hasFocus);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		String locations;
		if (amapLocation != null) {
			// The code treats error code 0 as a successful fix; longitude goes into x and latitude
			// into y.
			if (amapLocation.getErrorCode() == 0) {
				// 定位成功，拼接经纬度和地址信息
				locations=String.format("{err_code:0, x:%s,"
						+ " y:%s, state:'%S',"
						+ " city:'%s',  district:'%s',"
						+ " address:'%s'}",
						amapLocation.getLongitude(), amapLocation.getLatitude(),amapLocation.getProvince(),
								amapLocation.getCity(),amapLocation.getDistrict(),amapLocation.getAddress());
				
			} else {
				// 定位失败，记录错误码和错误信息
				Log.e("AmapError", "定位失败" + ", 错误信息:" + amapLocation.getErrorCode()
						+ ", errInfo:" + amapLocation.getErrorInfo());
				// Every failure reports err_code 401, and err_message is the AMap error code
				// followed directly by its error text.
				locations = String.format("{err_code:%d, err_message:'%s'}",
						401, amapLocation.getErrorCode()+amapLocation.getErrorInfo());

			}
		} else {
			// A null location produces the same failure shape with a fixed message.
			locations = String.format("{err_code:%d, err_message:'%s'}",
						401, "未知的错误");
		}
		sendLocation(locations);
	}
	
	/**
	 * 打印实例
	 * @param dataList
	 */
	public void printItems(final JSONArray dataList) {
		// printType "1" selects Bluetooth, which also needs a saved printer address; without one
		// only a toast appears and nothing prints.
		if (mSp.getJustSetting("printType").equals("1")) {
			if (!StringUtil.isEmpty(mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS"))) {

				// Each array entry becomes its own Bluetooth print call.
				for (int i = 0; i < dataList.size(); i++) {
					String data = dataList.getString(i);
					ServicesBlueThPrint.startPrint(mBaseContext, data);
				}
				showToast("发送成功！");
				playEnd();
			} else {
				showToast("使用蓝牙打印请先选择蓝牙打印地址");
			}
		} else {
			// Any other printType asks the server's GetPrintIp method for the printer address,
			// sending an empty parameter list.
			WMSHttpUtil.postObject("/mobile/service/base/common.aspx","GetPrintIp"
					, new LinkedList<Object>(),
					this, new Handler() {

						@Override
						public void handleMessage(Message msg) {
							try {
								AjaxInfo info = (AjaxInfo) msg.obj;
								if (info.IsSuccess) {
									JSONObject json = (JSONObject) info.Obj;
									// The "ip" value must read host:port, which splits into two
									// parts; a value with no colon gives one part and the print is
									// aborted.
									String hostAndPort[] = json.getString("ip").split(
											":");
									if (hostAndPort.length < 2) {
										showToast("打印ip缺少端口号，请设置后进行打印。");
										return;
									}
									// Unlike the Bluetooth path, all entries go into one task sent
									// to a single host and port.
									TaskPrint task = new TaskPrint();
									task.ip = hostAndPort[0];
									task.printCode = "";
									task.port = StringUtil.toInt(hostAndPort[1]);
									for (int i = 0; i < dataList.size(); i++) {
										String data = dataList.getString(i);
										task.dataList.add(data);
									}

									ServicesPrint.startPrint(mBaseContext, task);
									showToast("发送成功！");
									playEnd();

								} else {

									DialogJst.showError(MobileBaseActivity.this,
											info.ErrorMsg, 3);
								}
							} catch (Exception e) {
								// Cast, parse and print failures all land here, including a
								// missing "ip" key.
								DialogJst.showError(MobileBaseActivity.this,
										e, 4);
							}
						}
					});

		}
	}
}
