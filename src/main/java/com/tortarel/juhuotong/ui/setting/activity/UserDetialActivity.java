/*
 * Edits an employee account, or sets up a new one when the intent carries no "userModel" extra.
 * The screen copies the model into the inputs and keeps the model's role list in step with the
 * admin or normal radio choice (role "11" or "13"). For existing users it also asks the server
 * whether cost prices may be shown. Saving runs bindData, which checks the inputs and writes them
 * back into the model, then posts the whole model as JSON with "SaveUser" and finishes with
 * RESULT_OK. Existing accounts can also be deleted with "RemoveScUser" or opened in
 * PermissionAllocationActivity, and when the edited user is the logged-in one, the cost-price
 * choice is also copied into BillingDataManager.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.PasswordUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OrderType;
import com.tortarel.juhuotong.model.UserModel;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.VersionManager;

import java.util.ArrayList;
import java.util.List;

public class UserDetialActivity extends MainBaseActivity {
	private EditText nameText;
	private EditText mobileText;
	private EditText edPwd;
	/**
	 * The model is edited in place: listeners and bindData write into it, and it is serialised
	 * whole on save.
	 */
	private UserModel userModel;
	/**
	 * Its listener writes userModel.enabled at once; the row holding it is hidden for existing
	 * users.
	 */
	private SlideSwitch switch_enble;
	private RadioGroup rg_role;
	/**
	 * Its state reaches the model only in bindData, as the string "true" or "false" in isAllow.
	 */
	private SlideSwitch switch_enble_cost_price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detial);
		isShowInputBtn=false;
		// Null when the screen is opened for a new employee; initData then creates a fresh model.
		userModel = (UserModel) getIntent().getSerializableExtra("userModel");
		// initView only attaches listeners that read userModel when they fire, so initData can
		// still replace a null model afterwards.
		initView();
		initData();
	}

	private void initView() {
		nameText=(EditText) findViewById(R.id.tv_user_name);
		mobileText=(EditText) findViewById(R.id.tv_phone);
		rg_role = (RadioGroup) findViewById(R.id.rg_role);
		switch_enble=(SlideSwitch) findViewById(R.id.switch_enble);
		switch_enble_cost_price = (SlideSwitch) findViewById(R.id.switch_enble_cost_price);
		edPwd = (EditText) findViewById(R.id.ed_pwd);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUser();
			}
		});
		findViewById(R.id.ll_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserDetialActivity.this, PermissionAllocationActivity.class);
				intent.putExtra("roles", userModel.roles);
				intent.putExtra("u_id", userModel.u_id);
				// Example: a user named "A" whose roles include "11" gets the title "A-管理员"; a
				// null name without "11" gives "新增-开单员".
				intent.putExtra("title",(userModel.name==null ? "新增":userModel.name)+ "-" + ((userModel.roleArray!=null && userModel.roleArray.contains("11")) ? "管理员" : "开单员"));
				startActivityForResult(intent, 1000);
			}
		});
		switch_enble.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
			@Override
			public void open(SlideSwitch slideSwitch) {
				userModel.enabled = true;
			}

			@Override
			public void close(SlideSwitch slideSwitch) {
				userModel.enabled = false;
			}
		});
		TextView textView = (TextView) findViewById(R.id.right_title_text_view);
		textView.setText("保存");
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUser();
			}
		});

		nameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Warns only when the length is exactly 10; the watcher never changes the text.
				if (s.toString().length()==10) {
					ToastUtil.show(mBaseContext,"用户名称最大长度为10位");
				}
			}
		});

	}
	
	private void initData(){
		if (userModel==null) {
			initTitleLayout("新建员工");
			// New users start as role "13" (the normal radio) and enabled, and the permission row
			// stays hidden; u_id is not set here.
			userModel=new UserModel();
			userModel.roleArray = new ArrayList<>();
			userModel.roleArray.add("13");
			userModel.enabled=true;
			rg_role.check(R.id.rb_normal);
			findViewById(R.id.ll_account).setVisibility(View.GONE);
		} else {
			// Existing users get the "******" hint, so an empty password field means no new
			// password was typed.
			findViewById(R.id.ll_enable).setVisibility(View.GONE);
			edPwd.setHint("******");
			nameText.setText(userModel.name);
			mobileText.setText(userModel.mobile);
			if (userModel.roleArray != null && userModel.roleArray.contains("11")) { //允许开单员多角色
				rg_role.check(R.id.rb_admin);
			} else {
				rg_role.check(R.id.rb_normal);
			}
			switch_enble.setState(userModel.enabled);
			initTitleLayout(userModel.name);
			// The cost-price state is fetched only for existing users; for a new user the switch
			// keeps its layout state.
			getAllowViewCostPrice(userModel.u_id);
			findViewById(R.id.iv_account_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JhtDialog.showConfirm(UserDetialActivity.this, "删除后不可恢复，确认删除账号？",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									removeUser();
								}
							});
				}
			});
		}
		// The listener is attached after the first check() calls, so setting up the radio does not
		// rewrite roleArray.
		rg_role.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (userModel.roleArray == null) {
					userModel.roleArray = new ArrayList<>();
				}
				// The chosen role goes first, the other one is removed and any extra roles are
				// kept, e.g. ["13","5"] with admin becomes ["11","5"].
				if(checkedId==R.id.rb_admin){
					userModel.roleArray.remove("13");
					ArrayList<String> newroleArray = new ArrayList<>();
					newroleArray.add("11");
					newroleArray.addAll(userModel.roleArray);
					// Refills the existing list instead of assigning a new one, so the model keeps
					// the same list instance.
					userModel.roleArray.clear();
					userModel.roleArray.addAll(newroleArray);
				}else if (checkedId==R.id.rb_normal) {
					userModel.roleArray.remove("11");
					ArrayList<String> newroleArray = new ArrayList<>();
					newroleArray.add("13");
					newroleArray.addAll(userModel.roleArray);
					userModel.roleArray.clear();
					userModel.roleArray.addAll(newroleArray);
				}
			}
		});
	}

	private boolean bindData(){
		userModel.name = nameText.getText().toString();
		userModel.mobile =  mobileText.getText().toString();
		// A u_id of "0" marks an account being created; only then is the login id taken from the
		// mobile number.
		if (userModel.u_id.equalsIgnoreCase("0")) {
			userModel.login_id = mobileText.getText().toString();
		}
		// Checks run in order (name, mobile, then the password only if one was typed); the first
		// failure shows a toast and stops the save.
		if (StringUtil.isEmpty(userModel.name)) {
			showToast("请输入用户名称");
			return false;
		}
		if (!StringUtil.isMobile(userModel.mobile)) {
			showToast("请输入正确的手机号");
			return false;
		}

		if (!StringUtil.isEmpty(edPwd.getText().toString())) {
			String result = PasswordUtil.volidatePwd(edPwd.getText().toString());
			// volidatePwd returns "OK" for a valid password, or otherwise a message that is shown
			// as-is.
			if (!TextUtils.equals("OK", result)) {
				showToast(result);
				return false;
			}
		}
		if (userModel.roleArray==null || userModel.roleArray.isEmpty()) {
			userModel.roleArray = new ArrayList<String>();
		}
		userModel.roles = "";
		// srcroles keeps the list's toString form, e.g. "[11, 5]", while the loop below builds
		// roles as "11,5".
		userModel.srcroles = userModel.roleArray.toString();
		// An empty field is still copied into the model as an empty password.
		userModel.password = edPwd.getText().toString();

		for (String strRole : userModel.roleArray) {
			userModel.roles += strRole + ",";
		}

		// Drops the trailing comma; an empty role list leaves roles as "".
		if (userModel.roles.endsWith(",")) {
			userModel.roles = userModel.roles.substring(0, userModel.roles.length() - 1);
		}
		userModel.isAllow = switch_enble_cost_price.getState() + "";

		return true;
	}


	private void updateUser(){
		// Test accounts are stopped before any checking or network call.
		if (mSp.getJustSettingBoolean("isTestLogin",false)) {
			showToast("体验账号不能操作该功能");
			return;
		}
		if (!bindData())
			return;
		List<Object>args=new ArrayList<>();
		args.add(userModel.u_id);
		// Sets "2" only when isSupperVersion is false; otherwise the model's existing value is
		// sent.
		if(!VersionManager.isSupperVersion()){
			userModel.appVersionCode= "2";
		}
		// Arguments go in the order u_id, then the model as JSON.
		args.add(JSONObject.toJSONString(userModel));

		DialogJst.startLoading(UserDetialActivity.this);
		NetHelper.post("/jht/webapi/user.aspx", "SaveUser", args, new RequestCallBack() {
			@Override
			public void onSuccess(Object ret, String responseURI) {
				DialogJst.stopLoading();
				// u_id "0" means the account was just created, so the message says so.
				if (userModel.u_id.equals("0"))
					showToast("新建成功");
				else
					showToast("修改成功");
				//修改的是自己时直接更新
				if (userModel.u_id.equalsIgnoreCase(mSp.getUserID())) {
					BillingDataManager.getInstance().showCostPrice = switch_enble_cost_price.getState();
				}
				// Reports success to the screen that started this one before closing.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int httpStatusCode, String error) {
				DialogJst.stopLoading();
				JhtDialog.showError(UserDetialActivity.this, error);
			}
		});
	}
	
	
	/**
	 * Only reachable from the delete confirm shown for existing users, so u_id comes from the
	 * received model.
	 */
	private void removeUser(){
		List<Object>args=new ArrayList<>();
		args.add(userModel.u_id);

		NetHelper.getInstance().post("/jht/webapi/user.aspx#isAllowReturnValue=true", "RemoveScUser", args, new RequestCallBack() {
			@Override
			public void onSuccess(Object ret, String responseURI) {
				showToast("删除成功");
				setResult(RESULT_OK);
				finish();
			}
			@Override
			public void onFailure(int httpStatusCode, String error) {
				JhtDialog.showError(UserDetialActivity.this, error);
			}
		});
		
	}
	

	/**
	 * Only calls super; the result from request 1000 is not read here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示成本价
	 * @param id
	 */
	private void getAllowViewCostPrice(final String id){
		List<Object>args=new ArrayList<>();

		DialogJst.startLoading(this);
		// The request carries no arguments; id is used only afterwards to decide whether the
		// logged-in user's flag is updated.
		NetHelper.post("/jht/webapi/item.aspx", "GetShowCostPrice", args, new RequestCallBack() {
			@Override
			public void onSuccess(Object ret, String responseURI) {
				DialogJst.stopLoading();
				if(ret!=null){
					// Any case of "true" turns the switch on and any other string turns it off,
					// while a null reply or a failure turns it on.
					if(((String) ret).equalsIgnoreCase("true")){
						switch_enble_cost_price.setState(true, false);
					}else{
						switch_enble_cost_price.setState(false, false);
					}
				}else{
					//默认可以看成本价
					switch_enble_cost_price.setState(true, false);
				}
				if(id.equalsIgnoreCase(mSp.getUserID())){
					BillingDataManager.getInstance().showCostPrice=switch_enble_cost_price.getState();
				}
			}
			@Override
			public void onFailure(int httpStatusCode, String error) {
				DialogJst.stopLoading();
				JhtDialog.showError(UserDetialActivity.this, error);
				switch_enble_cost_price.setState(true, false);
			}
		});
	}
	
	
	
	/**
	 * 设置成本价
	 * @param id
	 * @param isAllow
	 */
	private void setAllowViewCostPrice(final String id,final boolean isAllow){
		//{"id":"","isAllow":true}
		List<Object>args=new ArrayList<>();
		// Sends one string such as {"id":"12","isAllow":true}.
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("isAllow", isAllow);
		args.add(jsonObject.toJSONString());

		DialogJst.startLoading(this);
		NetHelper.post("/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "SetAllowViewCostPrice", args, new RequestCallBack() {
			@Override
			public void onSuccess(Object ret, String responseURI) {
				DialogJst.stopLoading();
				showToast("设置成功");
				if(id.equalsIgnoreCase(mSp.getUserID())){
					BillingDataManager.getInstance().showCostPrice=switch_enble_cost_price.getState();
					OrderType orderType = BillingDataManager.getInstance().orderType;
					if(orderType == OrderType.PURCHASE_ORDER){
					}
				}
			}
			@Override
			public void onFailure(int httpStatusCode, String error) {
				DialogJst.stopLoading();
				JhtDialog.showError(UserDetialActivity.this, error);
				// On failure the switch flips to the opposite of its current state, undoing the
				// toggle this call was meant to save.
				switch_enble_cost_price.setState(!switch_enble_cost_price.getState(), false);
			}
		});
	}
	
}
