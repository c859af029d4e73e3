/*
 * Hosts the first tab's activity stack and restarts it at the member list each time the tab
 * resumes. onCreate keeps the userId from the launch extras. Each onResume clears the inherited
 * flipper and stack, then switches to MemberListActivity with those extras plus userId, so deeper
 * screens are discarded on every resume. Back with one screen or fewer asks whether to exit.
 */
package com.ixreno.iwaimai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.ixreno.util.AlertDialogUtils;

public class TabGroup_0 extends BaseActivityGroup {
	static final String TAG = "TabGroup_0";
	private Context mContext;
	private int userId = 0;
	private ViewFlipper container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			userId = bundle.getInt("userId");
		}
	}

	@Override
	protected void onStart() {
		Log.v(TAG, ">>>onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.v(TAG, ">>>onResume");
		super.onResume();

		Bundle bundle = getIntent().getExtras();
		containerFlipper = (ViewFlipper) findViewById(R.id.tabcontent);
		containerFlipper.removeAllViews();
		stack.clear();
		Intent intentMember = new Intent();
		intentMember.setClass(this, MemberListActivity.class);
		// The launch extras are reused so that any other values pass through, with userId
		// overwritten by the value saved in onCreate.
		Bundle bun = bundle != null ? bundle : new Bundle();
		bun.putInt("userId", userId);
		intentMember.putExtras(bun);
		switchActivity("MemberListActivity",intentMember, -1, -1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events are forwarded to the child activity currently shown.
		return getLocalActivityManager().getCurrentActivity().onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		Log.v(TAG, ">>>onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, ">>>onStop");
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, ">>>onSaveInstanceState");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v(TAG, ">>>onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, ">>>onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, ">>>onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// A stack size of 1 or less means only the member list remains, so back offers to exit
			// instead of popping a screen.
			if (stack.size() <= 1) {//提示是否退出
				AlertDialogUtils.exitSysDialog(mContext);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
