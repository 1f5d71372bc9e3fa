/*
 * Stores string key/value pairs as Hash rows in the DbHelper database. set builds a row and hands
 * it to saveOrUpdate, get returns the value of the first row for a key, and remove and removeAll
 * delete rows. Each method catches errors and logs them, so callers get no exception.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.Hash;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

public class HashHelp {
	private Context context;
	
	public HashHelp(Context context){		
		this.context = context;
	}	
	
	public String get(String key) {		
		// Empty string both when the key is missing and when the lookup fails.
		String val = "";
		try {
			Hash hash = DbHelper.getDb().selector(Hash.class).where("key", "=", key).findFirst();
			if(hash!=null){
				val = hash.getVal();
			}			
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
		return val;
    }
	
	public void set(String key,String val) {		
		Hash hash = new Hash();
		hash.setKey(key);
		hash.setVal(val);
		try {
			// saveOrUpdate chooses between insert and update by the row's id as mapped in Hash.
			DbHelper.getDb().saveOrUpdate(hash);
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
    }	
	
	public void remove(String key) {		
		try {
			// Deletes all rows with this key, if any.
			DbHelper.getDb().delete(Hash.class,WhereBuilder.b("key","=",key));			
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
    }
	
	public void removeAll() {		
		try {
			// Deletes every Hash row.
			DbHelper.getDb().delete(Hash.class);			
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
    }
	
	public List<Hash> getAll() {
		List<Hash> list = new ArrayList<Hash>();
		try {
			// On failure, the empty list created above is returned.
			list = DbHelper.getDb().findAll(Hash.class);
		} catch (Exception e) {
			DebugLog.i(e.toString());
		}
		
		return list;
	}	
}
