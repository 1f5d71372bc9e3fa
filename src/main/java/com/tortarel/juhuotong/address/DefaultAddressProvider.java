/*
 * Implements JhtAddressProvider by reading province, city, county and street lists from the
 * AddressController singleton. Each list is handed to the caller's receiver as a new ArrayList, so
 * the receiver gets its own list object. Delivery is synchronous: send runs before each method
 * returns. provideProvince is the only lookup that returns its result directly instead of through
 * a receiver.
 */
package com.tortarel.juhuotong.address;

import android.content.Context;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.address.controller.AddressController;
import com.tortarel.juhuotong.address.model.CityModel;
import com.tortarel.juhuotong.address.model.CountryModel;
import com.tortarel.juhuotong.address.model.ProvinceModel;
import com.tortarel.juhuotong.address.model.StreeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认地址信息提供类
 */
public class DefaultAddressProvider implements JhtAddressProvider {
    /** app上下文 */
    private Context mContext;

    public DefaultAddressProvider(Context context) {
        mContext = context;
    }

    /** 加载省份列表 */
    @Override
    public void provideProvinces(AddressReceiver<ProvinceModel> receiver) {
        ArrayList<ProvinceModel> provinces = AddressController.getInstance().getProvinceList(mContext);
        receiver.send(new ArrayList<ProvinceModel>(provinces));
    }

    /** 加载省对象 */
    @Override
    public ProvinceModel provideProvince(String provinceName) {
        List<ProvinceModel> provinces = AddressController.getInstance().getProvinceList(mContext);
        // When Lists.notEmpty reports the list as empty, null is returned without searching.
        if (!Lists.notEmpty(provinces))
            return null;
        ProvinceModel provinceModel = null;
        // 封装省份
        for (int i = 0; i < provinces.size(); i++) {
            ProvinceModel p = provinces.get(i);
            if (p != null && !StringUtil.isEmpty(p.name)
                    && !StringUtil.isEmpty(provinceName) && p.name.contains(provinceName)) {
                provinceModel = provinces.get(i);
                provinceModel.index = i;
                break;
            }
        }
        return provinceModel;
    }

    /** 加载城市列表 */
    public void provideCitiesWith(String provinceId, AddressReceiver<CityModel> receiver) {
        ArrayList<CityModel> cities = AddressController.getInstance().getCityListByID(provinceId);
        receiver.send(new ArrayList<CityModel>(cities));
    }

    /** 加载县/区列表 */
    public void provideCountiesWith(CityModel city, AddressReceiver<CountryModel> receiver) {
        // Counties are looked up by the CityModel object, not by an id.
        ArrayList<CountryModel> countries = AddressController.getInstance().getCoutryList(city);
        receiver.send(new ArrayList<CountryModel>(countries));
    }
    
    /** 加载街道列表 */
    public void provideStreetsWith(String countryId, AddressReceiver<StreeModel> receiver) {
        // countryId is not passed on; the street list comes from getStreeList, which takes no
        // argument.
        ArrayList<StreeModel> strees = AddressController.getInstance().getStreeList();
        receiver.send(new ArrayList<StreeModel>(strees));
    }
}
