/*
 * Shows a paged, searchable stock list that runs either in plain mode or in warehouse (WMS) mode,
 * chosen by a "wms" intent extra in commonInit. Every search control writes into one shared
 * StockRequestModel: the search box, scanner result, item/SKU radio buttons, sort popup,
 * quick-search popup, right-hand filter drawer and warehouse-owner dialog. Each then calls
 * loadData with getParamsList, which serializes that model with the current pageIndex. Sort and
 * quick search clear each other. resetAll clears the text, highlight, filter, quick search and
 * sort together before a new text search or a mode switch.
 */
package com.tortarel.juhuotong.ui.stock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

public class StockListNewActivity extends BaseListActivity<StockResultModel>
		implements View.OnClickListener, OnCommitListener, CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, StockOrderWindow.OnSortSelectListener, TextView.OnEditorActionListener {

	private EditText searchEdit;
	private ImageView scanImg;
	private StockListNewAdapter mAdapter;
	private ImageView sortImg;
	private TextView sortText;
	private TextView quickSearchText;
	private ImageView quickSearchImg;
	public DrawerLayout drawerLayout;
	private RelativeLayout rightLayout;
	private LinearLayout searchLayout;
	private RadioButton kuanBtn;
	private RadioButton skuBtn;
	private StockSearchHandleView searchHandleLayout;
	private StockSearchWMSHandleView searchWMSHandleLayout;
	private LinearLayout handleLayout, sortLayout, quickSearchLayout;

	private StockRequestModel requestModel;
	private StockOrderWindow sortWindow;
	private MPopWindow quickSearchWindow;
	private RadioButton overSoldBtn;
	private RadioButton safeQtyBtn;
	private List list;

	/**
	 * Set from the "viewCostPrice" flag of each response, but handed to the sort window only when
	 * that window is first built.
	 */
	private boolean hasAmountSort = false;// 是否有金额排序
	private boolean isWmsCoid;// 是否有仓库
	/**
	 * ownerNames and ownerIds are parallel arrays indexed by ownerIndex, which starts at 0 and
	 * keeps the last choice made in the owner dialog.
	 */
	private String[] ownerNames = null;
	private String[] ownerIds = null;
	private int ownerIndex;
	private boolean isRefresh = false;

	private ImageView  changeImg;

	@Override
	public void commonInit() {
		// WMS mode and the owner arrays are set before delegating to the base initialisation, so
		// anything it triggers already sees the chosen mode.
		if (getIntent().hasExtra("wms")) {
			isWmsCoid = true;
			if (_WMSSetting.Partners != null) {
				ownerNames = new String[_WMSSetting.Partners.size()];
				ownerIds = new String[_WMSSetting.Partners.size()];
				for (int i = 0; i < _WMSSetting.Partners.size(); i++) {
					ownerIds[i] = _WMSSetting.Partners.get(i).CoId;
					ownerNames[i] = _WMSSetting.Partners.get(i).CoName;
				}
			}
		}
		super.commonInit();
	}

	@Override
	public void initCompose() {
		initTitleLayout("");
		findViewById(R.id.top_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		searchEdit = (EditText) findViewById(R.id.ed_input);
		// Pasted or scanned input replaces the old text rather than being appended to it.
		searchEdit.addTextChangedListener(new TextWatcher() {
			String beforeTxt = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Captures the text before each edit so afterTextChanged can work out what was
				// added.
				beforeTxt = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: with "ab" in the field, a scan that appends "12345" gives newTxt
				// "12345"; that is longer than one character, so "ab" is deleted and "12345" is
				// left. Typing one character keeps the old text. The delete fires the watcher
				// again, and the second pass takes the else branch, where the text already matches
				// and is not set again.
				if (s.toString().contains(beforeTxt)) {

					String newTxt = s.toString().substring(beforeTxt.length(),
							s.toString().length());
					if (newTxt.length() > 1) {
						s.delete(0, beforeTxt.length());
					}
				} else {
					if (!searchEdit.getText().toString().equals(s.toString())) {
						searchEdit.setText(s.toString());

					}

				}
				// The cursor always goes back to the end of the text after either branch.
				searchEdit.setSelection(s.toString().length());
			}


		});

		scanImg = (ImageView) findViewById(R.id.iv_scan);
		changeImg = (ImageView) findViewById(R.id.change_btn);
		kuanBtn = (RadioButton) findViewById(R.id.btn_kuan);
		// The tags "item" and "sku" are read in onCheckedChanged and copied into filter.Type.
		// Checking kuanBtn here happens before initListener attaches listeners, so it does not
		// trigger a load.
		kuanBtn.setTag("item");
		skuBtn = (RadioButton) findViewById(R.id.btn_sku);
		skuBtn.setTag("sku");
		kuanBtn.setChecked(true);

		handleLayout = (LinearLayout) findViewById(R.id.layout_handle);
		sortLayout = (LinearLayout) findViewById(R.id.layout_order);
		sortImg = (ImageView) findViewById(R.id.iv_sort);
		sortText = (TextView) findViewById(R.id.tv_sort);
		quickSearchText = (TextView) findViewById(R.id.tv_quick_search);
		quickSearchImg = (ImageView) findViewById(R.id.iv_quicksearch);
		quickSearchLayout = (LinearLayout) findViewById(R.id.layout_quicksearch);
		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		searchLayout.setVisibility(View.VISIBLE);

		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		drawerLayout.setScrimColor(0xaa000000);

		rightLayout = (RelativeLayout) findViewById(R.id.main_right_drawer_layout);
		// Only one drawer view is created for the mode; later code picks searchWMSHandleLayout or
		// searchHandleLayout by the same isWmsCoid flag, so the other one stays null.
		if (!isWmsCoid) {
			searchHandleLayout = new StockSearchHandleView(StockListNewActivity.this);
			rightLayout.addView(searchHandleLayout);
		} else {
			searchWMSHandleLayout = new StockSearchWMSHandleView(
					StockListNewActivity.this);
			rightLayout.addView(searchWMSHandleLayout);
		}
		initListener();
		mListView.setDividerHeight(6);
		mListView.setAdapter(mAdapter);
		// In WMS mode the owner dialog opens at once, and the switch button lets the user open it
		// again later.
		if (isWmsCoid) {
			changeImg.setVisibility(View.VISIBLE);
			showChangeDlg();
		}

	}

	private void initListener() {

		searchEdit.setOnEditorActionListener(this);
		scanImg.setOnClickListener(this);
		changeImg.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		quickSearchLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		kuanBtn.setOnCheckedChangeListener(this);
		skuBtn.setOnCheckedChangeListener(this);
		if (isWmsCoid) {
			searchWMSHandleLayout.setOnCommitListener(this);
		} else {
			searchHandleLayout.setOnCommitListener(this);
		}

	}

	/**
	 * 打开筛选布局
	 */
	public void openRightLayout() {
		// Toggles rather than only opens, which lets onCommit reuse it to close the drawer after a
		// filter is applied.
		if (drawerLayout.isDrawerOpen(rightLayout)) {
			drawerLayout.closeDrawer(rightLayout);
		} else {
			drawerLayout.openDrawer(rightLayout);
		}
	}

	/**
	 * 重置所有筛选条件
	 */
	private void resetAll() {
		// The text is cleared first, so callers that search by text must set it again after this
		// reset.
		searchEdit.setText("");
		mAdapter.setLightStr("");
		initRequestParams();
		resetQuickSearch();
		resetSortWindow();
	}

	@Override
	public void initRequestUrl() {
		BASE_URL = "/mobile/service/report/report.aspx";
		METHOD = "GetInventoryList";
		// The WMS mode uses the same endpoint with a different method name.
		if (isWmsCoid) {
			METHOD = "GetWMSInventoryList";
		}
	}

	@Override
	public void initRequestParams() {
		// The request model is built only once and then reused, so its Type is taken from the
		// radio buttons just on first creation. Later calls only reset paging and hand the same
		// filter object to the drawer view to be reset.
		pageIndex = 1;
		if (requestModel == null) {
			requestModel = new StockRequestModel();
			requestModel.page.pageSize = pageSize;
			if (kuanBtn.isChecked()) {
				requestModel.filter.Type = "item";
			} else {
				requestModel.filter.Type = "sku";
			}
		}
		if (isWmsCoid) {
			searchWMSHandleLayout.setModel(requestModel.filter);
			searchWMSHandleLayout.doReset();
		} else {
			searchHandleLayout.setModel(requestModel.filter);
			searchHandleLayout.doReset();
		}

	}

	@Override
	public List getParamsList() {
		// The current page is copied into the model before it is serialized. The one list object
		// is cleared and reused, and each call leaves it holding a single JSON string.
		requestModel.page.pageIndex = pageIndex;
		if (list == null) {
			list = new ArrayList();
		} else {
			list.clear();
		}
		list.add(JSONObject.toJSONString(requestModel));
		return list;
	}

	@Override
	public MBaseAdapter initAdapter() {
		if (mAdapter == null) {
			mAdapter = new StockListNewAdapter(this, isWmsCoid);
		}
		return mAdapter;
	}

	@Override
	public ArrayList doHandleDataResult(JSONObject data) {
		// 是否有金额排序


		String viewCostPrice = data.getString("viewCostPrice");
		// The check ignores case, and a missing flag counts as false. The "data" array is parsed
		// into StockResultModel rows for the base list.
		if (viewCostPrice != null && viewCostPrice.equalsIgnoreCase("true")) {
			hasAmountSort = true;
		} else {
			hasAmountSort = false;
		}
		return (ArrayList) JSONObject.parseArray(data.getString("data"),
				StockResultModel.class);
	}

	@Override
	public void onRefresh(PullToRefreshLayout layout) {
		// A pull-to-refresh drops every filter and sort before the base class reloads.
		isRefresh = true;
		resetAll();
		super.onRefresh(layout);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the scanner started from onClick; result code 7 carries the
		// scanned code in the "text" extra.
		if (requestCode == 0 && resultCode == 7) {
			doInputSearch(data.getStringExtra("text"));
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (isKeyEnter(actionId, event)) {
			// Spaces are stripped from the typed text before searching; returning true consumes
			// every editor action, including ones that are not Enter.
			doInputSearch(v.getText().toString().replace(" ",""));
		}
		return true;
	}

	/**
	 * 输入筛选
	 */
	private void doInputSearch(String text) {
		// The field is reset first and then refilled with the search text, which is also sent as
		// the IId filter on page 1.
		isRefresh = true;
		resetAll();
		searchEdit.setText(text);
		requestModel.filter.IId = text;
		loadData(getParamsList());
	}

	@Override
	public void onClick(View v) {
		if (v == sortLayout) {
			showOrderWindow();
		} else if (v == quickSearchLayout) {
			showQuickSearchWindow();
		} else if (v == searchLayout) {
			openRightLayout();
		} else if (v == scanImg) {

			// The scanner's result comes back through onActivityResult with request code 0.
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("from", "js");
			intent.putExtra("jsFun", "");
			startActivityForResult(intent, 0);

		}else if (v == changeImg) {
			showChangeDlg();
		}
	}


	private void showChangeDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseContext);
		builder.setTitle("请选择仓储方");
		// Each tap only records the index; nothing is sent until the confirm button is pressed.
		builder.setSingleChoiceItems(ownerNames, ownerIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ownerIndex = which;
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is checked against ownerIds before use; the list reloads whether or
				// not an owner id was set.
				if (ownerIds != null && ownerIndex < ownerIds.length) {
					requestModel.filter.WmsCoid = ownerIds[ownerIndex];
				}
				loadData(getParamsList());
				dialog.dismiss();
			}
		});
		// Cancelling closes the dialog without changing the filter or reloading.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position equal to the data size belongs to the footer row.
		if (position == beanList.size())// 点击的是FooterView时不处理
			return;

		Intent intent = new Intent();
		// Item mode opens the item detail with the row's i_id, plus the chosen owner in WMS mode;
		// SKU mode opens the SKU detail. Both get the whole row as "model".
		if (requestModel.filter.Type.equals("item")) {
			intent.setClass(this, StockKuanDetailActivity.class);
			intent.putExtra("id", beanList.get(position).i_id);
			if (isWmsCoid) {
				intent.putExtra("WmsCoid", requestModel.filter.WmsCoid);
			}
		} else {
			intent.setClass(this, StockSkuDetailActivity.class);

		}
		intent.putExtra("model", beanList.get(position));
		startActivity(intent);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both radio buttons report changes, so only the newly checked one acts. resetAll runs
		// before Type is set because the reused model would otherwise keep the previous Type.
		if (isChecked) {
			String itemKey = (String) buttonView.getTag();
			resetAll();
			requestModel.filter.Type = itemKey;
			if (itemKey.equals("sku")) {
				mAdapter.setisKuan(false);
				searchEdit.setHint("输入商品编码或名称");
			} else {
				searchEdit.setHint("输入款号或商品名称");
				mAdapter.setisKuan(true);
			}

			loadData(getParamsList());
		}
	}

	@Override
	public void onCommit(StockRequestModel.SearchCound model) {
		// Toggling here closes the drawer, since the commit comes from inside it. The drawer's
		// model replaces the whole filter and the list reloads from page 1.
		openRightLayout();
		requestModel.filter = model;
		pageIndex = 1;
		loadData(getParamsList());
	}

	// 排序
	private void showOrderWindow() {
		// The popup is built lazily on first use and reused afterwards.
		if (sortWindow == null) {
			int[] location = new int[2];
			mListView.getLocationInWindow(location);
			View view = getLayoutInflater().inflate(R.layout.popu_order_stock,
					null);
			sortWindow = new StockOrderWindow(view, this, isWmsCoid);
			sortWindow.setAlpha(1f);
			sortWindow.setOnSortSelectListener(this);
			sortWindow.setHasAmountSort(hasAmountSort);
		}
		sortWindow.showAsDropDown(handleLayout);

	}

	/**
	 * 重置排序条件
	 */
	private void resetSortWindow() {
		// Clears the order field and direction and puts the sort label back to its default state.
		pageIndex = 1;
		if (sortWindow != null) {
			sortWindow.reset();
		}
		requestModel.filter.OrderFld = "";
		requestModel.filter.OrderType = "";
		sortImg.setImageResource(R.drawable.arrow_todown_gray);
		sortText.setSelected(false);
		sortText.setText("默认排序");
	}

	@Override
	public void onSortSelect(String sortName, String sortFild, int orderStatus) {
		sortWindow.dismiss();
		sortText.setText(sortName);
		// Choosing a sort clears any quick search, so the two never apply together.
		resetQuickSearch();
		requestModel.filter.OrderFld = sortFild;
		// SORT_DEFAULT sends an empty OrderType, SORT_UP sends "asc" and SORT_DOWN sends "desc";
		// the sort name is also passed to the adapter's highlight.
		if (orderStatus == StockOrderWindow.SORT_DEFAULT) {
			sortImg.setImageResource(R.drawable.arrow_todown_gray);
			sortText.setSelected(false);
			requestModel.filter.OrderType = "";
		} else if (orderStatus == StockOrderWindow.SORT_UP) {
			sortText.setSelected(true);
			sortImg.setImageResource(R.drawable.arrow_toup_blue);
			requestModel.filter.OrderType = "asc";
		} else if (orderStatus == StockOrderWindow.SORT_DOWN) {
			sortText.setSelected(true);
			sortImg.setImageResource(R.drawable.arrow_todown_blue);
			requestModel.filter.OrderType = "desc";
		}
		mAdapter.setLightStr(sortName);
		loadData(getParamsList());
	}

	// 快捷筛选
	private void showQuickSearchWindow() {
		if (quickSearchWindow == null) {
			int[] location = new int[2];
			mListView.getLocationInWindow(location);
			View view = getLayoutInflater().inflate(
					R.layout.popu_quicksearch_stock, null);
			// The safe-stock option is hidden in WMS mode, so there only the oversold filter can
			// be chosen.
			if(isWmsCoid){
				view.findViewById(R.id.btn_safeqty).setVisibility(View.GONE);
			}
			quickSearchWindow = new MPopWindow(view, this);
			quickSearchWindow.setAlpha(1f);
			overSoldBtn = (RadioButton) view.findViewById(R.id.btn_oversold);
			safeQtyBtn = (RadioButton) view.findViewById(R.id.btn_safeqty);
			overSoldBtn.setOnClickListener(quickSeachListener);
			safeQtyBtn.setOnClickListener(quickSeachListener);
			ViewUtil.setRightBtnImg(overSoldBtn, 0, 0, 20, 15);
			ViewUtil.setRightBtnImg(safeQtyBtn, 0, 0, 20, 15);
		}
		quickSearchWindow.showAsDropDown(handleLayout);
	}

	/**
	 * 重置快捷筛选
	 */
	private void resetQuickSearch() {
		pageIndex = 1;
		// The filter fields are cleared only once the popup exists, since its buttons are the only
		// place that sets them.
		if (quickSearchWindow != null) {
			overSoldBtn.setChecked(false);
			safeQtyBtn.setChecked(false);
			requestModel.filter.IsSafe = "";
			requestModel.filter.IsOversold = "";
		}
		quickSearchText.setSelected(false);
		quickSearchImg.setImageResource(R.drawable.arrow_todown_gray);
		quickSearchText.setText("快捷查询");
	}

	/**
	 * Each choice clears sorting first, then sets one quick filter and blanks the other: oversold
	 * sends IsOversold "true", and the other button sends IsSafe "false".
	 */
	View.OnClickListener quickSeachListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			quickSearchWindow.dismiss();
			resetSortWindow();
			if (v.getId() == R.id.btn_oversold) {
				requestModel.filter.IsOversold = "true";
				requestModel.filter.IsSafe = "";
				quickSearchText.setText("超卖查询");
			} else {
				requestModel.filter.IsSafe = "false";
				requestModel.filter.IsOversold = "";
				quickSearchText.setText("低于安全库存");
			}
			quickSearchImg.setImageResource(R.drawable.arrow_todown_blue);
			quickSearchText.setSelected(true);
			mAdapter.setLightStr("");
			loadData(getParamsList());
		}
	};

	@Override
	public int setMContentView() {
		return R.layout.activity_stock_list_new;
	}

}
