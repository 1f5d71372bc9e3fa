/*
 * Shows one user-facing message for an activity, and the level decides the form. INFO, WARN,
 * ERROR, FATAL and any unknown level get a modal dialog with its own title, icon and sound. TOAST
 * gets a centred short toast, and REG_PHONE gets a custom layout with two buttons. An instance
 * keeps its last toast, builder and level dialog, so dismissToast can close what that same
 * instance showed. Exceptions passed as the message have their text shown and are also logged.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.lang.ref.WeakReference;

public class ErrorInfoUtil {

	/**
	 * Values for messageInfoLevel. The three showError overloads map them through the switch
	 * statements below.
	 */
	public static final int LEVEL_INFO = 0;
	public static final int LEVEL_TOAST = 1;
	public static final int LEVEL_WARN = 2;
	public static final int LEVEL_ERROR = 3;
	public static final int LEVEL_FATAL = 4;
	public static final int REG_PHONE = 5;

	/**
	 * Rebuilt for each level dialog, and nulled by the OK button and by dismissToast.
	 */
	private AlertDialog.Builder adb;
	private Activity mContext;
	private SoundUtil mSoundUtil;
	private Toast toast = null;
	/**
	 * Only the latest level dialog is kept here. The dialog opened by show_reg is not stored, so
	 * dismissToast cannot close it.
	 */
	private AlertDialog mDialog = null;
	private LayoutInflater inflater;
	private WeakReference<Activity> mWeakReference;


	/**
	 * mContext is held strongly from here on. The inflater comes from the activity, so inflated
	 * views use its theme.
	 */
	public ErrorInfoUtil(Activity context, SoundUtil mSoundUtil) {
		mWeakReference = new WeakReference<Activity>(context);
		mContext = mWeakReference.get();
		this.mSoundUtil = mSoundUtil;
		inflater = mContext.getLayoutInflater();
	}

	/**
	 * A single-argument call is treated as a warning.
	 */
	public void showError(Object messageInfo) {
		showError(messageInfo, LEVEL_WARN);
	}

	public void showError(Object messageInfo, int messageInfoLevel) {
		// The default case is grouped with the dialog levels. An unknown level such as 7 therefore
		// reaches showLevelDialog and, not being INFO, WARN or ERROR, gets the FATAL title and
		// icon.
		switch (messageInfoLevel) {
		case LEVEL_INFO:
		case LEVEL_WARN:
		case LEVEL_ERROR:
		case LEVEL_FATAL:
		default:
			// Any message whose class name contains "ception" is treated as an Exception. Its
			// stack trace is printed here as well as being logged in showLevelDialog.
			if (messageInfo!=null && messageInfo.getClass().getName().indexOf("ception") >= 0) {
				((Exception) messageInfo).printStackTrace();
			}

			showLevelDialog(messageInfo, messageInfoLevel, null, null);
			break;
		case LEVEL_TOAST:
			showToast(messageInfo);
			break;
		case REG_PHONE:
			show_reg(messageInfo, null);
			break;
		}
	}

	/**
	 * This overload and the Handler one have no REG_PHONE case, so level 5 falls to default and
	 * shows a FATAL-style dialog.
	 */
	public void showError(Object messageInfo, int messageInfoLevel, EditText mEditText) {
		switch (messageInfoLevel) {
		case LEVEL_INFO:
		case LEVEL_WARN:
		case LEVEL_ERROR:
		case LEVEL_FATAL:
		default:
			showLevelDialog(messageInfo, messageInfoLevel, mEditText, null);
			break;
		case LEVEL_TOAST:
			showToast(messageInfo);
			break;
		}
	}

	public void showError(Object messageInfo, int messageInfoLevel, Handler mHandler) {
		switch (messageInfoLevel) {
		case LEVEL_INFO:
		case LEVEL_WARN:
		case LEVEL_ERROR:
		case LEVEL_FATAL:
		default:
			showLevelDialog(messageInfo, messageInfoLevel, null, mHandler);
			break;
		case LEVEL_TOAST:
			showToast(messageInfo);
			break;
		}
	}

	/**
	 * Builds the level dialog from the custom layout. The message text comes from messageInfo, and
	 * the level chooses the sound, title and icon. On OK, an EditText wins over a Handler when
	 * both are given.
	 */
	private void showLevelDialog(Object messageInfo, int messageInfoLevel, final EditText mEditText,
			final Handler mHandler) {

		try {
			
			adb = new AlertDialog.Builder(mContext);
			View customView = inflater.inflate(R.layout.customer_dialog, null);
			TextView tv = (TextView) customView.findViewById(R.id.dialog_mesage_txt);
			ImageView icon = (ImageView) customView.findViewById(R.id.dialog_icon_img);
			// A null message skips both the class-name check and toString, and shows the fixed
			// fallback text.
			String className = messageInfo == null ? "" : messageInfo.getClass().getName();
			if (messageInfo == null) {
				tv.setText("系统错误");
			} else if (className.indexOf("ception") >= 0) {
				tv.setText(((Exception) messageInfo).getMessage());

				// Exception messages are sent to the crash log and MyLog, in addition to being
				// shown through getMessage.
				Exception exception = (Exception) messageInfo;
				AsyncLogUtil.crash(exception);
				MyLog.e("Exception", exception);
			} else {
				tv.setText(messageInfo.toString());
			}

			// Sounds follow the level: INFO plays playEnd, WARN plays playTip, and ERROR, FATAL
			// and any other level play playAir.
			if (messageInfoLevel == LEVEL_INFO) {
				mSoundUtil.playEnd();
				adb.setTitle("操作提示");
				icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_succes));
			} else if (messageInfoLevel == LEVEL_WARN) {
				mSoundUtil.playTip();
				adb.setTitle("温馨提示");
				icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_info));
			} else {
				mSoundUtil.playAir();
				// Within the playAir group, only LEVEL_ERROR gets the error title and careful
				// icon. Everything else gets the fatal pair.
				if (messageInfoLevel == LEVEL_ERROR) {
					adb.setTitle("错误");
					icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_careful));
				} else {
					adb.setTitle("严重错误");
					icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_danger));
				}
			}
			adb.setView(customView);
			// The negative slot holds the only button. Tapping it closes the dialog, clears the
			// builder and then runs the follow-up.
			adb.setNegativeButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					adb = null;
					// Focus returns to the field and the method returns, so a Handler given at the
					// same time would get no message.
					if (mEditText != null) {
						mEditText.requestFocus();
						return;
					}
					if (mHandler != null) {
						mHandler.sendMessage(new Message());
					}
				}
			});
			// The dialog is not cancelable, so back and outside taps do nothing. The OK button is
			// the only way out apart from dismissToast.
			adb.setCancelable(false);
			// mDialog is assigned only after show succeeds. If anything above throws, the
			// exception is printed and the previous mDialog stays.
			mDialog = adb.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void show_reg(Object messageInfo, final Handler mHandler) {
		try {
			// The dialog is shown before setContentView on its window, so the custom layout
			// replaces the content that AlertDialog sets up when shown.
			final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alert_dialog_reg);
			((TextView) window.findViewById(R.id.tv_message_1)).setText(messageInfo.toString());

			((Button) window.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			((Button) window.findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			// AlertDialog windows are not focusable for input by default. Clearing these flags and
			// asking for a visible soft input lets the keyboard come up for the custom layout.
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels this instance's previous toast first. Toasts from other ErrorInfoUtil instances are
	 * not affected.
	 */
	public void showToast(Object messageInfo) {
		if (toast != null) {
			toast.cancel();
		}
		mSoundUtil.playTip();
		// The text comes from messageInfo.toString(), so a null message makes this throw, and
		// nothing here catches it.
		toast = Toast.makeText(mContext, messageInfo.toString(), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}

	/**
	 * Closes whatever this instance still has open: its last toast and its last level dialog if
	 * showing. The builder is cleared as well.
	 */
	public void dismissToast() {
		if (toast != null) {
			toast.cancel();
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		adb = null;
	}
}
