/*
 * Drives a three-level province, city and county picker built from one inflated layout: three tabs
 * above one ListView. mTabIndex decides which list and which chosen item the inner adapter shows,
 * so each handler updates the state fields and then calls refresh. Lists come from
 * DefaultAddressProvider through receiver callbacks that replace mProvinces, mCities or mCounties.
 * Choosing an item clears the lower levels, loads the next list and moves to the next tab. The
 * listener fires when a county is chosen or when the next level's list is empty.
 */
package com.tortarel.juhuotong.address;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.address.model.CityModel;
import com.tortarel.juhuotong.address.model.CountryModel;
import com.tortarel.juhuotong.address.model.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区三级选择器：顶部三个页签（省/市/区），下方为当前级别的列表。
 * 选中区县后把整条选择交给 OnAddressSelectedListener；街道级没有数据，回调时为 null。
 */
public class JhtAddressSelector implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int INDEX_PROVINCE = 0;
    private static final int INDEX_CITY = 1;
    private static final int INDEX_COUNTY = 2;

    private final Context mContext;
    private final JhtAddressProvider mProvider;
    private OnAddressSelectedListener mListener;

    private View mView;
    private TextView mProvinceTab;
    private TextView mCityTab;
    private TextView mCountyTab;
    private ListView mListView;
    private final AddressAdapter mAdapter = new AddressAdapter();

    /**
     * Lists for each level, shown by the adapter. The receivers replace them wholesale and turn
     * null data into an empty list.
     */
    private List<ProvinceModel> mProvinces = new ArrayList<>();
    private List<CityModel> mCities = new ArrayList<>();
    private List<CountryModel> mCounties = new ArrayList<>();

    /**
     * Chosen item of each level. A lower level is only set while the levels above it are set,
     * because choosing a higher level clears the lower ones.
     */
    private ProvinceModel mProvince;
    private CityModel mCity;
    private CountryModel mCounty;

    /** 当前显示的级别 */
    private int mTabIndex = INDEX_PROVINCE;

    /**
     * @param addressModel 预选地址，按 receiver_state / receiver_city / receiver_district 的名称匹配，可为 null
     */
    public JhtAddressSelector(Context context, AddressModel addressModel) {
        // initViews must run before refresh, which writes to the tabs. The final refresh shows
        // whichever tab preselect reached.
        mContext = context;
        mProvider = new DefaultAddressProvider(context);
        initViews();
        loadProvinces();
        if (addressModel != null) {
            preselect(addressModel);
        }
        refresh();
    }

    private void initViews() {
        // Inflated without a parent; the caller attaches it through getView.
        mView = LayoutInflater.from(mContext).inflate(R.layout.address_selector_layout, null);
        mProvinceTab = mView.findViewById(R.id.tv_selector_province);
        mCityTab = mView.findViewById(R.id.tv_selector_city);
        mCountyTab = mView.findViewById(R.id.tv_selector_county);
        mListView = mView.findViewById(R.id.address_selector_list);
        mProvinceTab.setOnClickListener(this);
        mCityTab.setOnClickListener(this);
        mCountyTab.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public View getView() {
        return mView;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mListener = listener;
    }

    private void loadProvinces() {
        mProvider.provideProvinces(new JhtAddressProvider.AddressReceiver<ProvinceModel>() {
            @Override
            public void send(List<ProvinceModel> data) {
                mProvinces = data == null ? new ArrayList<ProvinceModel>() : data;
            }
        });
    }

    private void loadCities(ProvinceModel province) {
        // Cities are requested by province id, whereas counties are requested with the whole city
        // model.
        mProvider.provideCitiesWith(province.id, new JhtAddressProvider.AddressReceiver<CityModel>() {
            @Override
            public void send(List<CityModel> data) {
                mCities = data == null ? new ArrayList<CityModel>() : data;
            }
        });
    }

    private void loadCounties(CityModel city) {
        mProvider.provideCountiesWith(city, new JhtAddressProvider.AddressReceiver<CountryModel>() {
            @Override
            public void send(List<CountryModel> data) {
                mCounties = data == null ? new ArrayList<CountryModel>() : data;
            }
        });
    }

    /**
     * 按名称定位预选的省、市、区；找不到的一级及其下级保持未选。
     */
    private void preselect(AddressModel model) {
        if (TextUtils.isEmpty(model.receiver_state)) {
            return;
        }
        // The province is looked up by name through the provider. The city and county are searched
        // in the lists that the loads just stored, so those searches see only what the receivers
        // set before loadCities or loadCounties returned.
        ProvinceModel province = mProvider.provideProvince(model.receiver_state);
        if (province == null) {
            return;
        }
        mProvince = province;
        loadCities(province);
        // The tab advances as each level is matched, so the picker opens on the first level still
        // to be filled in, or on the county list.
        mTabIndex = INDEX_CITY;
        CityModel city = findByName(mCities, model.receiver_city);
        if (city == null) {
            return;
        }
        mCity = city;
        loadCounties(city);
        mTabIndex = INDEX_COUNTY;
        // If no county matches, mCounty stays null while the county tab stays open.
        mCounty = findByName(mCounties, model.receiver_district);
    }

    private static <T> T findByName(List<T> list, String name) {
        // An empty name matches nothing, so an address with no city stops at the city tab.
        if (TextUtils.isEmpty(name) || list == null) {
            return null;
        }
        for (T t : list) {
            // TextUtils.equals compares exactly, and the first item with an equal name wins.
            if (TextUtils.equals(name, nameOf(t))) {
                return t;
            }
        }
        return null;
    }

    private static String nameOf(Object o) {
        if (o instanceof ProvinceModel) {
            return ((ProvinceModel) o).name;
        } else if (o instanceof CityModel) {
            return ((CityModel) o).name;
        } else if (o instanceof CountryModel) {
            return ((CountryModel) o).name;
        }
        // Any other type has an empty name, which never equals the non-empty names that findByName
        // searches for.
        return "";
    }

    @Override
    public void onClick(View v) {
        // The province tab can always be chosen. The city and county tabs switch only once their
        // parent level is chosen; otherwise the click just refreshes the current tab.
        if (v == mProvinceTab) {
            mTabIndex = INDEX_PROVINCE;
        } else if (v == mCityTab && mProvince != null) {
            mTabIndex = INDEX_CITY;
        } else if (v == mCountyTab && mCity != null) {
            mTabIndex = INDEX_COUNTY;
        }
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mTabIndex) {
            case INDEX_PROVINCE:
                // position indexes the list being shown, which on this tab is mProvinces.
                mProvince = mProvinces.get(position);
                // The index of the chosen row is stored on the model itself.
                mProvince.index = position;
                // Choosing a province clears the city, the county and the old county list, so the
                // lower tabs cannot show items from the previous province.
                mCity = null;
                mCounty = null;
                mCounties = new ArrayList<>();
                loadCities(mProvince);
                mTabIndex = INDEX_CITY;
                // With no cities the choice is complete: the listener gets the province with a
                // null city and county.
                if (mCities.isEmpty()) {
                    notifySelected();
                }
                break;
            case INDEX_CITY:
                mCity = mCities.get(position);
                mCity.index = position;
                mCounty = null;
                loadCounties(mCity);
                mTabIndex = INDEX_COUNTY;
                // With no counties the choice ends here, and the listener gets a null county.
                if (mCounties.isEmpty()) {
                    notifySelected();
                }
                break;
            case INDEX_COUNTY:
                mCounty = mCounties.get(position);
                mCounty.index = position;
                // Picking a county always reports; the tab stays on counties, so another pick
                // reports again.
                notifySelected();
                break;
            default:
                break;
        }
        refresh();
    }

    private void notifySelected() {
        if (mListener != null) {
            // The fourth argument, the street level, is always null.
            mListener.onAddressSelected(mProvince, mCity, mCounty, null);
        }
    }

    /** 刷新页签文字和列表内容 */
    private void refresh() {
        mProvinceTab.setText(mProvince == null ? "请选择" : mProvince.name);
        // Each lower tab is visible only once its parent is chosen; an unchosen level shows the
        // placeholder text.
        mCityTab.setVisibility(mProvince == null ? View.GONE : View.VISIBLE);
        mCityTab.setText(mCity == null ? "请选择" : mCity.name);
        mCountyTab.setVisibility(mCity == null ? View.GONE : View.VISIBLE);
        mCountyTab.setText(mCounty == null ? "请选择" : mCounty.name);
        mProvinceTab.setSelected(mTabIndex == INDEX_PROVINCE);
        mCityTab.setSelected(mTabIndex == INDEX_CITY);
        mCountyTab.setSelected(mTabIndex == INDEX_COUNTY);
        // notifyDataSetChanged makes the adapter read currentList again, and setSelection(0)
        // scrolls the new list to the top.
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(0);
    }

    private List<?> currentList() {
        if (mTabIndex == INDEX_CITY) {
            return mCities;
        } else if (mTabIndex == INDEX_COUNTY) {
            return mCounties;
        }
        // Any index other than city or county shows the province list.
        return mProvinces;
    }

    private Object currentSelected() {
        if (mTabIndex == INDEX_CITY) {
            return mCity;
        } else if (mTabIndex == INDEX_COUNTY) {
            return mCounty;
        }
        return mProvince;
    }

    /**
     * Holds no data of its own: every call reads currentList and currentSelected, so it follows
     * mTabIndex after each notifyDataSetChanged.
     */
    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentList().size();
        }

        @Override
        public Object getItem(int position) {
            return currentList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.address_selector_item, parent, false);
            }
            TextView nameText = convertView.findViewById(R.id.tv_address_name);
            Object item = getItem(position);
            nameText.setText(nameOf(item));
            // The highlight compares by identity with the chosen model, which works because chosen
            // items are taken from these same lists.
            nameText.setSelected(item == currentSelected());
            return convertView;
        }
    }
}
