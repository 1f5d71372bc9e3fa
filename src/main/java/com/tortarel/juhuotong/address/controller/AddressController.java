/*
 * Keeps one province/city/district tree for the whole process, read from a bundled JSON asset, and
 * answers lookups on it. It also forwards address recognition, freight and default-address
 * requests to AddressManager. The tree sits in a static list shared by every caller.
 * getProvinceList or init must run before getCityListByID or getCityListByName, which otherwise
 * return empty lists. clear drops the tree, so the next getProvinceList parses the asset again.
 */
package com.tortarel.juhuotong.address.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.address.model.AddressModel;
import com.tortarel.juhuotong.address.model.CityModel;
import com.tortarel.juhuotong.address.model.CountryModel;
import com.tortarel.juhuotong.address.model.ProvinceModel;
import com.tortarel.juhuotong.address.model.StreeModel;
import com.tortarel.juhuotong.address.utils.JsonUtil;
import com.tortarel.juhuotong.model.sku.SkuCheckModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddressController {
    /**
     * Null or empty means not loaded, and getProvinceList then parses the asset again.
     */
    private static ArrayList<ProvinceModel> mDistinctList = null;
    private static AddressController instance = new AddressController();
    public static AddressController getInstance() {
        return instance;
    }

    public void init(Context context) {
        getProvinceList(context);
    }


    /**
     * Synchronized, so loads through this method run one at a time. An empty cached list counts as
     * not loaded and triggers a new parse.
     */
    public synchronized ArrayList<ProvinceModel> getProvinceList(final Context context) {
        if (mDistinctList != null && mDistinctList.size() > 0) {
            return mDistinctList;
        } else {
            return loadLocalAddressData(context);
        }
    }

    /**
     * 从assets中加载json数据
     */
    public ArrayList<ProvinceModel> loadLocalAddressData(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("china_city_data.json");
            String json = inputStream2String(inputStream);
            // On any open, read or parse failure the exception is only logged. mDistinctList then
            // keeps its previous value, so the caller may receive null.
            mDistinctList = JsonUtil.parseJson2List(json, ProvinceModel.class);
        } catch (Exception e) {
            Log.d("AddressController", "------->" + e.getMessage());
        } finally {
            // For the stream this acts as a null check, so the stream is closed only if open
            // succeeded.
            if (!isNull(inputStream)) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //保持沉默
                }
            }
        }

        return mDistinctList;
    }

    /**
     * 输入流转换成字符串
     */
    public String inputStream2String(InputStream from) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int i;
        // Reads one byte at a time. toString then decodes all the bytes with the platform default
        // charset.
        while ((i = from.read()) != -1) {
            buffer.write(i);
        }
        return buffer.toString();
    }

    public boolean isNull(Object obj) {
        // True for null and for any object equal to the empty string.
        if (obj == null || obj == "" || obj.equals(""))
            return true;
        else
            return false;
    }

    /**
     * Copies the cities of the first province whose id matches into a new list. An unknown id or
     * an unloaded tree gives an empty list.
     */
    public ArrayList<CityModel> getCityListByID(String id) {
        ArrayList<CityModel> cityModelList = new ArrayList<>();
        if (Lists.notEmpty(mDistinctList)) {
            for (ProvinceModel provinceModel : mDistinctList) {
                if (provinceModel != null && TextUtils.equals(id, provinceModel.id)) {
                    cityModelList.addAll(provinceModel.cityList);
                    break;
                }
            }
        }
        return cityModelList;
    }
    /**
     * Same lookup as getCityListByID, but it matches the province name.
     */
    public ArrayList<CityModel> getCityListByName(String name) {
        ArrayList<CityModel> cityModelList = new ArrayList<>();
        if (Lists.notEmpty(mDistinctList)) {
            for (ProvinceModel provinceModel : mDistinctList) {
                if (provinceModel != null && TextUtils.equals(name, provinceModel.name)) {
                    cityModelList.addAll(provinceModel.cityList);
                    break;
                }
            }
        }
        return cityModelList;
    }
    //地区
    public ArrayList<CountryModel> getCoutryList(CityModel cityModel) {
        ArrayList<CountryModel> countryModelList = new ArrayList<>();
        // A city keeps its districts in its cityList field. A null city or an empty list gives an
        // empty result.
        if (cityModel != null && Lists.notEmpty(cityModel.cityList)) {
            countryModelList.addAll(cityModel.cityList);
        }
        return countryModelList;
    }

    /**
     * Returns a new empty list on each call.
     */
    public ArrayList<StreeModel> getStreeList(){
        return new ArrayList<>();
    }
    /**
     * Same truncation as the address row: more than three characters become the first three plus
     * "...". Null and short text come back unchanged.
     */
    public String getTextLengthThree(String text){
        if (!TextUtils.isEmpty(text) && text.length() > 3) {
            text = text.substring(0, 3) + "...";
        }
        return text;
    }
    /**
     * Empties the shared list in place before dropping it, so any caller still holding the list
     * from getProvinceList now sees it empty.
     */
    public void clear(){
        if (mDistinctList != null) {
            mDistinctList.clear();
            mDistinctList = null;
        }
    }
    /**
     * 判断EditText是否有输入内容
     *
     * */
    public boolean isEditTextHaveContent(EditText editText){
        // Whitespace counts as content, because TextUtils.isEmpty checks only for null or zero
        // length.
        if(editText != null && editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString())){
            return true;
        }
        return false;
    }

    /**
     * 智能识别地址
     *
     * */
    public void getIntellectAddress(Activity activity, String text, JHTAPICallback jhtapiCallback){
        // This method and the two below only forward to the AddressManager singleton, which sends
        // the request.
        AddressManager.getInstance().getIntellectAddress(activity,text,jhtapiCallback);
    }

    /**
     * 由地址获取运费等信息
     * */
    public void getLogisticsFree(AddressModel addressModel,List<SkuCheckModel> skuCheckModelList, JHTAPICallback jhtapiCallback){
        AddressManager.getInstance().getLogisticsFree(addressModel,skuCheckModelList,jhtapiCallback);
    }
    /**
     * 获取默认收货地址
     * */
    public void getDefaultReceiverAddreses(Activity activity, String owner_co_id, JHTAPICallback jhtapiCallback){
        AddressManager.getInstance().getDefaultReceiverAddreses(activity,owner_co_id,jhtapiCallback);
    }



}
