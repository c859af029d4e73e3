/*
 * Process-wide application object: on start it builds the user and member DAOs on the base context
 * and creates each table when it does not exist, and on terminate it closes both. It also holds a
 * display name for the address's city, which activities share through set and get; it is kept only
 * in memory.
 */
package com.ixreno.iwaimai;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ixreno.db.MemberDAO;
import com.ixreno.db.UserDAO;

public class IwaimaiApplication extends Application{

	private Context mContext;
	private UserDAO mUserDAO;
	private MemberDAO mMemberDAO;
	/**
	 * Null until setScreenName is called, and lost when the process ends because it is never
	 * saved.
	 */
	private String mScreenName;//地址所在城市


	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = getBaseContext();
		initUser();
		initMember();
	}

	private void initUser() {
		mUserDAO = new UserDAO(mContext);
		// The table is created only when missing, so existing data survives restarts.
		if (!mUserDAO.isTableExits()) {
			mUserDAO.createTable();
		}
	}

	private void initMember() {
		mMemberDAO = new MemberDAO(mContext);
		if (!mMemberDAO.isTableExits()) {
			mMemberDAO.createTable();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		mUserDAO.close();
		mMemberDAO.close();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}
	
	/**
	 * 向application中保存一个用户可见的地址名称
	 * @param name
	 */
	public void setScreenName(String name) {
		this.mScreenName=name;		
	}
	
	/**
	 * 从application中取得用户可见的地址名称
	 */
	public String getScreenName() {
		return mScreenName;		
	}
}
