/*
 * Reads a bundled SQLite area table. The constructor opens it once through AssetsDatabaseManager
 * and keeps it in static fields that every instance shares. getList lists the children of a parent
 * id, and getParentId walks one step up. close() drops the shared handle, so the next constructor
 * call opens it again.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityDbOpter {	
	/**
	 * Shared by all instances; null means not yet opened, or closed by close().
	 */
	private static SQLiteDatabase db = null;
	private static AssetsDatabaseManager mg = null;
	
	public CityDbOpter(Context context){		
		// Only the first constructor after start or after close() opens the database; later ones
		// reuse the open handle.
		if(db==null){
			if(mg==null){
				// The manager must be initialised with a context before getManager can hand it
				// out.
				AssetsDatabaseManager.initManager(context);
				mg = AssetsDatabaseManager.getManager();				
			}
			db = mg.getDatabase("citydb20190304.sqlite");
		}
	}
	
	//关闭数据库对象
	public void close(){
		db.close();
		// Clearing the field closes the handle for every instance. Afterwards getList returns an
		// empty list and getParentId throws, until a new instance is constructed.
		db = null;
	}
	
	//按父编号查询子编号,子名称
	public List<Map<String,String>> getList(String paredid){
		
		List<Map<String,String>> areaList = new ArrayList<Map<String,String>>();
		Cursor cursor = null;
        try {
            // The parent id is bound as a query parameter, not pasted into the SQL.
            cursor = db.rawQuery("SELECT * FROM tbl_area WHERE parent_id = ? ",new String[]{paredid});
            while (cursor.moveToNext()) {
            	Map<String,String> data = new HashMap<String,String>();
            	data.put("id",cursor.getString(cursor.getColumnIndex("id")));
            	data.put("name", cursor.getString(cursor.getColumnIndex("name")));
                // Stores the requested parent id rather than reading it from the row.
                data.put("parentId",paredid);                
    		    areaList.add(data);
            }
            
        } catch(Exception ex) {
            // Any error is printed, and the rows gathered so far are returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }            
        }        
        return areaList;
    }
	
	//查询id 获取父id
	public String getParentId(String id){
		Cursor cursor = db.rawQuery("SELECT * FROM tbl_area WHERE id = ? ", new String[]{id});
		try {
	        // Only the first matching row is read; its parent_id is returned at once.
	        while (cursor.moveToNext()) {
	        	String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));        	 
	            return parentId;
	        }
		} finally {
			cursor.close();
		}
		// Empty string when no row has this id.
		return "";
	}
}
