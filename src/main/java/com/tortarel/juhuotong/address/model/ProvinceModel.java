/*
 * Top level of the region tree parsed from the asset. cityList holds its cities, which
 * getCityListByID and getCityListByName copy out.
 */
package com.tortarel.juhuotong.address.model;

import java.io.Serializable;
import java.util.List;

public class ProvinceModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;

    public String id = "";

    public String name = "";

    public List<CityModel> cityList;
}
