/*
 * Callback that receives the chosen province, city, county and street models together in one call.
 */
package com.tortarel.juhuotong.address;

import com.tortarel.juhuotong.address.model.CityModel;
import com.tortarel.juhuotong.address.model.CountryModel;
import com.tortarel.juhuotong.address.model.ProvinceModel;
import com.tortarel.juhuotong.address.model.StreeModel;

public interface OnAddressSelectedListener {
    void onAddressSelected(ProvinceModel province, CityModel city, CountryModel county, StreeModel streeModel);
}
