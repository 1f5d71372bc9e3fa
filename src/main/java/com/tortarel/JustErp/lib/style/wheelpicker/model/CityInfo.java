/*
 * Three-level data model of provinces, their cities and each city's areas, filled by field name
 * from JSON; the innermost level's toString returns only its name, so it displays as plain text.
 */
package com.tortarel.JustErp.lib.style.wheelpicker.model;

import java.util.List;

public class CityInfo {
    public String id;
    public String name;
    public String pinYin;
    public int gisBd09Lat;
    public int gisBd09Lng;
    public int gisGcj02Lat;
    public int gisGcj02Lng;
    public List<CityListBeanX> cityList;

    public static class CityListBeanX {
        public String id;
        public String name;
        public List<CityListBean> cityList;

        public static class CityListBean {
            public String id;
            public String name;

            @Override
            public String toString() {
                return name;
            }
        }
    }
}
