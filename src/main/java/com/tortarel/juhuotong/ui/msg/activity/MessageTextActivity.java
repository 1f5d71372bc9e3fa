/*
 * Shows one message's text and send time, read from the "txt" and "time" Intent extras, under a
 * fixed title, and closes with a slide animation.
 */
package com.tortarel.juhuotong.ui.msg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.juhuotong.R;

/**
 * 查看消息内容的界面
 *
 */
public class MessageTextActivity extends BaseActivity {

	private View						backBtn;
	private TextView					titleTxt, infoText, timeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		// Adds itself to the activities tracked by ActivityManagerTool.
		ActivityManagerTool.getActivityManager().add(this);
		initComponse();
		// Must run after initComponse, because initValue writes into the views found there.
		initValue();
	}

	private void initComponse() {
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		infoText = (TextView) findViewById(R.id.message_info_text);
		timeText = (TextView) findViewById(R.id.msessage_time_text);

		backBtn.setOnClickListener(btnClick);

	}

	private void initValue() {
		titleTxt.setText("消息详情");
		initTitleLayout("消息详情");	//设置标题栏
		
		Bundle bundle = getIntent().getExtras();
		infoText.setText(bundle.getString("txt"));
		timeText.setText("发送时间：[" + bundle.getString("time") + "]");

	}

	View.OnClickListener	btnClick	= new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (v == backBtn) {
											MessageTextActivity.this.finish();
											// Called right after finish so closing uses the left
											// and right slide animations instead of the default
											// transition.
											MessageTextActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
										}	
									}
								};


}
