/*
 * Manages the list of color names as a grid of tags, either for editing or for picking colors to
 * hand back to the caller. GetItemProperties loads a color list and a size list, and each color
 * becomes an ItemBean. The beans are held in allData, which has every color, and in itemBeans,
 * which has what the search filter leaves visible; both lists point at the same objects, so check
 * marks stay in step. Adding a color or pressing save sends colorList with the unchanged sizeList
 * through SaveItemProperties. When the intent's Action extra is "Select", tags can be checked and
 * the back button returns the checked names.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：颜色设置
 */
public class GoodsColorSetActivity extends MainBaseActivity implements View.OnClickListener {
	private GridView colorGrid;
	private EditText  mSearchEdit;
	private TagFlowAdapter mAdapter;
	private ImageView btn_add;
	private TextView tv_save;
	private TextView tv_edit;
	/**
	 * These are the names as sent to the server: rebuilt from allData on save and prepended to on
	 * add.
	 */
	private ArrayList<String> colorList = new ArrayList<>();
	/**
	 * This list is never edited here; it is loaded only so the save request carries the sizes back
	 * along with the colors.
	 */
	private ArrayList<String> sizeList = new ArrayList<>();
	/**
	 * The adapter holds this same list object, so the code clears and refills it rather than
	 * reassigning it.
	 */
	private ArrayList<ItemBean> itemBeans = new ArrayList<>();
	private ArrayList<ItemBean> allData = new ArrayList<>();
	private boolean isSelect = false;
	/**
	 * In edit mode each tag shows a delete icon and the add button is hidden.
	 */
	private boolean mIsEdit = false;
	/**
	 * Set once GetItemProperties has returned data, so that a save sends back the stored sizes.
	 */
	private boolean isLoaded = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_color_set);
		initView();
		isShowInputBtn = false;
		handleDefaulProperties(false);
    }

    private void initView(){
		initTitleLayout("颜色");
		tv_save = findViewById(R.id.tv_save);
		tv_edit = findViewById(R.id.tv_edit);
		btn_add = findViewById(R.id.btn_add);
		tv_save.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		if (getIntent().hasExtra("Action") && getIntent().getStringExtra("Action").equals("Select")){
			isSelect = true;
		}

		colorGrid = findViewById(R.id.tfl_color);
		mAdapter = new TagFlowAdapter(this,colorGrid,itemBeans);
		colorGrid.setAdapter(mAdapter);
		findViewById(R.id.top_back_btn).setOnClickListener(this);
		mSearchEdit = findViewById(R.id.ed_search);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Before any load there is nothing to filter.
				if(allData.isEmpty()){
					return;
				}
				String keyWords = mSearchEdit.getText().toString();

				itemBeans.clear();
				//如果输入框为空，则显示全部数据
				if (StringUtil.isEmpty(keyWords)) {
					itemBeans.addAll(allData);
				} else {
					//否则查找包含输入字符串的行
					for (int index = 0; index < allData.size(); index++) {
						ItemBean data = allData.get(index);
						// A tag matches if its name contains the text case-sensitively, or if its
						// pinyin initials contain the text ignoring case.
						if (data.mName.contains(keyWords) ||
								PinYinCodeUtil.getPinYinHeadChar(data.mName).toLowerCase().contains(keyWords.toLowerCase())) {
							itemBeans.add(data);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private  void handleDefaulProperties(boolean isSave) {
		List<Object> params = new ArrayList<Object>();
		if (isSave) {
			// Saving before a successful load would send the empty starting lists, so the save is
			// refused and a load is started instead.
			if (!isLoaded) {
				showToast("数据未加载，请稍后重试");
				handleDefaulProperties(false);
				return;
			}
			JSONObject propertiesValues =  new JSONObject();
			propertiesValues.put("color",colorList);
			propertiesValues.put("size",sizeList);
			params.add(propertiesValues.toJSONString());
		}
		DialogJst.startLoading(this);
		// One callback serves both calls: isSave decides whether the reply is parsed or just
		// acknowledged.
		NetHelper.post("/jht/webapi/item.aspx", isSave ? "SaveItemProperties" : "GetItemProperties", params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(Object result, String message) {
				DialogJst.stopLoading();
				if (!isSave) {
					JSONObject data = (JSONObject) result;
					// A null reply leaves isLoaded false, so saves stay blocked.
					if (data != null){
						isLoaded = true;
						if (data.containsKey("color")){
							JSONArray array = data.getJSONArray("color");
							colorList = (ArrayList<String>) JSONObject.parseArray(array.toJSONString(),String.class);
							// Loaded beans start unchecked and are appended to both lists, which
							// are not cleared first.
							for (String s:colorList){
								ItemBean bean = new ItemBean(s,false);
								itemBeans.add(bean);
								allData.add(bean);
							}
							mAdapter.notifyDataSetChanged();
						}
						if (data.containsKey("size")){
							JSONArray array = data.getJSONArray("size");
							sizeList = (ArrayList<String>) JSONObject.parseArray(array.toJSONString(),String.class);
						}
					}
				} else {
					showToast("操作成功");
				}

			}

			@Override
			public void onFailure(int code, String error) {
				DialogJst.stopLoading();
				JhtDialog.showError(GoodsColorSetActivity.this, error);
			}
		});
	}

	/**
	 * Builds one map per string under the key "spec", bound to tv_spec. For example, ["a","b"]
	 * gives {spec=a} and {spec=b}.
	 */
	private void handleData(GridView gv, ArrayList<String> data){
		List<Map<String,Object>> mapList = new ArrayList<>();

		for (int i = 0; i < data.size(); i++){
			Map<String,Object> itemMap = new HashMap<>();
			itemMap.put("spec", data.get(i));
			mapList.add(itemMap);
		}


		SimpleAdapter adapter = new SimpleAdapter(this,
				mapList,
				R.layout.item_spec,
				new String[]{ "spec"},
				new int[]{R.id.tv_spec});

		gv.setAdapter(adapter);
	}
	
	/**
	* 点击事件
    */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_save){
			tv_save.setVisibility(View.GONE);
			tv_edit.setVisibility(View.VISIBLE);
			// The saved colors are rebuilt from the full list, including rows hidden by the search,
			// so deletions made in edit mode are what gets sent.
			colorList.clear();
			for (ItemBean bean : allData){
				colorList.add(bean.mName);
			}
			//修改保存新增颜色方法
			handleDefaulProperties(true);
			// Add comes back and the refresh hides the delete icons again.
			btn_add.setVisibility(View.VISIBLE);
			mIsEdit = false;
			mAdapter.notifyDataSetChanged();
		}else if (v.getId() == R.id.tv_edit){
			tv_save.setVisibility(View.VISIBLE);
			tv_edit.setVisibility(View.GONE);
			btn_add.setVisibility(View.GONE);
			mIsEdit = true;
			// Entering edit mode clears every check mark, including on tags hidden by the search.
			for (ItemBean itemBean : allData){
				itemBean.mIsChecked = false;
			}
			mAdapter.notifyDataSetChanged();
		}else if (v.getId() == R.id.btn_add){
			JhtDialog.showInputText(this, "添加颜色",
					"请输入新的颜色名称", new JhtDialog.OnInputCommitListener() {
						@Override
						public void onInputCommit(String content) {
							if (StringUtil.isEmpty(content)){
								return;
							}

							// The duplicate check is exact and case-sensitive against colorList.
							if (colorList.contains(content)){
								showToast(content + "已存在");
								return;
							}

							colorList.add(0,content);
							// In select mode a new color starts checked, so it is returned unless
							// the user unchecks it.
							ItemBean bean = new ItemBean(content,isSelect);

							// The new tag goes to the top of both lists and is shown even if it
							// does not match the current search.
							itemBeans.add(0,bean);
							allData.add(0,bean);
							mAdapter.notifyDataSetChanged();
							// Each added color is saved at once, without pressing save.
							handleDefaulProperties(true);
						}
					});
		}else if (v.getId() == R.id.top_back_btn){
			if (isSelect){
				ArrayList<String> newColors = new ArrayList<>();
				// This reads allData, so checked tags hidden by the search are still returned.
				for (ItemBean bean : allData){
					if (bean.mIsChecked){
						newColors.add(bean.mName);
					}
				}

				Intent data = new Intent();
				data.putStringArrayListExtra("colors", newColors);
				setResult(RESULT_OK, data);
			}
			finish();
		}
	}



	/**
	 * The same instance sits in both allData and itemBeans.
	 */
	class ItemBean{
		public String mName;
		public boolean mIsChecked;

		public ItemBean(String name , boolean isChecked){
			mName = name;
			mIsChecked = isChecked;
		}
	}


	class TagFlowAdapter extends BaseAdapter {
		private Context mContext;
		private GridView mFlowLayout;
		private List<ItemBean> itemBeanList;
		public TagFlowAdapter(Context context, GridView flowLayout, List<ItemBean> data) {
			itemBeanList = data;
			mContext = context;
			mFlowLayout = flowLayout;
		}

		@Override
		public int getCount() {
			return itemBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_tv, mFlowLayout, false);
			final CheckBox tvTag = view.findViewById(R.id.cb_item);
			tvTag.setText(itemBeanList.get(position).mName+"");
			tvTag.setChecked(itemBeanList.get(position).mIsChecked);

			// The listener is attached after setChecked, so restoring the state does not write
			// back to the bean.
			tvTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						itemBeanList.get(position).mIsChecked = isChecked;

				}
			});

			// Outside select mode the box is disabled, so checks change only while picking colors.
			if (!isSelect) {
				tvTag.setEnabled(false);
			}

			ImageView tvDelete = view.findViewById(R.id.iv_delete);

			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This removes by position from the shown list, then the same bean from
					// allData; colorList changes only at the next save.
					ItemBean bean = itemBeanList.remove(position);
					if (allData.contains(bean)){
						allData.remove(bean);
					}
					notifyDataSetChanged();
				}
			});
			if (mIsEdit){
				tvDelete.setVisibility(View.VISIBLE);
			}else {
				tvDelete.setVisibility(View.GONE);
			}

			return view;
		}
	}
}
