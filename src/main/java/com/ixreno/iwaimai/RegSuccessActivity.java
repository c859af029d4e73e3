/*
 * Finishes registration by logging the new account in with the phone number handed over in the
 * "phoneNum" extra. A tap on the button calls login(), which posts to the server's webUser.do on a
 * worker thread and handles the reply back on the UI thread. When the reply's msg is "ok" and it
 * carries a user object, the user is saved to shared preferences and to the local UserDAO table.
 * IwaimaiActivity is then opened with the user id, and this screen is finished.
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

public class RegSuccessActivity extends Activity {

	private Context mContext;
	private UserDAO mUserDAO;
	private MemberDAO mMemberDAO;
	private HttpClient cilent = new HttpClient();
	/**
	 * Set from the intent extras in onCreate; it stays null when the intent has no extras, and
	 * that null is then sent as the username.
	 */
	private String regPhoneNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg4);

		Button regSucGoShopListBtn = (Button) findViewById(R.id.regSucGoShopListBtn);

		mContext = this;
		mUserDAO = new UserDAO(mContext);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			regPhoneNum = bundle.getString("phoneNum");
		}

		regSucGoShopListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 login();
			}			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CartHttp.AddMobileLog(mContext, 0, "注册成功");
	}
	
	public void login() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("username", regPhoneNum);
		params.put("password", "111111");
		params.put("__method", "LoginMobileCs");
		new Thread(new Runnable() {
			public void run() {
				// The request runs off the UI thread, and its result is handed to runOnUiThread
				// because toasts and starting activities must happen on the main thread.
				final Response rep = new Response(cilent.post(getString(R.string.server_url)
						+ "/webUser.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						if (rep.getStatusCode() != 200) {
							Toast.makeText(getApplicationContext(), "网络故障,登录失败",
									Toast.LENGTH_SHORT).show();
						} else {
							JSONObject ob = rep.asJSONObject();
							if (ob == null) {
								Toast.makeText(getApplicationContext(), "未能取到内容",
										Toast.LENGTH_SHORT).show();
							} else {
								String msg = ob.optString("msg");
								// Any msg other than "ok" is shown to the user unchanged in a
								// toast.
								if (TextUtils.equals(msg, "ok")) {
									JSONObject user = ob.optJSONObject("user");
									if (user == null) {
										Toast.makeText(getApplicationContext(), "登录失败",
												Toast.LENGTH_SHORT).show();
									} else {
										// Defaults to 0 when the reply's user has no id, so
										// IwaimaiActivity then receives userId 0.
										int userId = user.optInt("id", 0);
						
										// 将用户信息存入本地
										SharedPreferencesUtils.setUser(mContext, user);
										mUserDAO.insertOrUpdate(user.optInt("id"), user.optString("username"), user.optString("password"), 
												user.optString("realname"), user.optString("phone"), user.optString("primaryphone"));	

										Intent intent = new Intent();
										intent.setClass(mContext, IwaimaiActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("userId", userId);
										intent.putExtras(bundle);
										startActivity(intent);
										// Finishing removes this screen from the back stack, so
										// Back from IwaimaiActivity doesn't return here.
										finish();
									}

								} else {
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
		}).start();

	}

}
