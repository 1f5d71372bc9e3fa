/*
 * Builds and shows the popups of a transaction-flow report screen: sort order, date range, shop,
 * payment method, extra filters, and pie and line charts. A Builder collects the activity, a dim
 * overlay, an anchor view and three listeners. Most show methods create their popup on the first
 * call and reuse it after that. Picked labels go to the item-click listener with the popup's tag,
 * and committed values go to the commit listener. When a filter popup closes, the dismiss listener
 * gets that popup's tag, so the caller can tell which filter closed.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.ShopGroupManager;
import com.tortarel.juhuotong.ui.home.model.PaymentModel;
import com.tortarel.juhuotong.ui.home.model.report.PayeeModel;
import com.tortarel.juhuotong.ui.home.model.report.WaterFlowAmountModel;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;
import com.tortarel.juhuotong.ui.home.popu.LineChartPopu;
import com.tortarel.juhuotong.ui.home.popu.PaymentChoosePopu;
import com.tortarel.juhuotong.ui.home.popu.PieChartPopu;
import com.tortarel.juhuotong.ui.home.popu.WaterFlowFilterPopu;
import com.tortarel.juhuotong.ui.mine.bean.ShopModel;

import java.util.ArrayList;
import java.util.List;

public class WaterFlowPopuHelper {

	private OnWaterPopuDismissListener onWaterPopuDismissListener;
	/**
	 * Overlay handed to each filter popup through addDimView; the chart popups never receive it.
	 */
	private ViewGroup dimView;
	/**
	 * Anchor for every drop-down except the sort popup, which anchors on the view passed to
	 * showSortPopu.
	 */
	private View dropView;
	private DropMenuPopu.onItemClickListener onItemClickListener;
	private BaseActivity activity;
	private OnCommitListener onCommitListener;

	/**
	 * Copies the builder's fields as they are, so any builder setter left uncalled leaves its
	 * field null here.
	 */
	public WaterFlowPopuHelper(Builder builder) {
		this.activity = builder.activity;
		this.dimView = builder.dimView;
		this.dropView = builder.dropView;
		this.onWaterPopuDismissListener = builder.onWaterPopuDismissListener;
		this.onItemClickListener = builder.onItemClickListener;
		this.onCommitListener = builder.onCommitListener;
	}

	/**
	 * Each setter returns this so calls can chain, and build() accepts any subset of them.
	 */
	public static class Builder {
		private OnWaterPopuDismissListener onWaterPopuDismissListener;
		private ViewGroup dimView;
		private View dropView;
		private DropMenuPopu.onItemClickListener onItemClickListener;

		private BaseActivity activity;
		private OnCommitListener onCommitListener;

		public Builder buildContext(BaseActivity activity) {
			this.activity = activity;
			return this;
		}

		public Builder buildDimview(ViewGroup dimView) {
			this.dimView = dimView;
			return this;
		}

		public Builder buildDropview(View dropView) {
			this.dropView = dropView;
			return this;
		}

		public Builder buildDismissLister(OnWaterPopuDismissListener onWaterPopuDismissListener) {
			this.onWaterPopuDismissListener = onWaterPopuDismissListener;
			return this;
		}

		public Builder buildItemClickListener(DropMenuPopu.onItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
			return this;
		}

		public Builder buildOnCommitListener(OnCommitListener onCommitListener) {
			this.onCommitListener = onCommitListener;
			return this;
		}

		public WaterFlowPopuHelper build() {
			return new WaterFlowPopuHelper(this);
		}
	}

	/**
	 * Receives the closing popup's tag, such as "排序" for sort or "日期" for date.
	 */
	public interface OnWaterPopuDismissListener {
		void onDismiss(String tag);
	}

	/**
	 * The listener receives the label text itself, not its index, so callers must match on these
	 * exact strings.
	 */
	String mSortArray[] = { "交易时间 (从近到远)", "交易时间 (从远到近)", "交易金额 (从高到低)", "交易金额 (从低到高)" };
	private DropMenuPopu mSortPopu;

	/**
	 * The popup is built once and then only re-shown.
	 */
	public void showSortPopu(View parentView) {
		if (mSortPopu == null) {
			mSortPopu = new DropMenuPopu(activity);
			mSortPopu.initItems(mSortArray);
			mSortPopu.addDimView(dimView);
			mSortPopu.setTag("排序");
			mSortPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});
			mSortPopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {

				@Override
				public void onItemClick(String object, String tag) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(object, tag);
					}
				}
			});
			mSortPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (onWaterPopuDismissListener != null) {
						onWaterPopuDismissListener.onDismiss(mSortPopu.getTag());
					}
				}
			});
		}
		mSortPopu.showAsDropDown(parentView);
	}

	private DropMenuPopu chooseShopPopu;

	DropMenuPopu mDateChoosePopu;

	/**
	 * The date popup is reused, so the checked item is reset from dateDesc on every call.
	 */
	public void showDateChoosePopu(String dateDesc) {
		if (mDateChoosePopu == null) {
			mDateChoosePopu = new DropMenuPopu(activity);
			mDateChoosePopu.addDimView(dimView);
			mDateChoosePopu.initItems("今天", "昨天", "近7天", "近30天", "自定义");
			mDateChoosePopu.setTag("日期");
			mDateChoosePopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {

				@Override
				public void onItemClick(String object, String tag) {
					// The custom item opens the range picker instead of forwarding the label; the
					// chosen range arrives later through the commit listener.
					if (object.equals("自定义")) {
						showDatePickerWindow();
					} else {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(object, tag);
						}
					}
				}
			});
			mDateChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (onWaterPopuDismissListener != null) {
						onWaterPopuDismissListener.onDismiss(mDateChoosePopu.getTag());
					}
				}
			});
		}
		// A date range ("start-end") is shown as the custom item
		if (dateDesc.contains("-")) {
			dateDesc = "自定义";
		}
		this.mDateChoosePopu.setCheckItem(dateDesc);
		this.mDateChoosePopu.showAsDropDown(dropView);
	}

	/**
	 * Holds the last accepted range so the picker reopens on it; both stay null until a range is
	 * accepted.
	 */
	private String mStartDate, mEndDate;

	DatePickerWindow datePickerWindow;

	private void showDatePickerWindow() {
		if (datePickerWindow == null) {
			// The picker's initial start and end are both today's date, an offset of 0 days.
			datePickerWindow = new DatePickerWindow(activity, DateUtil.getNextDay(DateUtil.YMD, 0), DateUtil
					.getNextDay(DateUtil.YMD, 0), new DatePickerWindow.OnDateSelectedListener() {

				@Override
				public void onDateSelected(String startDate, String endDate) {
					// A span longer than 731 days (365 * 2 + 1) only shows a toast, so nothing is
					// stored or committed.
					if (DateUtil.getDiscrepantDays(startDate, endDate) > (365 * 2 + 1)) {
						ToastUtil.getInstance().showToast("时间跨度不能超过2年");
						return;
					} else {
						mStartDate = startDate;
						mEndDate = endDate;

						if (onCommitListener != null) {
							// The range is committed as "start|end", joined with a pipe. The date
							// popup's tag is then reported, because the picker opens only from
							// that popup's item click, so mDateChoosePopu is already set.
							onCommitListener.onCommit(startDate + "|" + endDate, "自定义时间");
						}
						if (onWaterPopuDismissListener != null) {
							onWaterPopuDismissListener.onDismiss(mDateChoosePopu.getTag());
						}
					}
				}
			});
		}
		datePickerWindow.show();
		// Runs after show(); on the first open both values are still null.
		datePickerWindow.initDate(mStartDate, mEndDate);
	}

	public void showShopChoosePopu(String shopName) {

		if (chooseShopPopu == null) {
			// The shop list is read only when the popup is first built, so shops added later don't
			// appear until a new helper is made.
			ArrayList<ShopModel> shops = ShopGroupManager.getInstance().getShopList();
			// Slot 0 holds the all-shops entry and the shop names shift up by one; with 3 shops
			// the menu has 4 items.
			String[] shopList = new String[shops.size() + 1];

			shopList[0] = "全部店铺";

			for (int i = 0; i < shops.size(); i++) {
				shopList[i + 1] = shops.get(i).shop_name;
			}

			chooseShopPopu = new DropMenuPopu(activity);
			chooseShopPopu.addDimView(dimView);
			chooseShopPopu.initItems(shopList);
			chooseShopPopu.setTag("店铺");
			// Unlike sort and date, the caller's listener is attached directly rather than wrapped
			// in a null check.
			chooseShopPopu.setOnItemClickListener(onItemClickListener);
			chooseShopPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (onWaterPopuDismissListener != null) {
						onWaterPopuDismissListener.onDismiss(chooseShopPopu.getTag());
					}
				}
			});
		}
		chooseShopPopu.setCheckItem(shopName);
		chooseShopPopu.showAsDropDown(dropView);
	}

	private PaymentChoosePopu paymentChoosePopu;

	public void showPaymentChoosePopu(List<PaymentModel> paymentModels) {
		if (paymentChoosePopu == null) {
			paymentChoosePopu = new PaymentChoosePopu(activity);
			paymentChoosePopu.addDimView(dimView);
			paymentChoosePopu.setTag("支付方式");
			paymentChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (onWaterPopuDismissListener != null) {
						onWaterPopuDismissListener.onDismiss(paymentChoosePopu.getTag());
					}
				}
			});
			// The commit listener is wired only once, when the popup is created.
			paymentChoosePopu.setOnCommitListener(this.onCommitListener);
		}

		// The payment list is replaced on every call, even though the popup itself is reused.
		this.paymentChoosePopu.setPaymentModels(paymentModels);

		paymentChoosePopu.showAsDropDown(dropView);
	}

	private WaterFlowFilterPopu waterFlowFilterPopu;

	public void showWaterFlowFilterPopu() {

		if (waterFlowFilterPopu == null) {
			waterFlowFilterPopu = new WaterFlowFilterPopu(activity);
			waterFlowFilterPopu.addDimView(dimView);
			waterFlowFilterPopu.setTag("更多");
			waterFlowFilterPopu.setOnCommitListener(this.onCommitListener);
			waterFlowFilterPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (onWaterPopuDismissListener != null) {
						onWaterPopuDismissListener.onDismiss(waterFlowFilterPopu.getTag());
					}
				}
			});
		}

		waterFlowFilterPopu.showAsDropDown(dropView);
	}

	/**
	 * Takes effect only after showWaterFlowFilterPopu has created the popup; calls made before
	 * that are dropped.
	 */
	public void setDrpModel(DrpModel drpModel) {
		if (waterFlowFilterPopu != null) {
			waterFlowFilterPopu.setDrpModel(drpModel);
		}
	}

	/**
	 * Has the same rule as setDrpModel: the selection reaches the filter popup only once it
	 * exists.
	 */
	public void setSelectedModels(ArrayList<PayeeModel> selectedModels) {
		if (waterFlowFilterPopu != null) {
			waterFlowFilterPopu.setSelectedModels(selectedModels);
		}
	}

	private PieChartPopu pieChartPopu;

	/**
	 * Gets no dim view and no dismiss listener, and shares the "更多" tag with the filter popup. The
	 * data is set before show(), while the title is set after it.
	 */
	public void showPieChartPopu(ArrayList<WaterFlowAmountModel> flowAmountModels, String title) {
		if (this.pieChartPopu == null) {
			pieChartPopu = new PieChartPopu(activity);
			pieChartPopu.setTag("更多");
		}

		pieChartPopu.setDatas(flowAmountModels);
		pieChartPopu.show(80);
		pieChartPopu.setName(title);

	}

	private LineChartPopu lineChartPopu;

	public void showLineChartPopu(ArrayList<WaterFlowAmountModel> flowAmountModels) {
		// A new line chart popup is created on every call and replaces the field; its data is set
		// only after show().
		lineChartPopu = new LineChartPopu(activity);
		lineChartPopu.show(80);
		lineChartPopu.setData(flowAmountModels);
	}

}
