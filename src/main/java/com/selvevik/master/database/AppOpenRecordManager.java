/*
 * Keeps a table of apps with how often and how recently each was opened, through a lazily created
 * singleton holding the application context and one OpenRecordDbHelper. saveAppRecords seeds the
 * table from the catalog's default apps and then prunes rows of packages that are not installed.
 * getAllRecords reads rows sorted by use and filters out uninstalled packages. The other methods
 * insert a user-added row, delete one row by package, write back counts, or zero all counts. Each
 * database call is wrapped in a catch, so failures surface only as a null list, a false result or
 * no change.
 */
package com.selvevik.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvevik.master.apps.AppCatalog;
import com.selvevik.master.model.AppInfo;
import com.selvevik.master.utils.CommonUtils;
import com.selvevik.master.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AppOpenRecordManager {

	private Context appContext = null;
	private OpenRecordDbHelper dbHelper = null;
	private static AppOpenRecordManager instance = null;

	private AppOpenRecordManager(Context context) {
		// The application context is kept instead of the caller's, so the long-lived singleton
		// does not hold an activity.
		appContext = context.getApplicationContext();
		dbHelper = new OpenRecordDbHelper(appContext);
	}

	private static synchronized void createInstance(Context context) {
		if (instance == null) {
			instance = new AppOpenRecordManager(context);
		}
	}

	/**
	 * The unlocked null check is a fast path; createInstance repeats it under the class lock, so
	 * only one instance is ever built.
	 */
	public static AppOpenRecordManager getInstance(Context context) {
		if (instance == null) {
			createInstance(context);
		}

		return instance;
	}

	public void saveAppRecords() {
		List<AppInfo> records = null;

		AppCatalog catalog = new AppCatalog(appContext);
		records = catalog.getDefaultSupportApps();

		if(records != null && !records.isEmpty()) {

			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();

				String insertSql = "insert into _t_app_open_record(app_name,pkg_name,entry_name) values(?,?,?)";
				// The statement is compiled once and rebound for each record; each bindString
				// overwrites the previous row's value.
				SQLiteStatement stmt = db.compileStatement(insertSql);

				db.beginTransaction();

				for (AppInfo record : records) {

					stmt.bindString(1, record.getAppName());
					stmt.bindString(2, record.getPkgName());
					// A null name, package or entry makes bindString throw; that exits the loop
					// through the outer catch, and endTransaction then rolls back every row.
					stmt.bindString(3, record.getEntryName());
					// rows whose package is already stored are skipped
					try {
						stmt.executeInsert();
					} catch (Exception e) {
					}
				}

				stmt.close();
				// Marked successful only after the loop, so the endTransaction in finally commits
				// all inserted rows together.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.error("MsLog", "error : " + e);
			} finally {
				try {
					if(db != null) {
						db.endTransaction();
						db.close();
					}
				} catch (Exception e) {
					LogUtil.error("MsLog", "error : " + e);
				}
			}
		}

		// Runs even when the catalog returned no defaults; the database closed above is reopened
		// by the helper when it is next requested.
		removeUninstalledRecords();
	}

	public boolean insertRecord(AppInfo record) {
		boolean bInsert = false;
		if (record != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("app_name", record.getAppName());
			initialValues.put("pkg_name", record.getPkgName());
			initialValues.put("entry_name", record.getEntryName());
			// add_type is 1 for rows added here, while seeded rows keep the column default of 0.
			initialValues.put("add_type", 1);

			long recordId = -1;
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// Because pkg_name is unique, a duplicate package makes insertOrThrow fail;
				// recordId then stays -1 and the method returns false.
				recordId = db.insertOrThrow("_t_app_open_record", null, initialValues);
			} catch(Exception e) {
				LogUtil.error("MsLog", "error : " + e);
			}

			bInsert = (recordId > -1);
		}
		return bInsert;
	}

	// Deletes the rows of packages that are no longer installed
	private void removeUninstalledRecords() {
		List<AppInfo> appRecords = getAllRecords();
		// The list is null when the table is empty. When no stored package is installed it is
		// empty, and "not in ()" deletes every row.
		if(appRecords != null) {

			final StringBuilder builder = new StringBuilder();
			for (AppInfo record : appRecords) {
				// Package names are quoted straight into the SQL text; for example, installed
				// packages a.b and c.d give pkg_name not in ('a.b','c.d').
				builder.append("'").append(record.getPkgName()).append("'").append(",");
			}

			if (builder.length() > 0) {
				// Drops the trailing comma left by the loop.
				builder.deleteCharAt(builder.length() - 1);
			}

			final String condition = "pkg_name not in (" + builder.toString() + ")";

			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				db.delete("_t_app_open_record", condition, null);
			} catch (Exception e) {
				LogUtil.error("MsLog", "error : " + e);
			}
		}
	}

	public void deleteRecord(AppInfo appInfo) {
		if(appInfo != null && appInfo.getPkgName() != null) {

			final String condition = "pkg_name=?";
			final String[] whereArgs = new String[]{appInfo.getPkgName()};

			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				db.delete("_t_app_open_record", condition, whereArgs);

			} catch (Exception e) {
				LogUtil.error("MsLog", "error : " + e);
			}
		}
	}

	// Returns only the records of installed packages
	public List<AppInfo> getAllRecords() {

		Cursor cursor = null;
		List<AppInfo> retData = null;
		
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Most opened first, ties broken by the latest open. updateRecord writes open_times and
			// last_opened back from the same fields.
			cursor = db.query("_t_app_open_record", null, null, null, null, null, "open_times desc,last_opened desc", "");
			if (cursor != null && cursor.moveToFirst()) {
				retData = new ArrayList<>();
				do {

					AppInfo info = new AppInfo();
					final String appName = cursor.getString(cursor.getColumnIndex("app_name"));
					info.setAppName(appName);
					
					final String packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
					info.setPkgName(packageName);
					
					final String entryName = cursor.getString(cursor.getColumnIndex("entry_name"));
					info.setEntryName(entryName);
					
					final long lastOpen = cursor.getLong(cursor.getColumnIndex("last_opened"));
					info.setLastOpenedTime(lastOpen);
					
					final int timesOpen = cursor.getInt(cursor.getColumnIndex("open_times"));
					info.setOpenTimes(timesOpen);

					// Filtering happens after reading, so a row for an uninstalled package stays
					// in the table until removeUninstalledRecords deletes it.
					if(CommonUtils.isPackageInstalled(appContext, info.getPkgName())) {
						retData.add(info);
					}

				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			LogUtil.error("MsLog", "error : " + e);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null when the table is empty or the query failed; an empty list when rows exist but none
		// of their packages is installed.
		return retData;
	}

	public void updateRecord(AppInfo appInfo) {

		if(appInfo != null) {

			try {
				ContentValues values = new ContentValues();
				values.put("open_times", appInfo.getOpenTimes());
				values.put("last_opened", appInfo.getLastOpenedTime());

				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// pkg_name is unique, so at most one row is updated.
				db.update("_t_app_open_record", values, "pkg_name=?", new String[]{appInfo.getPkgName()});

			} catch (Exception e) {
				LogUtil.error("MsLog", "error : " + e);
			}
		}
	}

	public void resetRecords() {
		try {
			ContentValues values = new ContentValues();
			values.put("open_times", 0);
			values.put("last_opened", 0);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Clears counts and times on every row but keeps the rows themselves.
			db.update("_t_app_open_record", values, null, null);

		} catch (Exception e) {}
	}
}
