/*
 * Static helpers for an Android activity: one shared loading spinner, error and info messages, and
 * simple confirmation dialogs. The spinner is kept in the static prosDialog. startLoading replaces
 * any spinner already there, and stopLoading or the dialog's own dismissal clears it, so at most
 * one is tracked at a time. Error calls go through getError, which builds a new ErrorInfoUtil on
 * each call and remembers it in lastError for dismissError. The confirmation methods return at
 * once. The user's choice arrives later as an empty Message sent to the given Handler, or through
 * the given click listeners.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.utils.ActivityUtil;

import java.lang.ref.WeakReference;

public class DialogJst {

	/**
	 * The loading dialog currently tracked by startLoading and stopLoading, or null when none is
	 * tracked. It is static, so one spinner is shared by every activity that uses these helpers.
	 */
	private static Dialog prosDialog;
	
	/**
	 * A public listener that nulls prosDialog whenever the dialog it is attached to closes, with
	 * no check of which dialog that is. The listener that startLoading installs compares
	 * identities first.
	 */
	public static DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			prosDialog = null;
		}
	};
	
	/**
	 * The ErrorInfoUtil of the last showError, kept so dismissError can close what it showed. It
	 * holds its Activity until the next showError replaces it.
	 */
	private static ErrorInfoUtil lastError;

	/**
	 * Builds a fresh ErrorInfoUtil on every call, so per-instance state such as the last toast or
	 * builder is never shared between messages; only dismissError reaches the last one.
	 */
	private static ErrorInfoUtil getError(Activity context) {
		// SoundUtil is a singleton, and it is given the Application rather than the Activity on
		// every call before the new ErrorInfoUtil receives it.
		SoundUtil soundUtil = SoundUtil.getInstance();
		soundUtil.init(context.getApplication());
		return lastError = new ErrorInfoUtil(context, soundUtil);
	}
	
	/**
	 * Through ErrorInfoUtil.showError(Object), this shows a LEVEL_WARN dialog, or the fallback
	 * text when messageInfo is null.
	 */
	public static void showError(Activity context, Object messageInfo) {
		getError(context).showError(messageInfo);
	}

	public static void showError(Activity context, Object messageInfo, int messageInfoLevel) {
		getError(context).showError(messageInfo, messageInfoLevel);
	}
	
	public static void dismissError(Activity context) {
		// Reaches only the ErrorInfoUtil from the most recent showError. Toasts or dialogs opened
		// by earlier calls stay up, and the context argument is not consulted.
		if (lastError != null) {
			lastError.dismissToast();
		}
	}

	public static void showError(Activity context, Object messageInfo, int messageInfoLevel, EditText mEditText) {
		getError(context).showError(messageInfo, messageInfoLevel, mEditText);
	}

	public static void showError(Activity context, Object messageInfo, int messageInfoLevel, Handler mHandler) {

		getError(context).showError(messageInfo, messageInfoLevel, mHandler);
	}
	
	public static void sendShowMessage(Activity context, String msg, final Handler exHandle) {
		// Dialogs are not shown for a finishing activity, because adding a window to one can fail.
		// The caller gets no callback in that case.
		if (context.isFinishing()){
			return;
		}
		try {
			// The builder's default leaves the dialog cancelable, so the back key closes it
			// without sending anything to exHandle.
			new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (exHandle != null) {
								// The Message carries no what, arg or obj, so the receiving
								// Handler can only tell that the button was pressed.
								exHandle.sendMessage(new Message());
							}
						}
					}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认消息，可自定义回调函数
	 * 
	 * @param context
	 * @param msg
	 * @param exHandle
	 */
	public static void sendConfrimMessage(Activity context, String msg, final Handler exHandle) {
		if (context.isFinishing()){
			return;
		}
		try {
			new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes the dialog, and exHandle receives nothing.
							dialog.dismiss();
						}
					})
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (exHandle != null) {
								exHandle.sendMessage(new Message());
							}
						}
					}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 专门方法捡播种系统使用 窗口
	 * 
	 * @param context
	 * @param msg
	 * @param exHandle
	 */
	public static void sendConfrimPickSeedMessage(Activity context, String msg, final Handler exHandle) {
		if (context.isFinishing()){
			return;
		}
		try {
			// Same flow as the single-handler sendConfrimMessage. Only the negative button's label
			// differs.
			new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
					.setNegativeButton("取消重拣", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (exHandle != null) {
								exHandle.sendMessage(new Message());
							}
						}
					}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendConfrimMessage(Activity context, String msg, final Handler commitHandle,
			final Handler cancelHandle) {
		if (context.isFinishing()) {
			return;
		}
		try {
			new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Unlike the single-handler version, cancel also notifies cancelHandle
							// after the dialog is closed. A back-key cancel still notifies neither
							// handler.
							dialog.dismiss();
							if (cancelHandle != null) {
								cancelHandle.sendMessage(new Message());
							}
						}
					}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (commitHandle != null) {
								commitHandle.sendMessage(new Message());
							}
						}
					}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendConfrimOpenMessage(Activity context, String msg, final Handler yesHandle,
			final Handler noHandle) {
		if (context.isFinishing()) {
			return;
		}
		try {
			// The positive button messages yesHandle and the negative messages noHandle. Either
			// handler may be null, and that button then only closes the dialog.
			new AlertDialog.Builder(context).setTitle("选择确认").setMessage(msg).setPositiveButton("开启", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (yesHandle != null) {
						yesHandle.sendMessage(new Message());
					}
				}
			}).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (noHandle != null) {
						noHandle.sendMessage(new Message());
					}
				}
			}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendConfrimOpenMessageWithAction(Activity context, String msg, DialogInterface.OnClickListener yesHandle,
			DialogInterface.OnClickListener noHandle) {
		if (context.isFinishing()) {
			return;
		}
		try {
			// The listeners are passed straight to the builder. A null listener leaves its button
			// just closing the dialog.
			new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setNegativeButton("取消",noHandle).setPositiveButton("确认", yesHandle).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendConfrimOpenMessage(Activity context, String msg, final Handler yesHandle,
			final Handler noHandle, String strOk, String strCancel) {
		if (context.isFinishing()) {
			return;
		}
		try {
			// Same as the fixed-label sendConfrimOpenMessage, but the caller supplies the button
			// texts.
			new AlertDialog.Builder(context).setTitle("选择确认").setMessage(msg)
					.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (yesHandle != null) {
								yesHandle.sendMessage(new Message());
							}
						}
					})
					.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (noHandle != null) {
								noHandle.sendMessage(new Message());
							}
						}
					}).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到加载视图
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {

		// Builds but does not show the spinner dialog. The image animation starts at once, so it
		// is already running when the dialog appears. Callers other than startLoading get a dialog
		// that the back key cannot close.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog_new, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		Animation hyper = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyper);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	/**
	 * 创建自定义对话框
	 * 
	 * @param activity
	 */

	public static void startLoading(Activity activity) {
		// A dead activity leaves any existing spinner and prosDialog untouched.
		if (!ActivityUtil.validateActivityAlive(activity))
			return;
		try {
			// Closing the previous spinner first keeps one on screen at most, even when
			// startLoading is called twice without stopLoading.
			if (prosDialog != null) {
				prosDialog.dismiss();
				prosDialog = null;
			}

			// The weak reference is read right away, so mContext is the same activity that was
			// passed in.
			WeakReference<Activity> mWeakReference = new WeakReference<Activity>(
					activity);
			Activity mContext = mWeakReference.get();
			prosDialog = createLoadingDialog(mContext);
			prosDialog.setCanceledOnTouchOutside(false);
			// Overrides the non-cancelable setting from createLoadingDialog, so the back key can
			// close this spinner. The listener below then clears the field.
			prosDialog.setCancelable(true);
			prosDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissal callbacks can arrive after the field already holds a newer
					// spinner, for example when startLoading replaced this one. The identity check
					// stops an old dialog from clearing the new one.
					if (prosDialog == dialog) {
						prosDialog = null;
					}
				}
			});
			prosDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止加载进度
	 */
	public static void stopLoading() {
		// Calling this with no spinner does nothing. A tracked dialog that is not showing is left
		// in the field until startLoading replaces it.
		try {
			// A dialog closed otherwise, e.g. with the back key, clears this field when it is
			// dismissed.
			if (prosDialog != null && prosDialog.isShowing()) {
				prosDialog.dismiss();
				prosDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 总是以长时间显示，duration 未使用
	 * @param activity
	 * @param message
	 * @param duration
	 */
	public  static void showToast(Activity activity,String message,int duration){
		// Unlike the dialog helpers, this makes no isFinishing check before showing.
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
