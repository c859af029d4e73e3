package com.ixreno.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixreno.beans.MemberBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户送餐地址的本地存储
 */
public class MemberDAO {
	private static final String TABLE = "member";
	private SQLiteDatabase db;

	public MemberDAO(Context context) {
		db = DBHelper.open(context);
	}

	public boolean isTableExits() {
		return DBHelper.isTableExits(db, TABLE);
	}

	public void createTable() {
		db.execSQL("create table if not exists " + TABLE + " (id integer primary key, account text,"
				+ " detail_addr text, lat real, lng real, arealocalId integer, arealocal_lat real,"
				+ " arealocal_lng real, userId integer)");
	}

	public void insertOrUpdate(int id, String account, String detail_addr, double lat, double lng,
			int arealocalId, double arealocal_lat, double arealocal_lng, int userId) {
		db.execSQL("insert or replace into " + TABLE + " (id, account, detail_addr, lat, lng,"
				+ " arealocalId, arealocal_lat, arealocal_lng, userId) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { id, account, detail_addr, lat, lng, arealocalId, arealocal_lat,
						arealocal_lng, userId });
	}

	/** 删除所有地址 */
	public void delMember() {
		db.delete(TABLE, null, null);
	}

	public List<MemberBean> listMember(int userId) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		Cursor c = db.rawQuery("select id, account, detail_addr, lat, lng, arealocalId, arealocal_lat,"
				+ " arealocal_lng, userId from " + TABLE + " where userId = ? order by id",
				new String[] { String.valueOf(userId) });
		try {
			while (c.moveToNext()) {
				MemberBean m = new MemberBean();
				m.setId(c.getInt(0));
				m.setAccount(c.getString(1));
				m.setDetail_addr(c.getString(2));
				m.setLat(c.getDouble(3));
				m.setLng(c.getDouble(4));
				m.setArealocalId(c.getInt(5));
				m.setArealocal_lat(c.getDouble(6));
				m.setArealocal_lng(c.getDouble(7));
				m.setUserId(c.getInt(8));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void close() {
		db.close();
	}
}
