/*
 * Runs a two-step account registration screen, or a supplier-binding screen when AppConfig.r_type
 * is "bindingSupplier". Step one (mCardView_1) collects a phone number and an SMS code. The code
 * is requested by POST, and the code button then runs a one-second countdown driven by recLen and
 * timer. Step two (mCardView_2) collects company name, nickname and password, and registerPost
 * sends all five fields together. Every request carries the userAgent header built once in
 * initValue. The back button returns from step two to step one before it closes the screen.
 */
package com.tortarel.juhuotong.ui.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.OtherUtils;
import com.tortarel.JustErp.lib.utils.PasswordUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.XUtil;
import com.tortarel.common_base.base.MainBaseActivity;
import com.tortarel.juhuotong.R;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppRegisterActivity  extends MainBaseActivity {

	/**
	 * Inputs for both steps. The phone and code fields sit on the first card; company, nickname
	 * and password sit on the second.
	 */
	EditText login_password, reg_phone, reg_companyName, reg_code, reg_nickName;
	Button register,mButton_next;
	CountDownButton getCode;
	ImageView registerActivityImageSee;
	private View backBtn;
	/**
	 * Password visibility flag. False means the password field is masked, which is the starting
	 * state.
	 */
	private boolean see = false;
	/**
	 * Stays null until the first successful code request. It is cancelled when the countdown runs
	 * out and in onDestroy.
	 */
	private Timer timer  =null;
	/**
	 * Seconds left on the code-button countdown. Failure paths set it to -1 so that a running
	 * countdown ends on its next tick.
	 */
	private int recLen = 60;
	/**
	 * Built in initValue and sent as the User-Agent header on every request.
	 */
	private String userAgent = "";
	CardView mCardView_1,mCardView_2;
	LinearLayout mLayout_error_1,mLayout_error_2;
	TextView mErrorMessage,mErrorMessage_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_register);
		// initView must run before initValue, because initValue writes text into the views and
		// attaches listeners to them.
		initView();
		initValue();
		initTitleLayout("");
	}

	private void initView() {
		reg_companyName = (EditText) this.findViewById(R.id.register_activity_edit_usercompany);
		reg_nickName = (EditText) this.findViewById(R.id.register_activity_edit_nickname);
		reg_phone = (EditText) this.findViewById(R.id.register_activity_edit_mobile);
		reg_code = (EditText) this.findViewById(R.id.register_activity_sms);
		getCode = (CountDownButton) this.findViewById(R.id.register_activity_btn_yzm);
		login_password = (EditText) this.findViewById(R.id.register_activity_edit_password);
		registerActivityImageSee = (ImageView) this.findViewById(R.id.register_activity_image_see);
		backBtn = this.findViewById(R.id.top_back_btn);
		register = (Button) this.findViewById(R.id.register_activity_btn_confirm);
		mButton_next = (Button) this.findViewById(R.id.register_activity_btn_next);

		mCardView_1 = (CardView) findViewById(R.id.cv_reg_step_1);
		mCardView_2 = (CardView) findViewById(R.id.cv_reg_step_2);

		mLayout_error_1 = (LinearLayout) findViewById(R.id.layout_error_message);
		mLayout_error_2 = (LinearLayout) findViewById(R.id.layout_error_message_2);
		mErrorMessage = (TextView) findViewById(R.id.tv_error_message);
		mErrorMessage_2 = (TextView) findViewById(R.id.tv_error_message_2);

		registerActivityImageSee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSee();
			}
		});
		backBtn.setOnClickListener(btnClick);
		getCode.setOnClickListener(btnClick);
		register.setOnClickListener(btnClick);
		mButton_next.setOnClickListener(btnClick);
	}

	private void initValue() {
		// Tags the user agent with "JustErp Android". Replacing "Android" inserts the tag in
		// place. If the agent has no "Android" at all, the tag is appended with no separator.
		userAgent = OtherUtils.getUserAgent(null);
		userAgent = userAgent.replace("Android","JustErp Android");
		int i = userAgent.indexOf("JustErp Android");
		if (i < 0){
			userAgent = userAgent + "JustErp Android";
		}

		// Binding mode pre-fills company and nickname (both from r_name) and the phone. Normal
		// registration clears r_coid, r_phone and r_name so that stale binding values are not sent
		// later as coid.
		if (AppConfig.r_type.equals("bindingSupplier")) {
			if (!StringUtil.isEmpty(AppConfig.r_name)){
				reg_companyName.setText(AppConfig.r_name);
				reg_nickName.setText(AppConfig.r_name);
			}
			if (!StringUtil.isEmpty(AppConfig.r_phone)){
				reg_phone.setText(AppConfig.r_phone);
			}


			register.setText("绑定");
		} else {
			register.setText("注册");
			AppConfig.r_coid = "";
			AppConfig.r_phone ="";
			AppConfig.r_name = "";
		}
		login_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The Done key on the password field submits directly through registerPost. Returning
		// false lets the default Done handling still run.
		login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					registerPost();
				}
				return false;
			}
		});
	}

	/**
	 * One listener serves every button and dispatches by comparing view identity.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == getCode) {
				String phone = reg_phone.getText().toString();
				// The phone is checked locally first, so no request is sent for an invalid number.
				if (StringUtil.isMobile(phone)) {
					// Disabling the button blocks a second request. It is re-enabled by each
					// failure path or by the end of the countdown.
					getCode.setClickable(false);
					Map<String, String> paramsMap = new HashMap<>();
					paramsMap.put("login_id", phone);
					Map<String, String> mapHeader = new HashMap<>();
					mapHeader.put("User-Agent", userAgent);
					startLoading();

					XUtil.Post(MapiConfig.URL_ROOT+MapiConfig.URL_CODE, mapHeader, paramsMap, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							DebugLog.i("result=" + result);
							// stopLoading is called here and again in onFinished, so the loading
							// state is cleared on every outcome.
							stopLoading();
							JSONObject jsonObject = JSONObject.parseObject(result);
							Integer errCode = jsonObject.getInteger("err_code");
							// A positive err_code puts the server message in the step-one error
							// bar and shakes the phone field.
							if (errCode > 0){
								String error_message = jsonObject.getString("err_message");
								mLayout_error_1.setVisibility(View.VISIBLE);
								mErrorMessage.setText(error_message);

								Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
								reg_phone.startAnimation(shake);
								// If a countdown from an earlier send is running, its next tick
								// takes recLen below zero, which cancels the timer and restores
								// the button text.
								recLen = -1;
								getCode.setClickable(true);
								return;
							}

							// A succeed value of 0 means sending failed and 2 means a repeated
							// request. Both re-enable the button. A value of 1 starts the
							// countdown and hides the error bar.
							Integer succeed = jsonObject.getInteger("succeed");
							//发送失败
							if (succeed == 0) {
								DialogJst.showError(AppRegisterActivity.this, "发送失败！", ErrorInfoUtil.LEVEL_ERROR);

								recLen = -1;
								getCode.setClickable(true);
							} else if(succeed == 2){//重复发送
								DialogJst.showError(AppRegisterActivity.this, "请不要重复请求！", ErrorInfoUtil.LEVEL_ERROR);

								recLen = -1;
								getCode.setClickable(true);
							}else if(succeed == 1){
								DialogJst.showError(AppRegisterActivity.this, "发送成功！", ErrorInfoUtil.LEVEL_INFO);
								// The button stays unclickable until getCodeStart's countdown
								// finishes.
								getCodeStart();
								mLayout_error_1.setVisibility(View.GONE);
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							recLen = -1;
							getCode.setClickable(true);
							DialogJst.showError(AppRegisterActivity.this, ex.getMessage(), ErrorInfoUtil.LEVEL_FATAL);
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
							stopLoading();
						}
					});
				} else {
					mLayout_error_1.setVisibility(View.VISIBLE);
					mErrorMessage.setText("请输入有效手机号码");
					Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
					reg_phone.startAnimation(shake);
				}

			} else if (v == backBtn) {
				// A hidden first card means step two is showing. In that case back only swaps the
				// cards, and the activity is finished only from step one.
				if(mCardView_1.getVisibility() == View.GONE){
					mCardView_1.setVisibility(View.VISIBLE);
					mCardView_2.setVisibility(View.GONE);
				}else{
					finish();
					overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
				}
			} else if (v == register) {
				registerPost();
			} else if(v == mButton_next){
				String phone = reg_phone.getText().toString();
				if (!StringUtil.isMobile(phone)) {
					mLayout_error_1.setVisibility(View.VISIBLE);
					mErrorMessage.setText("请输入有效手机号码");
					Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
					reg_phone.startAnimation(shake);
					return;
				}

				if (StringUtil.isEmpty(reg_code.getText().toString())){
					mLayout_error_1.setVisibility(View.VISIBLE);
					mErrorMessage.setText("请输入正确的短信验证码");
					Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
					reg_code.startAnimation(shake);

					return;
				}

				mCardView_1.setVisibility(View.GONE);
				mCardView_2.setVisibility(View.VISIBLE);

				// INVISIBLE hides the error bar but keeps its layout space.
				mLayout_error_1.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Checks run in order: password, then company name, then nickname, and the first failure stops
	 * the method. Phone and code are read as left in step one and are not re-validated here.
	 */
	private void registerPost(){
		String companyName = reg_companyName.getText().toString();
		String nickName = reg_nickName.getText().toString();
		String phone = reg_phone.getText().toString();
		String code = reg_code.getText().toString();
		String password = login_password.getText().toString();
		String validate = PasswordUtil.volidatePwd(password);
		// volidatePwd returns "OK" when the password passes. Any other string is an error message
		// and is shown as-is.
		if(!TextUtils.equals("OK",validate)) {
			mLayout_error_2.setVisibility(View.VISIBLE);
			mErrorMessage_2.setText(validate);
			Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
			login_password.startAnimation(shake);
			return;
		}else if (StringUtil.isEmpty(companyName)){
			mLayout_error_2.setVisibility(View.VISIBLE);
			mErrorMessage_2.setText("请输入公司名称");
			Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
			reg_companyName.startAnimation(shake);
			return;
		}else if (StringUtil.isEmpty(nickName)){
			mLayout_error_2.setVisibility(View.VISIBLE);
			mErrorMessage_2.setText("请输入常用昵称");
			Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
			reg_nickName.startAnimation(shake);
			return;
		}

		// Clears any earlier step-two error before sending.
		mLayout_error_2.setVisibility(View.INVISIBLE);

		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("company_name", companyName);
		paramsMap.put("user_nick", nickName);
		paramsMap.put("login_id", phone);
		paramsMap.put("verify_code", code);
		paramsMap.put("password", password);
		// In normal registration, coid is the empty string because initValue cleared it. In
		// binding mode it is whatever AppConfig already held.
		paramsMap.put("type", AppConfig.r_type);
		paramsMap.put("coid", AppConfig.r_coid);
		paramsMap.put("channel", "jht");
		Map<String,String> mapHeader = new HashMap<>();
		mapHeader.put("User-Agent", userAgent);

		startLoading();


		XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.register", mapHeader, paramsMap, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				DebugLog.i("result=" + result);
				stopLoading();
				JSONObject jsonObject = JSONObject.parseObject(result);
				Integer errCode = jsonObject.getInteger("err_code");
				// On a server error the screen stays open, and the message goes to the step-two
				// error bar so the user can correct the fields.
				if (errCode > 0){
					String error_message = jsonObject.getString("err_message");
					mLayout_error_2.setVisibility(View.VISIBLE);
					mErrorMessage_2.setText(error_message);
					return;
				}

				// The screen closes only when the success dialog's positive button is pressed.
				new AlertDialog.Builder(AppRegisterActivity.this)
						.setTitle("提示")
						.setMessage("注册成功")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
								overridePendingTransition(R.anim.anim_to_left, R.anim.anim_from_right);
							}
						})
						.show();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DebugLog.i("error=" + ex.getMessage());
				DialogJst.showError(AppRegisterActivity.this, "连接到服务器失败！", ErrorInfoUtil.LEVEL_FATAL);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				stopLoading();
			}
		});
	}

	/**
	 * Each call flips the password field between plain text and masked, and swaps the eye icon to
	 * match.
	 */
	private void changeSee(){
		see = !see;
		if (see){
			login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			registerActivityImageSee.setImageResource(R.drawable.erp_login_see);
		}else{

			login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			registerActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
		}
		try {
			// Changing the transformation method moves the cursor, so it is put back at the end of
			// the text.
			login_password.setSelection(login_password.length());
		}catch (Exception ignored){

		}
	}

	private void checkCode(String phone,String code){
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("login_id", phone);
		paramsMap.put("verify_code", code);

		Map<String,String> mapHeader = new HashMap<>();
		mapHeader.put("User-Agent", userAgent);
		startLoading();
		XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.checkCode", mapHeader, paramsMap, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				DebugLog.i("result=" + result);
				stopLoading();
				JSONObject jsonObject = JSONObject.parseObject(result);
				Integer errCode = jsonObject.getInteger("err_code");
				if (errCode > 0){
					String error_message = jsonObject.getString("err_message");
					mLayout_error_1.setVisibility(View.VISIBLE);
					mErrorMessage.setText(error_message);
					return;
				}

				mCardView_1.setVisibility(View.GONE);
				mCardView_2.setVisibility(View.VISIBLE);

				mLayout_error_1.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				stopLoading();
				DebugLog.i("error=" + ex.getMessage());
				DialogJst.showError(AppRegisterActivity.this, "连接到服务器失败！", ErrorInfoUtil.LEVEL_FATAL);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Trace of the countdown: recLen starts at 60 and the first tick runs at once, showing 59.
	 * Ticks then come every 1000 ms, and the tick at about 60 seconds takes recLen to -1. That
	 * tick cancels the timer and restores the label and the click state, so the button is locked
	 * for about a minute.
	 */
	private void getCodeStart(){
		recLen = 60;
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's background thread. The views and recLen are
				// therefore touched only inside this block posted to the UI thread.
				runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						// The decrement happens before the check, so the "剩余-1秒" text is replaced
						// within the same tick.
						recLen--;
						getCode.setText("剩余" + recLen + "秒");
						if (recLen < 0) {
							timer.cancel();
							getCode.setText("获取验证码");
							getCode.setClickable(true);
						}
					}
				});
			}
		};

		timer = new Timer();
		timer.schedule(tt, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// timer is null if no code was ever sent successfully. Cancelling it stops ticks from
		// touching the views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}


}
