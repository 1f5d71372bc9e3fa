/*
 * Verifies a phone number with a six-character SMS code, either to log in or to continue
 * registration, chosen by the PAGE_TYPE passed in the intent. Six code boxes move focus forward as
 * characters arrive and send the request once their joined text reaches six characters, while a
 * Handler-driven countdown blocks the resend link. Code login stores the response cookies, user
 * fields and role flags, then runs a fixed chain: global config, warehouse data, role menu, user
 * menu overrides, and finally the home screen that matches the company type. Registration hands
 * the mobile and code to RegisterActivity and relays its password result to this screen's caller.
 */
package com.tortarel.juhuotong.ui.loginNew;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.BaseActivity;
import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CompanyType;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.HttpUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.OtherUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.XUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.globalconfig.model.GlobalConfig;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.PAGE_TYPE;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.factory.FactoryDataManager;
import com.tortarel.juhuotong.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.ui.home.activity.MainOldActivity;
import com.tortarel.juhuotong.util.GlobalConfigUtil;
import com.tortarel.juhuotong.util.UMengEvent;
import com.tortarel.juhuotong.warehouse.WarehouseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;

public class LoginCodeActivity extends BaseActivity {
	/**
	 * Holds the six code boxes in layout order; getNextEdit and getLastEdit depend on this order
	 * and on exactly six entries (indices 0 to 5).
	 */
	private ArrayList<EditText> mEditArray = new ArrayList<>();
	private LinearLayout mEditLayout;
	/**
	 * Set by focusChangeListener whenever a box gains focus, and null until the first one does;
	 * the watcher and the delete-key handler move focus relative to it.
	 */
	private EditText mFocusEdit;
	private TextView mTimeText;
	private String mobile;
	private PAGE_TYPE mPageTypeEnum;
	/**
	 * Set from the u_pwd_valid cookie in initDomains and handed to the home screen by runGo.
	 */
	private boolean isShowReUpdatePwd=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code);
		initView();

	}

	private void initView() {
		initTitleLayout("");
		// Any value other than CODE_LOGIN, including a missing extra (null), is handled as
		// registration by doCodeRequest and by the resend click.
		mPageTypeEnum = (PAGE_TYPE) getIntent().getSerializableExtra("pageEnum");
		mobile = getIntent().getStringExtra("mobile");
		// Starts the countdown at once, so the resend link stays inactive when the screen opens.
		startTimeDel();
		setText(R.id.tv_mobile, mobile);
		mEditLayout = (LinearLayout) findViewById(R.id.layout_edit);
		mTimeText = (TextView) findViewById(R.id.tv_time);
		// Assumes the first six children of layout_edit are EditTexts; any other child type fails
		// the cast.
		for (int i = 0; i < 6; i++) {
			EditText editEx = (EditText) mEditLayout.getChildAt(i);
			mEditArray.add(editEx);
			editEx.setOnFocusChangeListener(focusChangeListener);
			editEx.addTextChangedListener(watcher);
			editEx.setOnEditorActionListener(onEditorActionListener);
		}
		mTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resend works only after the countdown has reached zero and written this exact
				// text; while it counts, the label holds the seconds and clicks do nothing.
				if (mTimeText.getText().toString().equals("点击获取")) {
					//重发
					if (mPageTypeEnum == PAGE_TYPE.CODE_LOGIN) {
						getLoginCode();
					} else {//注册验证
						getRegisterCode();
					}
				}
			}
		});
	}

	public void doCodeRequest(String code) {
		if (mPageTypeEnum == PAGE_TYPE.CODE_LOGIN) {//请求登录
			loginWithCode(mobile, code);
		} else {//请求注册第一步
			gotoRegisterMsgActivity(code);
		}
	}

	/**
	 * The code is not checked on this screen; RegisterActivity receives it together with the
	 * mobile, and this screen only waits for its result.
	 */
	private void gotoRegisterMsgActivity(String code) {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("code", code);
		startActivityForResultAni(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on. The password and the mobile are passed back to this screen's
		// caller, and requestCode is not checked.
		if (resultCode == RESULT_OK) {
			String pwd = data.getStringExtra("pwd");
			Intent intent = new Intent();
			intent.putExtra("pwd", pwd);
			intent.putExtra("mobile", mobile.replace(" ", ""));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// Moves focus to the previous box before the default key handling runs. On the first
			// box getLastEdit returns null and focus stays; while mFocusEdit is still null,
			// indexOf gives -1 and focus also stays.
			focusLastEdit(mFocusEdit);
		}
		return super.onKeyDown(keyCode, event);
	}

	/*******************************************************获取验证码*************************************************/
	public void startTimeDel() {
		time = 60;
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	FloatTextWatcher watcher = new FloatTextWatcher(1, 0) {
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			String editContent = s.toString();
			// Focus moves on only when the changed box is non-empty, so clearing a box leaves
			// focus where it is.
			if (!StringUtil.isEmpty(editContent) && mFocusEdit != null) {
				focusNextEdit(mFocusEdit);
			}
			// Rebuilt from all boxes on every change; for example, boxes holding 1, 2, 3, 4, 5 and
			// 9 give "123459".
			String code = "";
			for (EditText ex : mEditArray) {
				code += ex.getText().toString();
			}
			// Fires on every change that leaves the total at six characters, so editing one
			// character of a full set sends another request.
			if (code.length() == 6) {
				doCodeRequest(code);
			}

		}
	};


	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Losing focus does not clear mFocusEdit, so it keeps the last box that gained
				// focus.
				mFocusEdit = (EditText) v;
			}
		}
	};
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// When the editor action counts as enter and the box is filled, focus moves to the
			// next box; returning false lets the default editor action run as well.
			if (isKeyEnter(actionId, event)) {
				EditText editText = (EditText) v;
				if (!StringUtil.isEmpty(editText.getText().toString())) {
					focusNextEdit(editText);
				}
			}
			return false;
		}
	};
	/**
	 * Each tick decrements time and reposts itself while time stays positive. At zero it writes
	 * the resend text that the click listener matches, and it stops posting.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			time--;
			if (time > 0) {
				mTimeText.setText(time + "s后重新获取");
				handler.sendEmptyMessageDelayed(0, 1000);
				mTimeText.setTextColor(Color.parseColor("#262A2E"));
			} else {
				mTimeText.setText("点击获取");
				mTimeText.setTextColor(Color.parseColor("#507CF7"));
			}
			return false;
		}
	});
	/**
	 * startTimeDel sets this to 60, and initView calls it before any message can be handled, so 30
	 * is never shown.
	 */
	int time = 30;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown chain so that no tick touches mTimeText after destruction.
		handler.removeMessages(0);
	}

	private void focusNextEdit(EditText editText) {
		EditText next = getNextEdit(editText);//下一个输入框
		if (next != null) {
			next.requestFocus();
			Editable etext = next.getText();
			// Puts the cursor after any character already in the newly focused box.
			Selection.setSelection(etext, etext.length());
		}
	}

	private void focusLastEdit(EditText editText) {
		EditText nextEdit = getLastEdit(editText);//上一个输入框
		if (nextEdit != null) {
			nextEdit.requestFocus();
			Editable etext = nextEdit.getText();
			Selection.setSelection(etext, etext.length());
		}
	}

	public EditText getNextEdit(EditText editText) {
		// For a box that is not in the list, indexOf gives -1 and this returns the first box; the
		// last box (index 5) has no next.
		int currentIndex = mEditArray.indexOf(editText);
		if (currentIndex < 5) {
			return mEditArray.get(currentIndex + 1);
		} else {
			return null;
		}
	}

	public EditText getLastEdit(EditText editText) {
		// Both the first box (index 0) and an unknown box (-1) give null.
		int currentIndex = mEditArray.indexOf(editText);
		if (currentIndex > 0) {
			return mEditArray.get(currentIndex - 1);
		} else {
			return null;
		}
	}

	private void getRegisterCode() {
		// Spaces are stripped, e.g. "138 1234 5678" becomes "13812345678".
		String strMobile = mobile.replace(" ", "");

		// Every "Android" in the default user agent becomes "JustErp Android"; when there was
		// none, "Jht Android" is appended with no separator.
		String userAgent = OtherUtils.getUserAgent(null).replace("Android","JustErp Android");
		if(userAgent.indexOf("JustErp Android")<0){
			userAgent+="Jht Android";
		}
		Map params = new HashMap();
		params.put("login_id", strMobile);

		Map headers = new HashMap();
		headers.put("User-Agent", userAgent);
		showProgress();
		XUtil.Post(MapiConfig.URL_ROOT + MapiConfig.URL_CODE, headers, params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				DebugLog.i("result=" + result);
				dismissProgress();

				JSONObject jsonObject = JSONObject.parseObject(result);
				// A positive err_code shows the server's message and stops; zero or a negative
				// value falls through to the succeed field.
				int err_code = jsonObject.getInteger("err_code");
				if (err_code > 0) {
					String err_message = jsonObject.getString("err_message");
					JhtDialog.showError(LoginCodeActivity.this, err_message);
					return;
				}

				int succeed = jsonObject.getInteger("succeed");
				// Only succeed 1 restarts the countdown; 0 reports a failure, 2 warns about a
				// repeated request, and any other value does nothing.
				switch (succeed) {
					case 0:
						JhtDialog.showError(LoginCodeActivity.this, "发送失败！");
						break;
					case 1:
						startTimeDel();
						showToast("发送成功！");
						break;
					case 2:
						showToast("请不要重复请求！");
						break;
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors only show a dialog and leave the countdown alone, so the label keeps the
				// resend text and can be clicked again.
				JhtDialog.showError(LoginCodeActivity.this, ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				dismissProgress();
			}
		});
	}

	private void getLoginCode() {
		showProgress();
		String url = "/login.aspx?from=Android&method=SendVerificationCode&mobile=" + mobile.replace(" ", "")+"#isAllowReturnValue=true";
		JustRequestUtil.post(url, "", new RequestCallBack() {
			@Override
			public void onSuccess(Object data, String result) {
				// Success restarts the countdown and toasts the server's text as it was returned.
				startTimeDel();
				showToast(result);
				dismissProgress();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				dismissProgress();
				if (errorMsg.contains("发送成功")) {
					errorMsg = "错误";
				}
				JhtDialog.showError(LoginCodeActivity.this, errorMsg);
			}
		});
	}

	/******************请求登录****************************/
	private void resetLoginInfo() {
		// Clears the previous session's order type, role flags, global and warehouse state, and
		// cookies before logging in, so nothing from an earlier account carries over.
		BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
		BillingDataManager.getInstance().lastOrderType = OrderType.SALE_ORDER;
		BillingDataManager.getInstance().setManagerRole(false);
		mSp.addJustSettingBoolean("isWeihuyuan", false);
		BillingDataManager.getInstance().resetGlobalAndWarehouse();
		FactoryDataManager.getInstance().resetAppProperty();
        OkNetCore.newInstance().clearCookieStore();
	}

	private void loginWithCode(String mobile, String verificationCode) {
		resetLoginInfo();
		DialogJst.startLoading(this);
		// HttpUtil's handler supplies the raw HttpResponse, whose Set-Cookie headers initDomains
		// reads.
		String url = "/login.aspx?from=Android&&method=VerificationCodeLogin&mobile=" + mobile.replace(" ", "") + "&verificationCode=" + verificationCode;
		HttpUtil.post(url, new TreeMap<String, String>(), new JsonHrhander() {

			@Override
			public void onFinish() {
				dismissProgress();
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				String msg = "";
				// An empty server message is shown as a wrong-code error.
				if (StringUtil.isEmpty(errorMsg)) {
					msg = "验证码错误!";
				} else {
					msg = errorMsg;
				}
				JhtDialog.showError(LoginCodeActivity.this, msg);
				DialogJst.stopLoading();
			}

			@Override
			public void onSuccess(CallResponse response, HttpResponse resp) {
				DialogJst.stopLoading();
				try {
					// Drops the cached products and dealer models of the previous login before the
					// new session is stored.
					mSp.clearLastUserCache();
					DbHelper.getDb().delete(ProductModel.class);
					DbHelper.getDb().delete(DrpModel.class);
					mSp.addJustSetting("isAccountLoginMode", "false");//用来标记是不是账户登录方式登录的
					mSp.updateLoginFlag();
					// The cookies are parsed once and then reused: stored in the database, handed
					// to OkNetCore, and read for user fields by saveUsername.
					List<CookieDomain> list = initDomains(resp);
					saveDomains(list);
					OkNetCore.newInstance().saveCookies(list);
					saveUsername(list);
					initCookie();
					mSp.addJustSetting("login_mobile", mobile.replace(" ", "")); //用于默认手机号展示
					mSp.addJustSetting("login_name_text", "");
					mSp.addJustSetting("login_pwd_text", "");
					mSp.addJustSetting("test_ip", StringUtil.urlClearHttp(MapiConfig.URL_ROOT));
					String result = response.ReturnValue.toString();
					// When the user has no role, setUserJuse shows a dialog and the chain stops
					// here: ReturnValue is not saved and no config is fetched.
					boolean isSuccess = setUserJuse(result);//记载用户角色,权限等
					if (isSuccess) {
						mSp.addJustSetting("ReturnValue", result);
						JSONObject json = JSONObject.parseObject(result);
						set_u_apps(json);
						requestGlobalConfig();
					}
				} catch (Exception e) {
					e.printStackTrace();
					JhtDialog.showError(LoginCodeActivity.this, e.toString());
				}
			}
		});
	}

	private List<CookieDomain> initDomains(HttpResponse response) {
		// Every Set-Cookie header is kept as a CookieDomain that holds the full header value,
		// attributes included.
		Header[] headers = response.getHeaders("Set-Cookie");
		List<CookieDomain> list = new ArrayList<>();
		for (Header head : headers) {
			CookieDomain model = new CookieDomain();
			model.setValue(head.getValue());
			String cookie = head.getValue().trim();
			if(cookie.startsWith("u_pwd_valid")){
				// For "u_pwd_valid=0; path=/" the value is "0" and the flag is set; any other
				// value clears it. A cookie with no "=" makes index 1 throw, and loginWithCode's
				// catch reports it.
				String valid = cookie.split(";")[0].split("=", -1)[1];
				if(valid.equals("0")){
					isShowReUpdatePwd=true;
				}else{
					 isShowReUpdatePwd=false;
				}
			}
			System.out.println(cookie);
			list.add(model);
		}
		return list;
	}

	private void saveDomains(List<CookieDomain> list) {
		try {
			// Replaces all stored cookies with this login's list; a database error is only
			// printed, and the caller still passes the cookies to OkNetCore.
			DbHelper.getDb().delete(CookieDomain.class);
			DbHelper.getDb().save(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void saveUsername(List<CookieDomain> list) {
		// Reset first, so it ends true only when this login's u_drp cookie names a dealer.
		mSp.addJustSettingBoolean("has_bind_drps",false);
		String uName = "";
		String uId = "";
		String uDrp = "";
		String u_co_id = "";
		String uLid = "";
		String u_co_name = "";
		String u_apps = "";
		for (CookieDomain cookie : list) {
			String value = cookie.getValue();
			// Any cookie containing "_gi" is skipped; the decoded value is discarded.
			if (value.contains("_gi")) {
				CookieUtil.urlDeocde(filterValue(value));
				continue;
			} else if (StringUtil.isEmpty(value)) {
				continue;
			}
			// Matching is by substring anywhere in the header, and a later matching cookie
			// overwrites an earlier one. u_id is stored without URL decoding, unlike the other
			// fields.
			if (value.contains("u_lid")) {
				uLid = CookieUtil.urlDeocde(filterValue(value));
			}
			if (value.contains("u_id")) {
				uId = filterValue(value);
			}

			if (value.contains("u_co_name")) {
				u_co_name = CookieUtil.urlDeocde(filterValue(value));
			}
			if (value.contains("u_name")) {
				uName = CookieUtil.urlDeocde(filterValue(value));
			}
			if (value.contains("u_co_id")) {
				u_co_id = CookieUtil.urlDeocde(filterValue(value));
			}
			if (value.contains("u_apps")) {
				u_apps = CookieUtil.urlDeocde(filterValue(value));
			}
			if (value.contains("u_drp")) {
				uDrp = CookieUtil.urlDeocde(filterValue(value));
				// An empty value or "-1" means no dealer is bound.
				if (!StringUtil.isEmpty(uDrp) && !uDrp.equals("-1")) {
					//账号绑定经销商
					mSp.addJustSettingBoolean("has_bind_drps", true);
					mSp.addJustSetting("drp_begin_date","");//经销商起始时间 默认空
				}
			}
		}
		// Any field whose cookie was absent is stored as an empty string.
		AppConfig.setMapVal("owner_co_id", u_co_id);
		mSp.updateUserInfo(uLid, uId, u_co_name, uName);
		mSp.addJustSetting("ucoid", u_co_id);
		mSp.addJustSetting("u_apps", u_apps);

		System.out.print("=========================u_apps============"+u_apps);

	}

	/**
	 * Returns the value of the first name=value pair, e.g. "u_name=ab%20cd; path=/" gives
	 * "ab%20cd". A pair with an empty value, no "=", or a value that itself contains "=" yields an
	 * empty string.
	 */
	private String filterValue(String cookie) {
		if (StringUtil.isEmpty(cookie) || cookie.split(";").length == 0) {
			return "";
		} else {
			String nameValue = cookie.split(";")[0];
			String[] nameValueArr = nameValue.split("=");
			if (nameValueArr.length != 2) {
				return "";
			}
			return nameValue.split("=")[1];
		}
	}

	/**
	 * Roles come as a comma list in u_r: "3,11" makes the user a manager without isWeihuyuan, and
	 * "12" alone sets only isWeihuyuan. A missing or empty u_r returns false and shows the no-role
	 * dialog.
	 */
	private boolean setUserJuse(String result) {
		JSONObject json = JSONObject.parseObject(result);
		if (json.containsKey("u_r")) {
			String u_r = json.getString("u_r");
			if (StringUtil.isEmpty(u_r)) {
				showNoRoleDialog();
				return false;
			}
			List<String> roleList = StringUtil.stringToList(u_r, ",");
			boolean isContainManager = roleList.contains("11");
			boolean isContainAssistant = roleList.contains("12");
			BillingDataManager.getInstance().setManagerRole(isContainManager);
			mSp.addJustSettingBoolean("isWeihuyuan", isContainAssistant);
			return true;
		} else {
			showNoRoleDialog();
			return false;
		}
	}

	private void showNoRoleDialog() {
		// runOnUiThread lets this run from the network callback; the dialog's only button logs
		// out.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JhtDialog.showTipConfirmNoCloseBtn(LoginCodeActivity.this, "当前账号没有设置角色，请联系管理员设置", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						logout();
						dismissProgress();
					}
				});
			}
		});
	}

	private void set_u_apps(JSONObject result) {
		String app = "";
		if (result != null && result.containsKey("u_apps")) {
			app = result.getString("u_apps");
		}
		FactoryDataManager.getInstance().setAppProperty(app);
		//u_apps 中包含 15 时标记为 isJhtVersion
		boolean isJhtApp = false;
		// Entries must match exactly: "3,15" sets isJhtVersion, while "150" does not.
		if (StringUtil.isNotEmpty(app)) {
			String[] appIds = app.split(",");
			if (appIds != null && appIds.length > 0) {
				for (String appId : appIds) {
					if (TextUtils.equals(appId, "15")) {
						isJhtApp = true;
						break;
					}
				}
			}
		}
		mSp.addJustSettingBoolean("isJhtVersion", isJhtApp);
	}

	/**
	 * Counts warehouse failures and is not reset by this code, so the limit covers all attempts
	 * made in this activity.
	 */
	private int requestWsmErrorCount = 0;
	//--------------------------------------------登录之后的新逻辑，拉取数据的顺序----------------------//

	//拉取全局配置
	public void requestGlobalConfig() {
		showProgress();
		List<Object> objects = new ArrayList<Object>();
		objects.add(new JSONObject().toJSONString());
		NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserConfig", objects, new RequestCallBack<GlobalConfig>() {

			@Override
			public void onSuccess(GlobalConfig data, String msg) {
				// Both branches go on to the warehouse step; a config failure only resets the
				// config to defaults and does not stop the login.
				GlobalConfigUtil.setGlobalConfigSuccess(data);
				requestWareHouseData();
				ShopGroupManager.getInstance().getBindJhtShops();//拉取绑定的店铺信息
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {

				GlobalConfigUtil.resetGlobalConfig();
				requestWareHouseData();
				ShopGroupManager.getInstance().getBindJhtShops();//拉取绑定的店铺信息
			}
		});

	}


	//拉取网络仓库
	public void requestWareHouseData() {
		showProgress();
		WarehouseUtils.requestWareHouseData(new JHTAPICallback() {
			@Override
			public void onSuccess(Object data, String msg) {
				getRoleMenu();
			}

			@Override
			public void onFailed(int errorCode, String message) {
				UMengEvent.addGetWmsErrorEvent(LoginCodeActivity.this, "loginCodeActivity", message);
				requestWsmErrorCount++;
				// Three failures in total: the first two retry, and the third shows a toast and
				// still moves on to the role menu.
				if (requestWsmErrorCount < 3) {
					requestWareHouseData();
				} else {
					showToast("获取配置失败");
					getRoleMenu();
				}
			}
		});
	}

	/**
	 * Shared by getRoleMenu and getUserMenu; each success resets it, so the next step starts with
	 * a fresh count.
	 */
	private int netRetryCount = 0;

	private void getRoleMenu() {
		List<Object> list = new ArrayList<>();
		list.add(0);
		JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", list, new RequestCallBack<ArrayList<MenuModel>>() {
			@Override
			public void onSuccess(ArrayList<MenuModel> data, String result) {
				netRetryCount = 0;
				// The role menu list is kept on mSp for getUserMenu to adjust.
				mSp.MenuModels = data;
				getUserMenu();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// Allows up to three retries (four attempts) before the error dialog; after that
				// the login stays on this screen.
				if (netRetryCount < 3) {
					netRetryCount++;
					getRoleMenu();
					return;
				}
				netRetryCount = 0;
				DialogJst.stopLoading();
				JhtDialog.showError(LoginCodeActivity.this, errorMsg);
			}
		});
	}

	private void getUserMenu() {
		List<Object> list = new ArrayList<>();
		list.add(mSp.getUserID());
		JustRequestUtil.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserMenu", list, new RequestCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject obj, String result) {
				netRetryCount = 0;
				List<String> open = new ArrayList<>();
				List<String> close = new ArrayList<>();
				if (obj.containsKey("open") && obj.get("open") != null) {
					open = obj.getJSONArray("open").toJavaList(String.class);
				}
				if (obj.containsKey("close") && obj.get("close") != null) {
					close = obj.getJSONArray("close").toJavaList(String.class);
				}
				// For each menu, a pack-activated menu is always closed. Otherwise an id in open
				// grants it, an id in close removes it, and an id in neither keeps has as loaded;
				// an id in both lists is granted, since open is checked first.
				for (MenuModel m : mSp.MenuModels) {
					//单据-入库单-修改订单、作废订单：已激活时强制关闭该菜单权限
					if ((TextUtils.equals(m.name, "@单据-入库单-修改订单") || TextUtils.equals(m.name, "@单据-入库单-作废订单")) && BillingDataManager.getInstance().getPackActivated()) {
						m.isPackActivated = true;
					}

					if (open.contains(m.menu_id + "") && !m.isPackActivated) {
						m.has = true;
					} else if (close.contains(m.menu_id + "") || m.isPackActivated) {
						m.has = false;
					}
				}

				// The adjusted list is stored as JSON, and runGo opens the home screen 100 ms
				// later.
				mSp.addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mSp.MenuModels));
				mhandle.postDelayed(runGo, 100);
				DialogJst.stopLoading();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// A failure here retries getUserMenu with the role list already loaded, and both
				// steps share netRetryCount.
				if (netRetryCount < 3) {
					netRetryCount++;
					getUserMenu();
					return;
				}
				netRetryCount = 0;
				DialogJst.stopLoading();
				JhtDialog.showError(LoginCodeActivity.this, errorMsg);
			}
		});

	}

	Handler mhandle = new Handler();
	Runnable runGo = new Runnable() {
		@Override
		public void run() {
			mSp.addJustSetting("proName", "");
			mSp.addJustSetting("proPwd", "");
			Intent intent = new Intent();
			// Supplier companies get the new or the old main screen depending on isNewVersion
			// (default true); every other company type goes to the purchase home screen.
			if (mSp.getCompanyType() == CompanyType.SUPPLIER) {
				if (mSp.getJustSettingBoolean("isNewVersion", true)) {
					intent.setClass(LoginCodeActivity.this, MainActivity.class);
				} else {
					intent.setClass(LoginCodeActivity.this, MainOldActivity.class);
				}
			} else {
				intent.setClass(LoginCodeActivity.this, PurchaseHomeActivity.class);
			}
			Bundle bundle = new Bundle();
			// Tells the home screen whether this login's u_pwd_valid cookie was "0".
			bundle.putBoolean("isShowReUpdatePwd",isShowReUpdatePwd);
			bundle.putBoolean("isFromLogin",true);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing removes the code screen, so the home screen does not return to it.
			finish();
		}
	};

}
