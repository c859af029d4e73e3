package com.ixreno.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * UserDAO和MemberDAO共用的本地数据库
 */
class DBHelper {
	static final String DB_NAME = "iwaimai.db";

	static SQLiteDatabase open(Context context) {
		return context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	static boolean isTableExits(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { table });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}
}
