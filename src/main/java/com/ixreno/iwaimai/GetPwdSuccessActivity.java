/*
 * Last step of password recovery: on a button press it logs in by posting LoginMobileCs to
 * webUser.do with the "phoneNum" extra and a fixed password. The request runs on a new thread and
 * the reply is handled back on the UI thread. A successful reply saves the user JSON through
 * SharedPreferencesUtils, then opens IwaimaiActivity with the user id and finishes this screen.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixreno.db.MemberDAO;
import com.ixreno.db.UserDAO;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetPwdSuccessActivity extends Activity {
	private HttpClient cilent = new HttpClient();
	private String regPhoneNum;
	private Context mContext;
	private MemberDAO mMemberDAO;
	private UserDAO mUserDAO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset3);
		Button getPwdSucGoShopListBtn = (Button) this.findViewById(R.id.getPwdSucGoShopListBtn);
		mContext = this;
		mUserDAO = new UserDAO(mContext);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, regPhoneNum stays null and is sent as the username as it is.
		if (bundle != null) {
			regPhoneNum = bundle.getString("phoneNum");
		}
		getPwdSucGoShopListBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CartHttp.AddMobileLog(mContext,0,"\u5fd8\u8bb0\u5bc6\u7801\u6210\u529f");
	}
	
	// 调用登录
	public void login() {
		// The map is declared final so the worker thread's Runnable can read it.
		final Map<String, String> params = new HashMap<String, String>();
		// 登录名
		params.put("username", regPhoneNum);
		//密码
		params.put("password", "111111");
		params.put("__method", "LoginMobileCs");
		new Thread(new Runnable() {
			public void run() {
				// Only the network call runs off the UI thread, while toasts and navigation wait
				// for runOnUiThread.
				final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/webUser.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						if(rep.getStatusCode() != 200){   
							Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u6545\u969c,\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show(); 
							return;
						} 
						JSONObject ob = rep.asJSONObject();
						if (ob == null) {
							Toast.makeText(getApplicationContext(), "\u672a\u80fd\u53d6\u5230\u5185\u5bb9", Toast.LENGTH_SHORT).show();
							return;
						}
						String msg = ob.optString("msg");
						if (TextUtils.equals(msg, "ok")) {
							JSONObject user = ob.optJSONObject("user");
							// An "ok" reply without a "user" object counts as a failed login.
							if (user == null) {
								Toast.makeText(getApplicationContext(), "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
							}else{
								// optInt gives 0 when the id is missing, so IwaimaiActivity can
								// receive a userId of 0.
								int userId = user.optInt("id",0);
								SharedPreferencesUtils.setUser(mContext,user);
								Intent intent = new Intent();
								intent.setClass(mContext, IwaimaiActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("userId", userId);
								intent.putExtras(bundle);
								startActivity(intent);
								// Finishing keeps Back from returning to this screen after login.
								finish();
							}
						} else {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							return;
						} 
					}
				});
			}
		}).start();
	}
}
