/*
 * Lazily created singleton that parses a JSON asset into a province list on a background thread
 * and keeps it for later reads. Call init first; until its thread finishes, getProvinces returns
 * null.
 */
package com.tortarel.JustErp.lib.style.wheelpicker.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortarel.JustErp.lib.style.wheelpicker.model.CityInfo;

import java.lang.reflect.Type;
import java.util.List;

public class CityListLoader {
    public static final String CITY_JSON = "china_city_data.json";
    private static volatile CityListLoader instance;

    private CityListLoader() {
    }

    public static CityListLoader getInstance() {
        if (instance == null) {
            synchronized (CityListLoader.class) {
                // This second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new CityListLoader();
                }
            }
        }

        return instance;
    }

    /**
     * This is volatile so that the list written by the loader thread is visible to threads that
     * call getProvinces.
     */
    private volatile List<CityInfo> provinces;

    public void init(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = AssetsUtils.getString(context, CITY_JSON);
                Type type = new TypeToken<List<CityInfo>>(){}.getType();
                provinces = new Gson().fromJson(city, type);
            }
        }).start();
    }

    public List<CityInfo> getProvinces(){
        return provinces;
    }
}
