/*
 * Builds a three-column region chooser whose columns form a cascade: the province list comes from
 * the shared loader or, when the loader has none, from the city JSON asset parsed with Gson. Each
 * selection replaces the list of the column to its right. The three list fields hold the data
 * behind what each wheel currently shows, so the getters index them with the wheel's current
 * position. Refilling resets each child wheel to its first entry, so after a province change the
 * city and area start at index 0.
 */
package com.tortarel.JustErp.lib.style.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortarel.JustErp.lib.style.wheelpicker.WheelPicker;
import com.tortarel.JustErp.lib.style.wheelpicker.model.CityInfo;
import com.tortarel.JustErp.lib.style.wheelpicker.utils.AssetsUtils;
import com.tortarel.JustErp.lib.style.wheelpicker.utils.CityListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Three wheels for province, city and area, filled from the city asset (through CityListLoader if
 * it has loaded, otherwise read here). Changing the province refills the cities, changing the
 * city refills the areas.
 */
public class WheelAreaPicker extends LinearLayout implements IWheelAreaPicker {
    private final WheelPicker mProvincePicker;
    private final WheelPicker mCityPicker;
    private final WheelPicker mAreaPicker;
    /**
     * Never null: each list is replaced either by real data or by a fresh empty list, so the
     * size() checks in the getters and refill methods can run at any time.
     */
    private List<CityInfo> mProvinceList = new ArrayList<>();
    private List<CityInfo.CityListBeanX> mCityList = new ArrayList<>();
    private List<CityInfo.CityListBeanX.CityListBean> mAreaList = new ArrayList<>();

    public WheelAreaPicker(Context context) {
        this(context, null);
    }

    public WheelAreaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mProvincePicker = new WheelPicker(context);
        mCityPicker = new WheelPicker(context);
        mAreaPicker = new WheelPicker(context);
        // Zero width with equal weights splits the row into three equal columns.
        addView(mProvincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mCityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mAreaPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Runs before the listeners are attached. loadProvinces fills the cities and areas itself
        // by calling setCityData(0).
        loadProvinces(context);

        mProvincePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The position indexes mProvinceList directly because the wheel's names were built
                // from that list in the same order.
                setCityData(position);
            }
        });
        mCityPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                setAreaData(position);
            }
        });
    }

    /**
     * Takes the loader's provinces when it returns a list; otherwise it reads and parses the asset
     * here. A missing asset or a null parse result leaves an empty province list, and then every
     * wheel is empty.
     */
    private void loadProvinces(Context context) {
        List<CityInfo> provinces = CityListLoader.getInstance().getProvinces();
        if (provinces == null) {
            String json = AssetsUtils.getString(context, CityListLoader.CITY_JSON);
            if (json != null) {
                // The TypeToken subclass carries the generic List<CityInfo> type that Gson needs
                // to build CityInfo elements rather than plain maps.
                provinces = new Gson().fromJson(json, new TypeToken<List<CityInfo>>() {
                }.getType());
            }
        }
        mProvinceList = provinces == null ? new ArrayList<CityInfo>() : provinces;
        List<String> names = new ArrayList<>();
        for (CityInfo info : mProvinceList) {
            names.add(info.name);
        }
        mProvincePicker.setData(names);
        mProvincePicker.setSelectedItemPosition(0);
        // Called directly so the cascade also runs for the initial selection, not only when the
        // user scrolls.
        setCityData(0);
    }

    private void setCityData(int provincePosition) {
        mCityList = new ArrayList<>();
        // The bound check covers an empty province list: position 0 with size 0 keeps the empty
        // list, so the city wheel is emptied instead of throwing.
        if (provincePosition < mProvinceList.size() && mProvinceList.get(provincePosition).cityList != null) {
            // mCityList is the province's own list, not a copy, and it is read later by getCity
            // and setAreaData.
            mCityList = mProvinceList.get(provincePosition).cityList;
        }
        List<String> names = new ArrayList<>();
        for (CityInfo.CityListBeanX city : mCityList) {
            names.add(city.name);
        }
        mCityPicker.setData(names);
        mCityPicker.setSelectedItemPosition(0);
        // Fills the area column from the first city, which matches the city wheel that was reset
        // to position 0 just above.
        setAreaData(0);
    }

    private void setAreaData(int cityPosition) {
        mAreaList = new ArrayList<>();
        // Same guard as for cities: a province with no cities or a city without a district list
        // gives an empty area wheel.
        if (cityPosition < mCityList.size() && mCityList.get(cityPosition).cityList != null) {
            mAreaList = mCityList.get(cityPosition).cityList;
        }
        List<String> names = new ArrayList<>();
        for (CityInfo.CityListBeanX.CityListBean area : mAreaList) {
            names.add(area.name);
        }
        mAreaPicker.setData(names);
        mAreaPicker.setSelectedItemPosition(0);
    }

    @Override
    public String getProvince() {
        int position = mProvincePicker.getCurrentItemPosition();
        // Returns an empty string when the position lies past the list, for example position 0 on
        // an empty province list.
        return position < mProvinceList.size() ? mProvinceList.get(position).name : "";
    }

    @Override
    public String getCity() {
        int position = mCityPicker.getCurrentItemPosition();
        return position < mCityList.size() ? mCityList.get(position).name : "";
    }

    @Override
    public String getArea() {
        // Once hideArea has made the wheel GONE, the area is reported as empty even though
        // mAreaList is still filled.
        if (mAreaPicker.getVisibility() != VISIBLE) {
            return "";
        }
        int position = mAreaPicker.getCurrentItemPosition();
        return position < mAreaList.size() ? mAreaList.get(position).name : "";
    }

    @Override
    public void hideArea() {
        // A GONE child gives up its weight, so the province and city wheels then take half the row
        // each.
        mAreaPicker.setVisibility(GONE);
    }
}
