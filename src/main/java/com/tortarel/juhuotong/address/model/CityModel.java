/*
 * One city in the bundled region tree. Its cityList holds its districts as CountryModel entries,
 * which getCoutryList copies out.
 */
package com.tortarel.juhuotong.address.model;

import java.io.Serializable;
import java.util.List;

public class CityModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index;

    public String id = "";

    public String name = "";

    public List<CountryModel> cityList;
}
