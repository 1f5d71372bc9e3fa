/*
 * Lets the user trim a money amount at a chosen digit in a bottom popup and hands the trimmed
 * amount to a listener. The static CacalMoney applies the last saved trim without any UI. show
 * opens the popup and calls bindView, which splits the absolute amount into mHigh and seven digit
 * boxes and restores the saved settings. Ticking a box or picking a mode calls changeValue, which
 * rebuilds mMoney and redraws the boxes. Commit passes mMoney to the listener and writes the
 * auto-cut switch, cut index and mode to JustSP, where bindView and CacalMoney read them back.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

public class MoneyPopu implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * The seven digits of the absolute amount, five whole digits then two cent digits, each from 0
	 * to 9.
	 */
	private int[] mMoneyList;
	/**
	 * How many leading digits are kept, from 0 to 7; the digit at this index and every digit after
	 * it are cut, and 7 cuts nothing.
	 */
	private int mCutIndex;
	// Whole hundred-thousands above the seven boxes; they are always kept as they are.
	private int mHigh;
	private EasyPopup mEasyPopup;
	private ImageView btnEdit, btnReflash;
	private MButton btnCancel, btnCommit;
	private CheckBox cb_num0, cb_num1, cb_num2, cb_num3, cb_num4, cb_num5, cb_num6, cb_num_fu;
	/**
	 * mMoney is the trimmed, signed amount that is shown and committed; mSrcMoney is the amount
	 * given to show, used by refresh and for the sign.
	 */
	private double mMoney, mSrcMoney;
	private BaseActivity activity;
	private OnMoneyEditCommitListener listener;
	private LinearLayout ll_money_type;
	private TextView tv_title;
	/**
	 * Keys in the JustSP settings; the index and mode are stored as strings and read back with
	 * Integer.parseInt.
	 */
	public static String CUT_TYPE = "cut_type";
	public static String AUTO_CUT = "auto_cut"; // 自动抹零

	public static String CUT_INDEX = "cut_index";
	private TextView tv_money;
	private Switch swich_auto;
	private JustSP mSp;
	/**
	 * Indexes mItems: 0 drops the cut digits, 1 adds one unit at the cut place when any cut digit
	 * is nonzero, and 2 adds one when the first cut digit is 5 or more.
	 */
	private int mCutType = 0;
	/**
	 * The order must match the mode numbers that changeValue and CacalMoney test.
	 */
	private String[] mItems = { "抹零", "向上取整", "四舍五入" };

	public MoneyPopu(BaseActivity activity) {
		this.mMoneyList = new int[7];
		// An index of 7 keeps every digit until bindView loads the saved index.
		this.mCutIndex = 7;
		this.activity = activity;
		init();
	}

	private void init() {
		mSp = new JustSP(activity);
		mEasyPopup = EasyPopup.create().setDimColor(Color.BLACK).setDimValue(0.4f).setBackgroundDimEnable(true)
				.setWidth(LayoutParams.MATCH_PARENT).setAnimationStyle(R.style.anim_bottom_enter_exit)// 设置进出动画
				.setContentView(activity, R.layout.popu_money_dialog).apply();
		// initView looks views up in the content view set above, so the popup must be built first.
		initView();
	}

	/**
	 * The listener is replaced on every call, and each show resets the amount, so cuts made in an
	 * earlier showing are not kept.
	 */
	public void show(double money, OnMoneyEditCommitListener listener) {
		mEasyPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		this.listener = listener;
		bindView(money);
	}

	private void initView() {
		btnEdit = mEasyPopup.findViewById(R.id.btn_edit);
		btnReflash = mEasyPopup.findViewById(R.id.btn_reflash);
		cb_num_fu = mEasyPopup.findViewById(R.id.cb_num_fu);
		cb_num0 = mEasyPopup.findViewById(R.id.cb_num0);
		cb_num1 = mEasyPopup.findViewById(R.id.cb_num1);
		cb_num2 = mEasyPopup.findViewById(R.id.cb_num2);
		cb_num3 = mEasyPopup.findViewById(R.id.cb_num3);
		cb_num4 = mEasyPopup.findViewById(R.id.cb_num4);
		cb_num5 = mEasyPopup.findViewById(R.id.cb_num5);
		cb_num6 = mEasyPopup.findViewById(R.id.cb_num6);
		btnCancel = mEasyPopup.findViewById(R.id.btn_cancel);
		btnCommit = mEasyPopup.findViewById(R.id.btn_sure);
		ll_money_type = mEasyPopup.findViewById(R.id.ll_money_type);
		tv_title = mEasyPopup.findViewById(R.id.tv_title);
		tv_money = mEasyPopup.findViewById(R.id.tv_money);
		swich_auto = mEasyPopup.findViewById(R.id.swich_auto);

		btnEdit.setOnClickListener(this);
		btnReflash.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		ll_money_type.setOnClickListener(this);

		cb_num0.setOnCheckedChangeListener(this);
		cb_num1.setOnCheckedChangeListener(this);
		cb_num2.setOnCheckedChangeListener(this);
		cb_num3.setOnCheckedChangeListener(this);
		cb_num4.setOnCheckedChangeListener(this);
		cb_num5.setOnCheckedChangeListener(this);
		cb_num6.setOnCheckedChangeListener(this);
	}

	/**
	 * Hides the settings area; the views exist after construction, so this can run before show.
	 */
	public void hideSetBtn() {
		mEasyPopup.findViewById(R.id.layout_set).setVisibility(View.GONE);
	}

	/**
	 * Resets both amounts and rebuilds the digit boxes. It restores the saved index and mode only
	 * when auto cut is on, otherwise it uses mode 0 at index 7, and then recomputes through
	 * changeValue.
	 */
	private void bindView(double money) {
		mMoney = money;
		mSrcMoney = money;
		double absMoney = Math.abs(money);
		// Lays the absolute amount out as seven digits: the last five whole digits plus two cent
		// digits, e.g. 123.45 -> "00123" + "45" -> "0012345". Whole digits above them go to mHigh,
		// e.g. 123456.78 -> mHigh 1 and "2345678".
		mHigh = (int) absMoney / 100000;
		// The int cast binds before the division in the line above, so the truncated whole part is
		// divided as an integer; substring(2, 4) takes the two digits after "0." in the formatted
		// fraction, e.g. 0.45 -> "0.45" -> "45".
		String str = String.format("%05d", (int) absMoney % 100000) + String.format("%.2f", absMoney - ((int) absMoney)).substring(2, 4);
		str = str.replace(".", "");
		char[] moneyList = str.toCharArray();
		// Only the sign box depends on the sign; the digits always come from the absolute value.
		if (money < 0) {
			cb_num_fu.setVisibility(View.VISIBLE);
		} else {
			cb_num_fu.setVisibility(View.GONE);
		}
		cb_num0.setText("" + moneyList[0]);
		cb_num1.setText("" + moneyList[1]);
		cb_num2.setText("" + moneyList[2]);
		cb_num3.setText("" + moneyList[3]);
		cb_num4.setText("" + moneyList[4]);
		cb_num5.setText("" + moneyList[5]);
		cb_num6.setText("" + moneyList[6]);
		for (int i = 0; i < 7; i++) {
			// Each character is a single digit, so each entry is 0 to 9.
			mMoneyList[i] = Integer.parseInt("" + moneyList[i]);
		}
		if (mSp.getJustSettingBoolean(AUTO_CUT, false)) {
			mCutIndex = Integer.parseInt(mSp.getJustSetting(CUT_INDEX, "7"));
			mCutType = Integer.parseInt(mSp.getJustSetting(CUT_TYPE, "0"));
			swich_auto.setChecked(mSp.getJustSettingBoolean(AUTO_CUT, false));
		} else {
			mCutType = 0;
			mCutIndex = 7;
			swich_auto.setChecked(false);
		}
		// On the first bindView this listener is attached after the switch state above is
		// restored, so restoring it then does not open the dialog.
		swich_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only turning the switch on asks for confirmation. The negative button writes
				// false to AUTO_CUT at once and unchecks the switch, while the positive button
				// just closes and leaves the save to commit.
				if (isChecked == true) {
					new AlertDialog.Builder(activity).setTitle("提示").setCancelable(false).setMessage("开启本次开关后，之后每笔单据都会自动应用本次抹零")
							.setPositiveButton("之后每笔自动抹零", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									mSp.addJustSettingBoolean(AUTO_CUT, false);
									swich_auto.setChecked(false);
									dialog.dismiss();
								}
							}).create().show();

				}
			}
		});

		// changeValue uses the index restored above.
		tv_title.setText(mItems[mCutType]);
		changeValue(mCutIndex);
	}

	public boolean isSkowing() {
		return mEasyPopup.isShowing();
	}

	/**
	 * Replaces this popup's own handler on btnEdit, which does nothing with that button.
	 */
	public void setOnSkuEditCommitListener(View.OnClickListener listener) {
		this.btnEdit.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		// Rebinding from the source amount drops the manual cut and reloads the saved settings.
		if (v == btnReflash) {
			bindView(mSrcMoney);
		} else if (v == btnEdit) {
			// 默认不做处理
		} else if (v == ll_money_type) {
			// No item is preselected; picking a mode keeps the current cut index and recomputes
			// with it.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setSingleChoiceItems(mItems, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCutType = which;
					tv_title.setText(mItems[which]);
					changeValue(mCutIndex);
					dialog.dismiss();

				}
			});
			builder.show();
		} else if (v == btnCommit) {
			// Settings are written after the callback each time commit is pressed. Index and mode
			// are saved even with the switch off, but they are read back only when AUTO_CUT is
			// true.
			if (listener != null) {
				listener.onCommit(mMoney);
			}
			mSp.addJustSettingBoolean(AUTO_CUT, swich_auto.isChecked());
			mSp.addJustSetting(CUT_INDEX, mCutIndex + "");
			mSp.addJustSetting(CUT_TYPE, mCutType + "");
			// 保存本次计算方式
			mEasyPopup.dismiss();

		} else if (v == btnCancel) {
			mEasyPopup.dismiss();
		}
	}

	public void dismiss() {
		mEasyPopup.dismiss();
	}

	/**
	 * Returns the amount unchanged when auto cut is off; otherwise it repeats bindView's digit
	 * split and changeValue's trimming with the saved index and mode. For 123.45 at index 5, the
	 * digits 0012345 keep 00123: mode 0 gives 123.0, mode 1 sees nonzero cut digits and gives
	 * 124.0, and mode 2 sees 4, below 5, and gives 123.0.
	 */
	public static double CacalMoney(Context context, double mMoney) {
		boolean on = true;
		double temp = mMoney;
		int[] mMoneyList;
		int mCutIndex;
		int mCutType = 0;
		mMoneyList = new int[7];
		mCutIndex = 7;
		JustSP mSp = new JustSP(context);
		if (mSp.getJustSettingBoolean(AUTO_CUT, false)) {
			mCutIndex = Integer.parseInt(mSp.getJustSetting(CUT_INDEX, "7"));
			mCutType = Integer.parseInt(mSp.getJustSetting(CUT_TYPE, "0"));
			on = true;
		} else {
			mCutIndex = 7;
			mCutType = 0;
			on = false;
		}
		if (on) {
			// Same seven-digit layout as bindView, built from the absolute value.
			double abs = Math.abs(temp);
			String str = null;
			str = String.format("%05d", (int) abs % 100000) + String.format("%.2f", abs - ((int) abs)).substring(2, 4);
			str = str.replace(".", "");
			char[] moneyList = str.toCharArray();
			for (int i = 0; i < 7; i++) {
				mMoneyList[i] = Integer.parseInt("" + moneyList[i]);
			}
			// Whole digits above the seven are kept in front.
			mMoney = (int) abs / 100000;
			if (mCutType == 0) {
				for (int i = 0; i < mCutIndex; i++) {
					mMoney = mMoney * 10 + mMoneyList[i];
				}
				for (int i = mCutIndex; i < 7; i++) {
					mMoney = mMoney * 10;
				}
			} else if (mCutType == 1) {
				for (int i = 0; i < mCutIndex; i++) {
					mMoney = mMoney * 10 + mMoneyList[i];
				}
				if (cutsNonzeroDigit(mMoneyList, mCutIndex)) {
					mMoney = mMoney + 1;
				}
				for (int i = mCutIndex; i < 7; i++) {
					mMoney = mMoney * 10;
				}
			} else if (mCutType == 2) {
				for (int i = 0; i < mCutIndex; i++) {
					mMoney = mMoney * 10 + mMoneyList[i];
				}
				// The index check keeps index 7, where nothing is cut, from reading past the
				// array.
				if (mCutIndex < 7 && mMoneyList[mCutIndex] >= 5) {
					mMoney = mMoney + 1;
				}
				for (int i = mCutIndex; i < 7; i++) {
					mMoney = mMoney * 10;
				}
			}
			// 负数金额保留符号
			double result = mMoney / 100;
			temp = temp < 0 ? -result : result;
		}

		return temp;
	}

	/**
	 * A change on box i, checked or unchecked, makes i the cut index, so the tapped digit and all
	 * digits after it are cut and the boxes are redrawn. The sign box has no listener.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == cb_num0) {
			changeValue(0);
		} else if (buttonView == cb_num1) {
			changeValue(1);
		} else if (buttonView == cb_num2) {
			changeValue(2);
		} else if (buttonView == cb_num3) {
			changeValue(3);
		} else if (buttonView == cb_num4) {
			changeValue(4);
		} else if (buttonView == cb_num5) {
			changeValue(5);
		} else if (buttonView == cb_num6) {
			changeValue(6);
		}
	}

	/**
	 * Builds the amount in cents from mHigh, the kept digits, an optional extra unit and a zero
	 * for each cut digit. With mHigh 1, digits 2345678 and index 5 in mode 0, this runs 1, 12, ...
	 * 123456, then two zeros give 12345600 cents, shown as 123456.0. The extra unit is added as a
	 * number, so a carry such as 199 to 200 comes out of the arithmetic.
	 */
	private void changeValue(int index) {
		// Listeners come off so that the setChecked calls in showValue do not re-enter
		// onCheckedChanged; they are put back at the end.
		cb_num0.setOnCheckedChangeListener(null);
		cb_num1.setOnCheckedChangeListener(null);
		cb_num2.setOnCheckedChangeListener(null);
		cb_num3.setOnCheckedChangeListener(null);
		cb_num4.setOnCheckedChangeListener(null);
		cb_num5.setOnCheckedChangeListener(null);
		cb_num6.setOnCheckedChangeListener(null);
		mCutIndex = index;
		mMoney = mHigh;
		if (mCutType == 0) {
			for (int i = 0; i < mCutIndex; i++) {
				mMoney = mMoney * 10 + mMoneyList[i];
			}
			for (int i = mCutIndex; i < 7; i++) {
				mMoney = mMoney * 10;
			}
		} else if (mCutType == 1) {
			for (int i = 0; i < mCutIndex; i++) {
				mMoney = mMoney * 10 + mMoneyList[i];
			}
			if (cutsNonzeroDigit(mMoneyList, mCutIndex)) {
				mMoney = mMoney + 1;
			}
			for (int i = mCutIndex; i < 7; i++) {
				mMoney = mMoney * 10;
			}
		} else if (mCutType == 2) {
			for (int i = 0; i < mCutIndex; i++) {
				mMoney = mMoney * 10 + mMoneyList[i];
			}
			if (mCutIndex < 7 && mMoneyList[mCutIndex] >= 5) {
				mMoney = mMoney + 1;
			}
			for (int i = mCutIndex; i < 7; i++) {
				mMoney = mMoney * 10;
			}

		}
		mMoney = mMoney / 100;
		// The sign comes from the source amount because the digits are unsigned.
		if (mSrcMoney < 0) {
			mMoney = mMoney * (-1);
		}
		// Shown the way Java prints a double, e.g. 124.0.
		tv_money.setText("" + mMoney);
		int i;
		// Leading zero digits are left unchecked. Checking starts at the first nonzero digit and
		// runs up to the cut index; later digits are unchecked. For "0012345" cut at 5, boxes 2 to
		// 4 are checked. If every digit is zero, i reaches 7 and the later loops do nothing. Below
		// a nonzero mHigh no digit is a leading zero.
		for (i = 0; mHigh == 0 && i < 7; i++) {
			if (mMoneyList[i] == 0) {
				showValue(i, false);
			} else if (mMoneyList[i] > 0) {
				break;
			}
		}
		for (; i < mCutIndex; i++) {
			showValue(i, true);
		}
		for (; i < 7; i++) {
			showValue(i, false);
		}
		cb_num0.setOnCheckedChangeListener(this);
		cb_num1.setOnCheckedChangeListener(this);
		cb_num2.setOnCheckedChangeListener(this);
		cb_num3.setOnCheckedChangeListener(this);
		cb_num4.setOnCheckedChangeListener(this);
		cb_num5.setOnCheckedChangeListener(this);
		cb_num6.setOnCheckedChangeListener(this);
	}

	/**
	 * Indexes outside 0 to 6 are ignored.
	 */
	private void showValue(int index, boolean isShow) {
		switch (index) {
		case 0:
			cb_num0.setChecked(isShow);
			break;
		case 1:
			cb_num1.setChecked(isShow);
			break;
		case 2:
			cb_num2.setChecked(isShow);
			break;
		case 3:
			cb_num3.setChecked(isShow);
			break;
		case 4:
			cb_num4.setChecked(isShow);
			break;
		case 5:
			cb_num5.setChecked(isShow);
			break;
		case 6:
			cb_num6.setChecked(isShow);
			break;

		default:
			break;
		}
	}

	public interface OnMoneyEditCommitListener {
		/**
		 * Receives the trimmed amount with the sign of the source amount.
		 */
		void onCommit(double money);
	}

	/**
	 * True when a digit from cutIndex on is nonzero, so cutting there drops part of the amount.
	 */
	private static boolean cutsNonzeroDigit(int[] moneyList, int cutIndex) {
		// With cutIndex 7 the loop does not run, so nothing counts as cut.
		for (int i = cutIndex; i < 7; i++) {
			if (moneyList[i] != 0) {
				return true;
			}
		}
		return false;
	}
}
