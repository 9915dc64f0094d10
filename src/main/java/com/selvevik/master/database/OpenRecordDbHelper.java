/*
 * Opens the version-1 database file ms_data.db and, when it is first created, builds two tables,
 * each keyed by an autoincrement _id with a unique pkg_name. One table holds opened-app records
 * whose counters default to 0; the other holds free apps with an entry URL and an icon. Upgrades
 * do nothing.
 */
package com.selvevik.master.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenRecordDbHelper extends SQLiteOpenHelper {

	public OpenRecordDbHelper(Context context) {
		super(context, "ms_data.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        try {
			// The unique constraint on pkg_name is what makes repeated seeding skip packages that
			// are already stored.
			db.execSQL("create table _t_app_open_record (_id integer primary key autoincrement,"
					+ "app_name text,pkg_name text unique,entry_name text,"
					+ "last_opened long default 0,open_percent integer default 0,open_times"
					+ " integer default 0,add_type integer default 0,delete_flag integer default 0,_foo text "
					+ ")");
					
			db.execSQL("create table _t_free_apps (_id integer primary key autoincrement,"
					+ "app_name text,pkg_name text unique,entry_name"
					+ " text,entry_url text,icon integer,_foo text " + ")");

		} catch (Exception ex) {
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
