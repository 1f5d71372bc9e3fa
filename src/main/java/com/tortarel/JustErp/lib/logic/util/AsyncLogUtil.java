/*
 * Records app log events (crashes, app starts, API calls and tracking) by serializing a model with
 * fastjson into an AppLog tagged with a LogType and inserting it into LogDb.INSTANCE. Crash and
 * tracking records are written on the calling thread, while start and api hand the write to an
 * AsyncTask through insertAynclog. The logging entry points catch their exceptions and only write
 * them to Logcat, so a failed log never reaches the caller. Timestamps come from shared static
 * SimpleDateFormat instances behind locks. getDeviceInfo builds similar device fields without
 * storing anything.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AsyncLogUtil {
	private static String TAG = "AsyncLogUtil";
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat shortSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat logSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Stored as the AppLog type so a reader can tell which model the JSON data holds.
	 */
	public static class LogType {
		public static final int CRASH = 0;
		public static final int START = 1;
		public static final int API = 2;
		public static final int TRACKING = 3;
	}

	/**
	 * 上报崩溃信息
	 *
	 * @param error 需要打印的信息
	 */
	public static void crash(Throwable error) {
		StringWriter sw = null;
		PrintWriter pw = null;
		String msg = "";
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			error.printStackTrace(pw);
			Throwable eCause = error.getCause();
			// Throwable.printStackTrace already prints the "Caused by" chain, so each cause's
			// trace appears again in msg here.
			while (eCause != null) {
				eCause.printStackTrace(pw);
				eCause = eCause.getCause();
			}
			msg = sw.toString();
		} catch (Exception e) {
			// If the trace cannot be captured, nothing is saved for this crash.
			Log.e(TAG, "crash: ", e);
			return;
		} finally {
			// StringWriter.close does nothing, but it declares IOException, so it needs its own
			// catch.
			try {
				if (sw != null) {
					sw.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "crash: ", e);
			}
			if (pw != null) {
				try {
					pw.close();
				} catch (Exception e) {
					Log.e(TAG, "crash: ", e);
				}
			}
		}
		// Saved synchronously on the calling thread, unlike start and api, so the row is inserted
		// before this method returns.
		try {
			CrashModel crashModel = new CrashModel();
			crashModel.setCrash_time(getNow());
			crashModel.setCrash_message(error.getMessage());
			crashModel.setCrash_detail(msg);
			saveLogObj(crashModel, LogType.CRASH);
		} catch (Exception e2) {
			Log.e(TAG, "crash: ", e2);
		}
	}

	/**
	 * 上报崩溃信息
	 *
	 * @param error     错误日志
	 * @param errorName 错误标识
	 */
	public static void crash(String error, String errorName) {
		// The error text becomes the crash message and errorName becomes the detail.
		try {
			CrashModel crashModel = new CrashModel();
			crashModel.setCrash_time(getNow());
			crashModel.setCrash_message(error);
			crashModel.setCrash_detail(errorName);
			saveLogObj(crashModel, LogType.CRASH);
		} catch (Exception e) {
			Log.e(TAG, "crash: ", e);
		}
	}

	/**
	 * 上传埋点日志
	 *
	 * @param trackingModel 埋点数据
	 */
	public static void tracking(TrackingModel trackingModel) {
		try {
			// Any track time the caller set is overwritten; a null model throws here, and the
			// exception is caught and logged.
			trackingModel.setTrack_time(getNow());
			saveLogObj(trackingModel, LogType.TRACKING);
		} catch (Exception e) {
			Log.e(TAG, "crash: ", e);
		}
	}

	/**
	 * 上报用户登录信息
	 *
	 * @param context 相关上下文
	 */
	public static void start(Context context) {
		try {

			JustSP sharedPreferencesMan = new JustSP(context);
			// device_uuid comes from Tools.getUUIDNew keyed by the user ID, while device_id comes
			// from Tools.getDeviceUUID; the two are stored separately.
			final String deviceUUIDWithoutLogin = Tools.getUUIDNew(context, sharedPreferencesMan.getUserID());
			StartModel appStartModel = new StartModel();
			appStartModel.setId(0);
			appStartModel.setCo_name(sharedPreferencesMan.getUserCoName());
			appStartModel.setCo_id(sharedPreferencesMan.getJustSetting("ucoid"));
			appStartModel.setDevice_id(Tools.getDeviceUUID(context));
			appStartModel.setLogin_time(getNow());
			appStartModel.setU_id(sharedPreferencesMan.getUserID());
			appStartModel.setU_name(sharedPreferencesMan.getUserName());
			appStartModel.setVersion_code(SystemUtil.getAPPVersionCode(context) + "");
			appStartModel.setVersion_name(SystemUtil.getAPPVersion(context));
			appStartModel.setOs_type("0");
			appStartModel.setOs_version(SystemUtil.getSystemVersion());
			appStartModel.setDevice_name(SystemUtil.getDeviceBrand());
			// Boolean.valueOf(String) is true only for "true" in any case; a missing or other
			// setting gives false.
			appStartModel.setPda(Boolean.valueOf(sharedPreferencesMan.getJustSetting("isPdaDevice")));
			appStartModel.setDevice_uuid(deviceUUIDWithoutLogin);
			// The preferences and system values are read on the caller's thread; only the database
			// insert runs in the background.
			insertAynclog(LogType.START, appStartModel);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "start: ", e);

		}
	}

	/**
	 * 上报api调用信息
	 *
	 * @param method         接口方法
	 * @param contentType    body类型
	 * @param requestParams  请求参数
	 * @param responseData   返回数据
	 * @param responseStatus 后端返回的状态码
	 * @param responseMsg    后端返回的错误信息
	 * @param startTime      开始时间
	 * @param endTime        结束时间
	 * @param uname          用户名
	 * @param coid           公司名称
	 * @param deviceUUID     设备uuid
	 */
	public static void api(String method, String contentType, String requestParams, String responseData, String responseStatus, Boolean responseMsg, String startTime, String endTime, String uname, String coid, String deviceUUID) {
		try {
			ApiRequestModel apiRequestModel = new ApiRequestModel(method, contentType, requestParams, responseData, responseStatus, responseMsg, startTime, endTime, uname, coid, deviceUUID);
			insertAynclog(LogType.API, apiRequestModel);
		} catch (Exception e) {
			Log.e(TAG, "api: ", e);
		}
	}

	/**
	 * 上报api调用信息
	 *
	 * @param apiRequestModel api调用信息
	 */
	public static void api(ApiRequestModel apiRequestModel) {
		try {
			insertAynclog(LogType.API, apiRequestModel);
		} catch (Exception e) {
			Log.e(TAG, "api: ", e);
		}
	}

	/**
	 * 获取当前时间，固定格式
	 */
	public static String getNow() {
		// SimpleDateFormat keeps mutable state, so concurrent callers are serialized on the
		// instance, giving yyyy-MM-dd HH:mm:ss.
		synchronized (simpleDateFormat) {
			return simpleDateFormat.format(new Date());
		}
	}

	/**
	 * 格式化给定时间，包含毫秒；失败时返回当前时间
	 */
	public static synchronized String getFullNow(long nanoTime) {
		try {
			// DateFormat.format(Object) treats the Number as milliseconds since the epoch; if
			// formatting throws, the current time is used instead.
			return logSimpleDateFormat.format(nanoTime);
		} catch (Exception e) {
		}
		return logSimpleDateFormat.format(new Date());
	}

	/**
	 * 保存数据
	 */
	private static void insertAynclog(final int type, final Object object) {
		try {
			// doInBackground runs saveLogObj on AsyncTask's background thread; its Boolean result
			// is unused and no onPostExecute is defined.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... urls) {
					saveLogObj(object, type);
					return null;
				}

				private void doOneThing() {
				}
			}.execute();
		} catch (Exception e) {
			Log.e(TAG, "crash: ", e);
		}
	}

	/**
	 * 将对象转为字符串在存入数据库
	 */
	private static void saveLogObj(Object object, int type) {
		// Serialization or insert errors are logged and the entry is dropped, with no retry.
		try {
			AppLog appLog = new AppLog();
			appLog.setType(type);
			appLog.setData(JSON.toJSONString(object));
			LogDb.INSTANCE.insertLog(appLog);
		} catch (Exception e) {
			Log.e(TAG, "crash: ", e);
		}
	}

	/**
	 * Fills a StartModel without login_time or device_uuid. Unlike start, device_id here comes
	 * from getUUIDNew and device_name from Build.PRODUCT and Build.MANUFACTURER. It returns null
	 * on any failure.
	 */
	public static BaseModel getDeviceInfo(Context context) {
		try {
			JustSP sharedPreferencesMan = new JustSP(context);
			BaseModel deviceInfo = new StartModel();
			deviceInfo.setCo_name(sharedPreferencesMan.getUserCoName());
			deviceInfo.setCo_id(sharedPreferencesMan.getJustSetting("ucoid"));
			deviceInfo.setDevice_id(Tools.getUUIDNew(context, sharedPreferencesMan.getUserID()));
			deviceInfo.setU_id(sharedPreferencesMan.getUserID());
			deviceInfo.setU_name(sharedPreferencesMan.getUserName());
			deviceInfo.setVersion_code(SystemUtil.getAPPVersionCode(context) + "");
			deviceInfo.setVersion_name(SystemUtil.getAPPVersion(context));
			deviceInfo.setOs_type("0");
			deviceInfo.setOs_version(SystemUtil.getSystemVersion());
			deviceInfo.setDevice_name(Build.PRODUCT + " " + Build.MANUFACTURER);
			deviceInfo.setPda(Boolean.valueOf(sharedPreferencesMan.getJustSetting("isPdaDevice")));
			return deviceInfo;
		} catch (Exception e) {
			Log.e(TAG, "getDeviceInfo: ", e);
			return null;
		}
	}

}
