/*
 * Base activity for a paged, pull-to-refresh list that one server call fills. onCreate binds the
 * list views and lets the subclass build its views, request state and endpoint, then posts the
 * first page. onRefresh and onLoadMore post again with the subclass's parameter list. Each reply
 * comes back on a Handler, is parsed by doHandleDataResult and merged into beanList by
 * notyfiDataChanged: page 1 replaces the list and later pages append. pageIndex, beanList, the
 * footer and the refresh layout are shared by these steps, and failed loads after page 1 roll
 * pageIndex back.
 */
package com.tortarel.juhuotong.ui.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the element type of each parsed page and of beanList.
 */
public abstract class BaseListActivity<T> extends MobileBaseActivity implements
		PullToRefreshLayout.OnRefreshListener {

	protected ListView mListView;
	private PullToRefreshLayout mRefresh_view;
	private View mEmptyView;

	/**
	 * May be null when initAdapter returns null; every later adapter update checks for that first.
	 */
	protected MBaseAdapter mAdapter;

	// 请求地址
	protected String BASE_URL = "";
	/**
	 * BASE_URL and METHOD are passed straight to WMSHttpUtil.postObject and stay empty until
	 * initRequestUrl assigns them.
	 */
	protected String METHOD = "";

	/**
	 * Holds every page loaded so far; it is cleared on page 1 and handed whole to
	 * mAdapter.changeData after each merge.
	 */
	protected ArrayList<T> beanList = new ArrayList<T>();

	protected String mTitle = "";

	/**
	 * The value 1 marks a first load or refresh; onLoadMore increments it before posting and the
	 * failure paths decrement it again.
	 */
	public int pageIndex = 1;
	public int pageSize = 20;

	/** 执行页面初始化相关内容--start */

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must contain listview, refresh_view and layout_empty, because commonInit
		// looks them up without null checks.
		setContentView(setMContentView());
		commonInit();
		initCompose();
		// Subclasses set their request state here and BASE_URL and METHOD in initRequestUrl. Both
		// must run before loadData, which posts with whatever the fields hold.
		initRequestParams();

		initRequestUrl();

		loadData(getParamsList());
	}

	public void commonInit() {

		mListView = (ListView) findViewById(R.id.listview);
		mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mRefresh_view.setOnRefreshListener(this);
		mEmptyView = findViewById(R.id.layout_empty);
		// Inflated with no parent and added to the list invisible; setEndLoad shows it once the
		// last page is reached.
		footView = getLayoutInflater()
				.inflate(R.layout.layout_footview, null);
		// Subclass headers are added here, before the footer and before the adapter is set.
		addHeaderView();
		mListView.addFooterView(footView);
		footView.setVisibility(View.INVISIBLE);

		mAdapter = initAdapter();
		if (mAdapter != null)
			mListView.setAdapter(mAdapter);

	}

	/** 添加头部 */
	protected void addHeaderView() {
	}

	/** 页面初始化相关内容--end */

	/** 页面特有的初始化和设置相关内容---start */

	/** 执行页面初始化控件内容 */
	public abstract void initCompose();

	/** 初始化页面请求数据相关内容 */
	public abstract void initRequestParams();

	/** 初始化Adapter */
	public abstract MBaseAdapter initAdapter();

	/** 设置本页面对应的是 content */
	public abstract int setMContentView();

	/**
	 * 初始化请求地址
	 */
	public abstract void initRequestUrl();

	/** 页面特有的初始化和设置相关内容---end */

	/** 加载数据相关--start */

	public void loadData(List<Object> params) {
		// A null parameter list skips the request entirely and no callback runs.
		if (params == null)
			return;
		WMSHttpUtil.postObject(BASE_URL, METHOD,
				params, this, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						try {

							// Any cast or parse failure in this block, including one thrown by
							// doHandleDataResult, falls into the catch below.
							AjaxInfo info = (AjaxInfo) msg.obj;
							if (info.IsSuccess) {
								JSONObject json = (JSONObject) info.Obj;
								notyfiDataChanged(doHandleDataResult(json));
							} else {
								DialogJst.showError(BaseListActivity.this,
										info.ErrorMsg, ErrorInfoUtil.LEVEL_ERROR);
								// On page 1 a failure ends the refresh and shows the empty view.
								// Later pages end load-more and step pageIndex back so that the
								// next pull asks for the same page (3 becomes 4 on pull, then
								// returns to 3).
								if (pageIndex == 1) {
									showEmptyView();
									mRefresh_view.refreshFinish(0);
								} else {
									mRefresh_view.loadmoreFinish(0);
									pageIndex--;
								}

							}
						} catch (Exception e) {
							// Same rollback as a server error, but the empty view is not shown.
							DialogJst.showError(BaseListActivity.this, e, ErrorInfoUtil.LEVEL_FATAL);
							if (pageIndex == 1) {
								mRefresh_view.refreshFinish(0);
							}

							else {
								mRefresh_view.loadmoreFinish(0);
								pageIndex--;
							}

						}
					}
				});
	}

	/**
	 * 解析返回数据
	 *
	 * 页面相关
	 * 
	 * @param json
	 */
	public abstract ArrayList<T> doHandleDataResult(JSONObject json);

	/**
	 * 获取参数
	 *
	 * 页面相关
	 */
	public abstract List getParamsList();

	/**
	 * Merges one parsed page into beanList; pageIndex decides whether it replaces or extends the
	 * list and which refresh indicator to finish.
	 */
	private void notyfiDataChanged(ArrayList<T> contents) {
		// 如果是初始化或者刷新时，需要把之前的数据源清空
		if (pageIndex == 1) {
			if (footView != null && footView.getVisibility() == View.VISIBLE)
				footView.setVisibility(View.INVISIBLE);
			beanList.clear();
			// Finishes the pull-down indicator before the empty check, so both branches below
			// leave it closed.
			mRefresh_view.refreshFinish(0);
			// 如果没有数据,提示相关信息
			if (contents == null || contents.isEmpty()) {
				showEmptyView();
				showToast("未找到相关数据");
				// Pushes the now-empty beanList so the adapter drops rows from the earlier result.
				if (mAdapter != null)
					mAdapter.changeData(beanList);
				return;
			} else {
				if (mEmptyView.getVisibility() == View.VISIBLE)
					mEmptyView.setVisibility(View.GONE);
			}

		} else {
			// 加载更多完成
			mRefresh_view.loadmoreFinish(0);
			// An empty later page adds nothing and undoes the increment from onLoadMore.
			if (contents.isEmpty()) {
				showToast("已经没有更多数据");
				pageIndex--;
				return;
			}
		}

		// 结果数量少于pageSize时,禁止上拉加载
		if (contents.size() < pageSize) {
			setEndLoad();
		}

		// Appends after any clearing above, so page 1 holds only the fresh rows and later pages
		// accumulate.
		beanList.addAll(contents);
		if (mAdapter != null)
			mAdapter.changeData(beanList);
	}

	/** 显示空白页面 */
	private void showEmptyView() {
		// Subclasses can set needShowEmptyView to false to keep the empty layout hidden.
		if (needShowEmptyView)
			mEmptyView.setVisibility(View.VISIBLE);
	}

	/** 设置上拉加载禁用 */
	private void setEndLoad() {
		// Stays in effect until onRefresh makes the footer invisible again and turns load-more
		// back on.
		footView.setVisibility(View.VISIBLE);
		mRefresh_view.setCanLoadMore(false);
	}

	/** 需要显示空白也面默认显示 */
	public boolean needShowEmptyView = true;
	/** 表尾 */
	private View footView;

	@Override
	public void onRefresh(PullToRefreshLayout view) {
		// Undoes setEndLoad, then has the subclass reset its request state before the list is
		// fetched again.
		footView.setVisibility(View.INVISIBLE);
		mRefresh_view.setCanLoadMore(true);
		initRequestParams();
		loadData(getParamsList());
	}

	@Override
	public void onLoadMore(PullToRefreshLayout view) {
		// Advances before building the parameters, so getParamsList sees the page that is about to
		// be requested.
		pageIndex++;
		loadData(getParamsList());
	}

	/** 加载数据相关--end */

}
