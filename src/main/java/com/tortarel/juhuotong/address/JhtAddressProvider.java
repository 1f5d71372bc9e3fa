/*
 * Declares the province, city, county and street lookups. List results are delivered through an
 * AddressReceiver callback rather than returned, except for provideProvince, which returns a
 * single model.
 */
package com.tortarel.juhuotong.address;

import com.tortarel.juhuotong.address.model.CityModel;
import com.tortarel.juhuotong.address.model.CountryModel;
import com.tortarel.juhuotong.address.model.ProvinceModel;
import com.tortarel.juhuotong.address.model.StreeModel;

import java.util.List;

/**
 * 提供地址的接口，获取省市县的信息
 */
public interface JhtAddressProvider {
    /** 加载省份列表 */
    void provideProvinces(AddressReceiver<ProvinceModel> receiver);

    /** 加载省对象 */
    ProvinceModel provideProvince(final String provinceName);

    /** 加载城市列表 */
    void provideCitiesWith(String provinceId, AddressReceiver<CityModel> receiver);

    /** 加载县/区列表 */
    void provideCountiesWith(CityModel city, AddressReceiver<CountryModel> receiver);
    
    /** 加载街道列表 */
    void provideStreetsWith(String countryId, AddressReceiver<StreeModel> receiver);

    /**
     * Receives one loaded list per call.
     */
    interface AddressReceiver<T> {
        void send(List<T> data);
    }
}
