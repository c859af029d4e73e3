package com.ixreno.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 登录用户的本地存储
 */
public class UserDAO {
	private static final String TABLE = "user";
	private SQLiteDatabase db;

	public UserDAO(Context context) {
		db = DBHelper.open(context);
	}

	public boolean isTableExits() {
		return DBHelper.isTableExits(db, TABLE);
	}

	public void createTable() {
		db.execSQL("create table if not exists " + TABLE + " (id integer primary key, username text,"
				+ " password text, realname text, phone text, primaryphone text)");
	}

	public void insertOrUpdate(int id, String username, String password, String realname,
			String phone, String primaryphone) {
		db.execSQL("insert or replace into " + TABLE
				+ " (id, username, password, realname, phone, primaryphone) values (?, ?, ?, ?, ?, ?)",
				new Object[] { id, username, password, realname, phone, primaryphone });
	}

	public void close() {
		db.close();
	}
}
