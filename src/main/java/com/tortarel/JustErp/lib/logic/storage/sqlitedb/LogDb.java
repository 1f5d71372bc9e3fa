/*
 * Keeps app log rows (AppLog) in the DbHelper database behind a single enum instance. The first
 * Init call also prunes the table. It clears all logs when the last clear, recorded under the
 * "applog" setting, is over three days old or more than 3000 rows exist. The other methods insert,
 * delete, page and count logs by id. On error they return false, an empty list or 0 instead of
 * throwing.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum LogDb
{
	INSTANCE;

	/**
	 * Set by the first Init; non-null means pruning already ran, so later calls return at once.
	 */
	private Context mContext = null;

	private LogDb()
	{
	}

	public boolean Init(Context c)
	{
		try
		{
			if (mContext != null)
				return true;
			mContext = c;

			try
			{
				JustSP sp = new JustSP(mContext);
				// Milliseconds of the last clear, stored as a string.
				String lastLogTime = sp.getJustSetting("applog");
				if (StringUtil.isEmpty(lastLogTime))
				{
					// First run: record the current time and keep the existing logs.
					sp.addJustSetting("applog", System.currentTimeMillis() + "");
				}
				else
				{
					Long l = Long.parseLong(lastLogTime);
					// 3*24*60*60*1000 = 259,200,000 ms, three days, which still fits in an int.
					int delDay = 3 * 24 * 60 * 60 * 1000;
					// Either the age check or a row count above 3000 triggers a full clear.
					if (System.currentTimeMillis() - l > delDay
							|| DbHelper.getDb().selector(AppLog.class).count() > 3000)
					{
						// The timestamp is reset before the delete, so a failed delete still
						// starts a new three-day period.
						sp.addJustSetting("applog", System.currentTimeMillis() + "");
						DbHelper.getDb().delete(AppLog.class);
					}
				}
			}
			catch (Exception ex)
			{

			}
			// Errors during pruning are swallowed above, so Init still reports success.
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public boolean insertLog(AppLog appLog)
	{
		try
		{
			DbHelper.getDb().saveOrUpdate(appLog);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public boolean deleteLog(int id)
	{
		try
		{
			// Deletes the single log with this primary key.
			DbHelper.getDb().deleteById(AppLog.class, id);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public List<AppLog> findLog(int id, int count)
	{
		try
		{
			// Up to count logs with an id greater than the given one, highest id first. For
			// example, id 10 and count 5 over ids 11..20 gives 20, 19, 18, 17, 16.
			List<AppLog> list = DbHelper.getDb().selector(AppLog.class)
					.where("id", ">", id).orderBy("id", false)
					.limit(count).findAll();
			return list;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return new ArrayList<AppLog>();
	}

	public long getCount(int id)
	{
		try
		{
			// Number of logs newer than id; pairs with findLog for paging.
			long count = DbHelper.getDb().selector(AppLog.class)
					.where("id", ">", id).count();
			return count;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

		}
		return 0;
	}

	public long getDelCount(int id)
	{
		try
		{
			// Number of logs at or below id, the complement of getCount.
			long count = DbHelper.getDb().selector(AppLog.class)
					.where("id", "<=", id).count();
			return count;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

		}
		return 0;
	}
}
