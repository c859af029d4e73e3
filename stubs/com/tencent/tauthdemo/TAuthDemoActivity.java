/*
 * Stand-in for the Tencent open API's demo screen: holds the token and open id, and offers the
 * button that GetUserInfoClickListener serves, a progress dialog (id 0) and a message dialog.
 */
package com.tencent.tauthdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.tencent.tauthdemo.clickListener.GetUserInfoClickListener;

public class TAuthDemoActivity extends Activity {
	public String mAccessToken;
	public String mOpenId;
	public String mAppid = "YOUR_APP_ID";

	/** Receives the sign-in result; the stand-in sign-in hands it to BandActivity instead. */
	public class AuthReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button getUserInfo = new Button(this);
		getUserInfo.setText("获取用户信息");
		getUserInfo.setOnClickListener(new GetUserInfoClickListener(this));
		setContentView(getUserInfo);
	}

	public boolean satisfyConditions() {
		return mAccessToken != null && mAccessToken.length() > 0 && mOpenId != null
				&& mOpenId.length() > 0;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请求中...");
		return dialog;
	}

	public void showMessage(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
