/*
 * Reads and writes named settings as Sys key/value rows through DbHelper. The message-time and
 * test-IP accessors are thin wrappers over the fixed keys "msgUpTime" and "testIP".
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.Sys;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;

public class SysConfigDb {
	private Context context;
	private String msgUpTime = "1999-09-09 09:09:09.999";
	
	public SysConfigDb(Context context){		
		this.context = context;
	}
	
	public String getVal(String key) {		
		// Empty string when the key is absent or the query fails.
		String val = "";
		try {
			Sys sys = DbHelper.getDb().selector(Sys.class).where("key", "=", key).findFirst();
			if(sys!=null){
				val = sys.getVal();
			}			
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
		return val;
    }
	
	public void setVal(String key,String val) {		
		Sys sys = new Sys();
		sys.setKey(key);
		sys.setVal(val);
		try {
			// saveOrUpdate chooses insert or update from the row's id as mapped in Sys.
			DbHelper.getDb().saveOrUpdate(sys);
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
    }	
	
	public String getMsgUpTime(){
		return getVal("msgUpTime");
	}

	public void setMsgUpTime(String upTime) {
		setVal("msgUpTime", upTime);
	}
	
	public String getTestIP(){
		// Lower-cased on read only; setTestIP stores the value unchanged.
		return getVal("testIP").toLowerCase();
	}

	public void setTestIP(String ip) {
		setVal("testIP", ip);
	}
}
