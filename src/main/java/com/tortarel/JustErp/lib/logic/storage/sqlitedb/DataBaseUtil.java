/*
 * Counts and marks unread messages in the Msg table of the DbHelper database, where read is 0 for
 * unread and 1 for read.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.utils.DbHelper;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class DataBaseUtil{
	
	public DataBaseUtil(Context context){
		
	}

	/**
	 * 获取未读消息
	 * @return 未读消息数
	 */
	public long getMsgCount() {
		long count =0;
		try {			
			// Counts rows with read = 0; on any failure the count stays 0.
			count = DbHelper.getDb().selector(Msg.class)
					.where("read","=",Integer.valueOf(0)).count();
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 其他异常忽略,返回当前计数
		}
		return count;
	}
	
	/**
	 * 更新消息数据库未读状态
	 * @param gid
	 */
	public void updateMsgCount(String gid){
		try {
			// Marks every message with this gid as read; a gid that matches nothing changes no
			// rows.
			DbHelper.getDb().update(Msg.class,
					WhereBuilder.b("gid","=",gid),
					new KeyValue("read",Integer.valueOf(1)));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
