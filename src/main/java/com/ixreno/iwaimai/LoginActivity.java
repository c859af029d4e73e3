/*
 * Signs a user in, either by posting a name and password to the server or by handing off to a
 * weibo or TAuthView OAuth screen, and then opens IwaimaiActivity with the user's id. onCreate
 * first tries autoLogin from the user JSON kept by SharedPreferencesUtils, then wires the buttons.
 * login runs the HTTP post on a worker thread and saves the returned user and member addresses
 * through the DAOs. handler moves toasts and activity starts back to the main thread. The click
 * handler copies the field text into username and password before login's thread reads them.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.db.MemberDAO;
import com.ixreno.db.UserDAO;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.tencent.tauth.TAuthView;
import com.tencent.tauthdemo.TAuthDemoActivity;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import weibo4android.OAuthConstant;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

public class LoginActivity extends Activity {
	static final String TAG = "LoginActivity";
	private ProgressDialog dialog;

	private HttpClient cilent = new HttpClient();
	private String username;
	private String password;
	private Context mContext;
	private IwaimaiApplication app;
	private UserDAO mUserDAO;
	private MemberDAO mMemberDAO;
	/**
	 * Created in a field initializer on the main thread, so everything posted to it runs there;
	 * showToast and the weibo redirect rely on this.
	 */
	Handler handler = new Handler();
	public String mAccessToken; //TODO. 把以下变量封装到某一处
	public String mOpenId;
    public String mAppid = "YOUR_APP_ID";
    /**
     * Comma-separated permission list, passed by auth to TAuthView as the "scope" extra.
     */
    private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
    /**
     * Passed by auth to TAuthView as the "callback" extra.
     */
    private static final String CALLBACK = "tencentauth://auth.qq.com";  	
	private TAuthDemoActivity.AuthReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (IwaimaiApplication) getApplication();
		setContentView(R.layout.login);
		mContext = this;

		// Runs before the DAOs and buttons are set up. If a stored user has an id above 0, it
		// starts IwaimaiActivity and finishes this activity, but onCreate still goes on to build
		// the rest of the screen.
		autoLogin();

		mUserDAO = new UserDAO(mContext);
		mMemberDAO = new MemberDAO(mContext);

		Button b_login = (Button) findViewById(R.id.login);
		Button go_register = (Button) findViewById(R.id.go_register);

		final EditText e_username = (EditText) findViewById(R.id.username);
		final EditText e_paw = (EditText) findViewById(R.id.pws);
		TextView login_getPwd = (TextView) findViewById(R.id.login_getPwd);
		
		//TODO:sina 调用weibo4android 的登录方法	
		System.setProperty("weibo4j.oauth.consumerKey",Weibo.CONSUMER_KEY);
		// The weibo4android Weibo class takes its consumer key and secret from these system
		// properties, so they are set before the sina button can trigger any request.
		System.setProperty("weibo4j.oauth.consumerSecret",Weibo.CONSUMER_SECRET);
		TextView sina_login = (TextView)findViewById(R.id.go_sinawb);  //新浪微博
		TextView tencentqq_login = (TextView)findViewById(R.id.go_tencentqq);//腾讯
		b_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				username = e_username.getText().toString();
				password = e_paw.getText().toString();

				// The name is checked before the password, so when both are empty only the name
				// field gets focus and a toast.
				if (TextUtils.isEmpty(username)) {
					e_username.requestFocus();
					Toast.makeText(getApplicationContext(), "请输入用户名",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password)) {
					e_paw.requestFocus();
					Toast.makeText(getApplicationContext(), "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else {
					// Kept in a field because login's worker thread dismisses it once the server
					// answers.
					dialog = ProgressDialog.show(LoginActivity.this, "",
							"正在登录中...", true);
					dialog.show();
					login();
				}
			}
		});
		// 注册按钮
		go_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RegActivity.class));
				// Finishing here means going back from RegActivity does not return to this login
				// screen.
				finish();
			}
		});
		
		// 获取密码按钮
		login_getPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						GetPwdActivity.class));
				finish();
			}
		});
		//新浪微博
		sina_login.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// 请求令牌要访问网络,在工作线程中获取
				new Thread(new Runnable() {
					@Override
					public void run() {
						Weibo weibo = new Weibo();
						try{
						// The callback URI is what the authorisation page returns to. The token is
						// stored in the OAuthConstant singleton for later steps, and
						// "&display=mobile" is appended to the authentication URL's query.
						RequestToken requestToken = weibo.getOAuthRequestToken("weibo4android://bandactivity?wbfrom=1");
						OAuthConstant.getInstance().setRequestToken(requestToken);
						final Uri url = Uri.parse(requestToken.getAuthenticationURL()+"&display=mobile");
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Runs on the main thread through handler and opens the URL in
								// whatever app handles ACTION_VIEW.
								startActivity(new Intent(Intent.ACTION_VIEW,url));
							}
						});
						}catch(WeiboException e){
							e.printStackTrace();
							// Safe to call from this worker thread, because showToast posts its
							// toast to handler.
							showToast("对不起，微博出错，请返回重试");
						}
					}
				}).start();
			}
		});
		//腾讯QQ
		tencentqq_login.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Passes "_blank" as the target extra.
				auth(mAppid,"_blank");
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Logs the page view with user id 0, because no user is known yet on this screen.
		CartHttp.AddMobileLog(mContext, 0, "登陆页面");
	}

	/**
	 * Posts username, password and __method=LoginMobileCs to server_url + "/webUser.do" on a new
	 * thread. The dialog is dismissed whatever comes back. Each of these ends with a toast: a
	 * non-200 status, a null JSON object, or msg "ok" without a user object. Any other msg is
	 * shown to the user as it arrives.
	 */
	public void login() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				params.put("__method", "LoginMobileCs");

				Response rep = new Response(cilent.post(getString(
						R.string.server_url)
						+ "/webUser.do", params));
				dialog.dismiss();
				if (rep.getStatusCode() != HttpURLConnection.HTTP_OK) {
					showToast("网络故障,登录失败");
					return;
				}
				JSONObject ob = rep.asJSONObject();
				if (ob == null) {
					showToast("未能取到内容");
					return;
				}

				String msg = ob.optString("msg");
				if (TextUtils.equals(msg, "ok")) {
					JSONObject user = ob.optJSONObject("user");
					JSONArray listMember = ob.optJSONArray("listMember");
					if(user == null){
						showToast("登录失败");
						return;
					}
					
					// Defaults to 0 when the user object has no id. This value tags every saved
					// member and is passed to IwaimaiActivity.
					int userId = user.optInt("id", 0);

					// Saving the user here lets autoLogin skip this screen on the next start.
					SharedPreferencesUtils.setUser(mContext, user);
					mUserDAO
							.insertOrUpdate(user.optInt("id"),
									user.optString("username"),
									user.optString("password"),
									user.optString("realname"),
									user.optString("phone"),
									user.optString("primaryphone"));
					// Called before any insert on every successful login, including when
					// listMember is absent.
					mMemberDAO.delMember();
					if (listMember != null) {
						for (int i = 0; i < listMember.length(); i++) {
							JSONObject member = listMember.optJSONObject(i);
							// Missing coordinates default to 0, and every row is tagged with the
							// logged-in userId.
							mMemberDAO.insertOrUpdate(member.optInt("id"),
									member.optString("account"),
									member.optString("detail_addr"),
									member.optDouble("lat",0),
									member.optDouble("lng",0),
									member.optInt("arealocalId"),
									member.optDouble("arealocal_lat",0),
									member.optDouble("arealocal_lng",0),
									userId);
						}
					}

					// Called from the worker thread; it starts IwaimaiActivity and finishes this
					// activity.
					showIwaimai(userId);
					showToast("登录成功");
				} else {
					showToast(msg);
				}
			}
		}).start();
	}

	public void autoLogin() {
		// Reads the user JSON saved by login. A missing user, or an id of 0 or below, leaves the
		// login form showing.
		JSONObject user = SharedPreferencesUtils.getUser(mContext);
		if (user != null) {
			int userId = user.optInt("id", 0);
			if (userId > 0) {
				showIwaimai(userId);
			}
		}
	}

	/**
	 * Can be called from any thread, because the toast is built and shown inside handler's
	 * runnable on the main thread.
	 */
	public void showToast(final String msg) {
		// 工作线程中的Toast交给主线程显示
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public void showIwaimai(int userId) {
		Intent intent = new Intent();
		intent.setClass(mContext, IwaimaiActivity.class);
		Bundle bundle = new Bundle();
		// The id is sent under "userId", the same extra key that MainActivityGroup and
		// MemberListActivity read.
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		startActivity(intent);
		// Removes the login screen, so back from the main screen does not return here.
		finish();
	}
	
	private void auth(String clientId, String target) {
		 // Opens TAuthView with the client id, scope, target and callback as string extras.
		 // Nothing in this class reads a result back.
		 Intent intent = new Intent(this, TAuthView.class);
		 intent.putExtra("client_id", clientId);
		 intent.putExtra("scope", scope);
		 intent.putExtra("target", target);
		 intent.putExtra("callback", CALLBACK);
		 startActivity(intent);
	}
}
