/*
 * Displays stock records as list rows: getCount and getItem read a list that the constructor
 * supplies and changeListData can swap, and getView fills one row per StockBean. Each row's view
 * lookups are cached in a HoldView stored as the row's tag, so recycled rows skip findViewById,
 * and the product picture is loaded through the hosting BaseActivity.
 */
package com.tortarel.juhuotong.ui.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;

public class StockListAdapter extends BaseAdapter{

	private ArrayList<StockBean> mStockBeanList;
	private Context mContext;
	private LayoutInflater inflater;
	
	/**
	 * The list is kept by reference, so later changes to that ArrayList show up once
	 * notifyDataSetChanged runs; the context must be a BaseActivity because getView casts it to
	 * load images.
	 */
	public StockListAdapter(Context context,ArrayList<StockBean> mList){
		mContext = context;
		mStockBeanList = mList;
		notifyDataSetChanged();
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		if (mStockBeanList != null && mStockBeanList.size() >0) {
			return mStockBeanList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mStockBeanList != null && mStockBeanList.size() >0) {
			return mStockBeanList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}
	
	/**
	 * Replaces the backing list and redraws; passing null makes getCount report zero rows.
	 */
	public void changeListData(ArrayList<StockBean> mList){
		mStockBeanList = mList;
		notifyDataSetChanged();
	}

	/**
	 * Holds one row's child views so a recycled row can be refilled without repeating the id
	 * lookups.
	 */
	class HoldView{
		private TextView nameText;
		private TextView styleIdText;
		private TextView skuIdText;
		private TextView styleText;
		private TextView keyongStockText;
		private TextView caigouStockText;
		private TextView zaikuStockText;
		private TextView suodingStockText;
		private TextView anquanStockText;
		private ImageView goodImg;
		public HoldView(View view) {
			nameText = (TextView) view.findViewById(R.id.tv_name);
			styleIdText = (TextView) view.findViewById(R.id.tv_styleid);
			skuIdText = (TextView) view.findViewById(R.id.tv_skuid);
			styleText = (TextView) view.findViewById(R.id.tv_style);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			keyongStockText = (TextView) view.findViewById(R.id.tv_keyong);
			caigouStockText = (TextView)view.findViewById(R.id.tv_caigou);
			zaikuStockText = (TextView) view.findViewById(R.id.tv_zaiku);
			suodingStockText = (TextView) view.findViewById(R.id.tv_suoding);
			anquanStockText = (TextView) view.findViewById(R.id.tv_anquan);
			goodImg = (ImageView) view.findViewById(R.id.iv_good);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		StockBean mStockBean = mStockBeanList.get(position);
		// A recycled row already carries its HoldView as its tag; a new row is inflated from
		// item_stocklist, and its holder is built and attached as the tag.
		if (convertView != null) {
			holdView = (HoldView) convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.item_stocklist, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		}
		holdView.nameText.setText(mStockBean.sku_name);
		holdView.styleIdText.setText(mStockBean.sku_iid);
		holdView.skuIdText.setText(mStockBean.SkuId);
		holdView.styleText.setText(mStockBean.Pv);
		holdView.zaikuStockText.setText(mStockBean.Qty);
		holdView.suodingStockText .setText(mStockBean.OrderLock);
		holdView.keyongStockText.setText(mStockBean.Orderable) ;
		holdView.caigouStockText.setText(mStockBean.PurchaseQty);
		holdView.anquanStockText.setText(mStockBean.MinQty);
		// The picture URL and target ImageView go to the hosting activity's loader, which is why
		// the constructor's context must be a BaseActivity.
		String url = mStockBean.sku_pic;
		((BaseActivity)mContext).gotoShowImgActUrl(url, holdView.goodImg);
		return convertView;
	}

}
