/*
 * Caches TblSku rows in the DbHelper database, keyed by the un_sku_id column. Lookup and single
 * remove upper-case the id first, so "ab1" and "AB1" reach the same row, while set saves the
 * object as given. Errors are logged and swallowed, and lookups then return null or an empty list.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class SkuCache {
	private Context context;
	
	public SkuCache(Context context){		
		this.context = context;
	}
	
	/**
	 * 按唯一skuid获取sku信息
	 * 
	 * @param unSkuId
	 * @return
	 */
	public TblSku getSkuInfo(String unSkuId) {
		TblSku sku = null;
		try {
			// The query compares against the upper-cased id, so a row is found only if its stored
			// un_sku_id is upper case.
			unSkuId = unSkuId.toUpperCase();
			sku = DbHelper.getDb().selector(TblSku.class).where("un_sku_id", "=", unSkuId).findFirst();
		} catch (DbException e) {
			DebugLog.e(e.toString());
		}
		// Null when no row matches or the query fails.
		return sku;
	}
	
	public void set(TblSku sku) {		
		try {
			// saveOrUpdate chooses insert or update from the row's id.
			DbHelper.getDb().saveOrUpdate(sku);
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
    }
	
	public void remove(String unSkuId) {		
		try {
			unSkuId = unSkuId.toUpperCase();
			DbHelper.getDb().delete(TblSku.class,WhereBuilder.b("un_sku_id","=",unSkuId));			
		} catch (DbException e) {
			DebugLog.e(e.toString());
		}
    }
	
	public void removeAll() {		
		try {
			// Deletes every cached SKU.
			DbHelper.getDb().delete(TblSku.class);			
		} catch (DbException e) {
			DebugLog.e(e.toString());
		}
    }
	
	public List<TblSku> getAll() {
		List<TblSku> list = new ArrayList<TblSku>();
		try {
			// On DbException, the empty list created above is returned.
			list = DbHelper.getDb().selector(TblSku.class).findAll();
		} catch (DbException e) {
			DebugLog.i(e.toString());
		}
		
		return list;
	}	
}
