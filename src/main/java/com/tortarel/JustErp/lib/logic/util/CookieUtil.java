/*
 * Builds an Apache HttpClient CookieStore from cookie strings stored in the local database, and
 * pulls login and registration fields out of a raw cookie header. get splits every stored value on
 * ";" and "=", and tags each pair with the domain taken from the server address. Cookie2SP and
 * Cookie2Reg use filterValue to find a key, then write the result into JustSP or into static
 * AppConfig fields.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.xutils.ex.DbException;

public class CookieUtil {
	
	/**
	 * 获取特定域名的cookie
	 * **/
	public static CookieStore get(Context context,String serverAdress) {
		String domainStr=serverAdress.toLowerCase().replace("http://","").replace("https://","").replaceAll("/", "");
		
		CookieStore cookieStore=new BasicCookieStore();
		
		try {
			// Every stored row is read whatever its domain, and all their pairs go into this one
			// store.
			List<CookieDomain> cookiesList = DbHelper.getDb().findAll(CookieDomain.class);
			if (cookiesList != null) {
			    Iterator<CookieDomain> iterator = cookiesList.iterator();  
			    //使用循环来遍历迭代器中的元素。  
			    while (iterator.hasNext()) {
			    	CookieDomain dcookie = iterator.next();
			    	String[] splits = dcookie.getValue().split(";");
			    	for (String arr : splits) {
			    		if(arr.indexOf("=")>=0){
			    			// A value that contains "=" splits into more than two parts, and only
			    			// svalues[1] is kept.
			    			String[] svalues = arr.trim().split("=");
			    			if(svalues.length<2){
			    				continue;//没有值关联，直接跳过
			    			}
			    			else if(svalues[0].equals("domain")||svalues[0].equals("expires")||svalues[0].equals("path")){//跳过domain、expires、path属性
			    				continue;
			    			}
			    			else{
								BasicClientCookie cookie = new BasicClientCookie(svalues[0],svalues[1]);
								cookie.setDomain(domainStr);
								cookieStore.addCookie(cookie);
			    			}
		    			}
					}
			    }
			} 
		} catch (DbException e) {
			// On a database error the store is returned as far as it was filled.
			e.printStackTrace();
		}
		
        return cookieStore;
    }
	
	/**
	 * 登录数据cookie转sp
	 * ***/
	public static void Cookie2SP(String cookie,JustSP sp){
		// Without a u_cid pair nothing is written to sp.
		if(cookie==null || cookie.isEmpty() || filterValue(cookie,"u_cid").isEmpty()){
		}else{
			String lId = filterValue(cookie,"u_lid");
			String uId = filterValue(cookie,"u_id");
			String co_name = filterValue(cookie,"u_co_name");
			co_name = urlDeocde(co_name);
			String u_name = filterValue(cookie,"u_name");
			u_name = urlDeocde(u_name);
			//登录成功
			sp.updateLoginFlag();
			sp.updateUserInfo(lId, uId, co_name, u_name);
		}
	}
	
	/**
	 * 注册数据cookie转AppConfig
	 * ***/
	public static void Cookie2Reg(String cookie){
		// The Banding_Supplier value is JSON. A parse failure is swallowed, which can leave the
		// AppConfig fields partly set.
		String bd_supplier = getVal(cookie,"Banding_Supplier");
		if(bd_supplier==null || bd_supplier.isEmpty()){
			
		}else{
			try {
				JSONObject obj = JSONObject.parseObject(bd_supplier);
				AppConfig.r_type = obj.getString("type");
				AppConfig.r_coid = obj.getString("coid");
				AppConfig.r_name = obj.getString("name");
				AppConfig.r_phone = obj.getString("phone");
				
			} catch (Exception e) {
			}
			
		}
	}
	
	/***
	 * 从cookie中取出自己需要的值
	 * cookie 数据
	 * key 自己需要的值对应去key
	 * */
	public static String getVal(String cookie,String key){
		String val = "";
		if (cookie == null || cookie.isEmpty()) {
		}
		else{
			val = filterValue(cookie, key);
		}
		
		return val;
	}
	
	/***
	 * 把key对应的value抽取出来
	 * cookie 数据
	 * key 自己需要的值对应去key
	 * */
	private static String filterValue(String cookie,String key) {
        // Keys must match exactly after trimming. A pair whose value holds "=" is skipped, for
        // example "a=1; u_id=7" with key "u_id" gives "7".
        String[] cooklieArr = cookie.split(";");
        if (cooklieArr == null || cooklieArr.length == 0) {
            return "";
        }
        if (cookie.contains(key)) {
            for (String str : cooklieArr) {
                String[] keys = str.split("=");
                if (keys.length == 2) {
                    if (keys[0].trim().equals(key)) {
                        return keys[1].trim();
                    }
                }
            }
        }
        return "";
    }
	
	/***
	 * url解码
	 * */
	public static String urlDeocde(String str){
		try {
			// Returns the input unchanged if UTF-8 is unsupported. Malformed percent escapes throw
			// IllegalArgumentException, which is not caught.
			str = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

}
