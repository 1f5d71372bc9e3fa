/*
 * Lets the user view and edit the rule used to build product codes, made of a prefix, a
 * serial-number part and a separator picked from a popup menu. onCreate builds the views and then
 * loads the saved rule with "GetSkuidRule", filling both text fields and turning the stored
 * separator character into its Chinese label. The commit button turns the label back into a
 * character ("无" to empty, "横杠" to "-", "下划线" to "_"), sends all three values as one JSON string
 * with "SaveSkuidRule", and closes the screen on success. The popup labels and the two mappings
 * must use the same three strings.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.sku.SkuRoleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品id规则设置界面
 */
public class SkuRoleSettingActivity extends BaseActivity{
	
	/**
	 * Holds the separator as its display label, not as the character; skuIdRule reads this text
	 * back and converts it.
	 */
	private TextView spliteText;
	
	private EditText waterNoEdit;
	
	private EditText frontEdit;
	
	private View spliteLayout;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sku_role_setting);
		initTitleLayout("商品编码规则设置");
		initView();
		// Must come after initView, because the load callback writes into the views that initView
		// looks up.
		loadSkuIdRule();
	}
	
	private void initView(){
		frontEdit=(EditText) findViewById(R.id.ed_front);
		waterNoEdit=(EditText) findViewById(R.id.ed_flow_water);
		spliteText=(TextView) findViewById(R.id.tv_splite);
		spliteLayout=findViewById(R.id.layout_splite);
		spliteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking one of the three labels only changes the label text; nothing is sent
				// until the commit button is pressed.
				RightSelectWindow menu = new RightSelectWindow(SkuRoleSettingActivity.this, null,
						new RightSelectWindow.OnItemClickListener() {
							@Override
							public void onItemClick(String name) {
								spliteText.setText(name);
							}
						}, null, "无","横杠","下划线");
				menu.show(spliteLayout);
			}
		});
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skuIdRule();
			}
		});
	}
	
	/**
	 * 加载商品id规则设置
	 */
	private void loadSkuIdRule(){
		NetHelper.getInstance().post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetSkuidRule", new RequestCallBack() {
			@Override
			public void onSuccess(Object ret, String responseURI) {
				if (ret==null) {
					return ;
				}
				// The reply is parsed as a JSON string of the rule; if the reply or the parsed
				// model is null, the fields keep their layout contents.
				SkuRoleModel skuRoleModel=JSON.parseObject((String)ret, SkuRoleModel.class);
				if (skuRoleModel==null) {
					return ;
				}
				frontEdit.setText(skuRoleModel.prefix);
				waterNoEdit.setText(skuRoleModel.serial_number);
				String splite="";
				// Only "-" and "_" get a label; any other separator, including an empty one,
				// leaves the label blank, and skuIdRule then sends an empty separator.
				if (!StringUtil.isEmpty(skuRoleModel.separator)||!StringUtil.isEmpty(skuRoleModel.prefix)||!StringUtil.isEmpty(skuRoleModel.serial_number)) {
					if ("-".equalsIgnoreCase(skuRoleModel.separator)) {
						splite="横杠";
					}else if ("_".equalsIgnoreCase(skuRoleModel.separator)) {
						splite="下划线"; 
					}
				}
				spliteText.setText(splite);
			}

			@Override
			public void onFailure(int httpStatusCode, String error) {
				JhtDialog.showError(SkuRoleSettingActivity.this, error);
			}
		});
	}
	
	
	private void skuIdRule(){
		List<Object>args=new ArrayList<>();
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("prefix", frontEdit.getText().toString());
		jsonObject.put("serial_number", waterNoEdit.getText().toString());
		String splite=spliteText.getText().toString();
		// Turns the label back into the stored character, e.g. "横杠" becomes "-"; a blank label
		// that was never picked also ends up as an empty separator.
		splite=splite.replace("无", "");
		splite=splite.replace("横杠", "-");
		splite=splite.replace("下划线", "_");
		jsonObject.put("separator", splite);
		// The whole rule goes as a single string argument, e.g.
		// {"prefix":"SP","serial_number":"0001","separator":"-"}.
		args.add(jsonObject.toJSONString());
		NetHelper.getInstance().post("/jht/webapi/item.aspx#isAllowReturnValue=true", "SaveSkuidRule", args, new RequestCallBack() {
			@Override
			public void onSuccess(Object ret, String responseURI) {
				showToast("保存成功");
				// The screen closes only after a successful save; on failure the edits stay on
				// screen for another try.
				finish();
			}
			@Override
			public void onFailure(int httpStatusCode, String error) {
				JhtDialog.showError(SkuRoleSettingActivity.this, error);
			}
		});
	}
	
}
