/*
 * Binds a Sina Weibo or QQ sign-in to a site account. onCreate reads the launching URI and fetches
 * the social profile: Weibo through an OAuth exchange on a worker thread, QQ through two
 * TencentOpenAPI callbacks. Once the profile is known, the UI thread calls isUserExists, which may
 * log straight in. It also calls initParam, which saves the profile in fields that the
 * create-account and bind-account buttons later send to the server. Every server call posts on a
 * new thread and handles the reply through runOnUiThread; on success the user is stored and
 * IwaimaiActivity is opened with the user id.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.db.MemberDAO;
import com.ixreno.db.UserDAO;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import weibo4android.OAuthConstant;
import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class BandActivity extends Activity {
	/**
	 * One client instance is shared by every request this activity sends, including several that
	 * can run on separate threads at once.
	 */
	private HttpClient cilent = new HttpClient();
	private EditText band_username, bandpassword;
	private Button band_login, createUser;
	private TextView band_back;
	private ProgressDialog dialog;
	private Context mContext;
	private MemberDAO mMemberDAO;
	private UserDAO mUserDAO;
	/**
	 * Social profile fields, set only by initParam after the provider lookup succeeds; until then
	 * they are null, so a button pressed early sends null values.
	 */
	private String wbfrom, wbid, username, access_token, access_tokensectet,
			followerscount, friendscount, statusescount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.band);
		mContext = this;
		mMemberDAO = new MemberDAO(mContext);
		mUserDAO = new UserDAO(mContext);
		createUser = (Button) findViewById(R.id.go_sns_create);
		band_username = (EditText) findViewById(R.id.band_username);
		bandpassword = (EditText) findViewById(R.id.band_pws);
		band_login = (Button) findViewById(R.id.band_login);
		// The launching intent must carry a data URI; it holds the provider selector and the
		// provider's OAuth results.
		final Uri uri = getIntent().getData();
		wbfrom = uri.getQueryParameter("wbfrom");
		// Only "1" takes the Weibo path; any other value, including a missing parameter, takes the
		// QQ path, which expects a URI fragment.
		if ("1".equals(wbfrom)) {
			sinaLogin(uri);
		} else {
			QqLogin(uri);
		}
		band_back = (TextView) findViewById(R.id.band_back);
		createUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Creates a brand-new site account from the stored social profile alone, with
				// recommendID fixed at "0".
				final Map<String, String> params = new HashMap<String, String>();
				params.put("wb_from", wbfrom);
				params.put("wbid", wbid);
				params.put("username", username);
				params.put("access_token", access_token);
				params.put("access_tokensectet", access_tokensectet);
				params.put("followerscount", followerscount);
				params.put("friendscount", friendscount);
				params.put("statusescount", statusescount);
				params.put("recommendID", "0");
				params.put("__method", "MobileCreateNewSnsUser");
				// The post blocks, so it runs on a worker thread; Toasts and activity changes are
				// posted back to the UI thread.
				new Thread(new Runnable() {
					public void run() {
						final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/webUser.do", params));
						runOnUiThread(new Runnable() {
							public void run() {
								// Success needs four things in order: HTTP 200, a JSON body, msg
								// equal to "ok" and a non-null user object. A non-"ok" msg is
								// shown to the user verbatim.
								if (rep.getStatusCode() != 200) {
									Toast.makeText(getApplicationContext(), "网络故障,登录失败", Toast.LENGTH_SHORT).show();
								} else {
									JSONObject ob = rep.asJSONObject();

									if (ob == null) {
										Toast.makeText(getApplicationContext(), "未能取到内容", Toast.LENGTH_SHORT).show();
									} else {
										String msg = ob.optString("msg");

										if (TextUtils.equals(msg, "ok")) {
											JSONObject user = ob.optJSONObject("user");

											if (user == null) {
												Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
											} else {
												// A missing id becomes 0, which is still passed on
												// to IwaimaiActivity.
												int userId = user.optInt("id", 0);
												SharedPreferencesUtils.setUser(mContext, user);
												Intent intent = new Intent();
												intent.setClass(mContext, IwaimaiActivity.class);
												Bundle bundle = new Bundle();
												bundle.putInt("userId", userId);
												intent.putExtras(bundle);
												startActivity(intent);
												finish();
											}
										} else {
											Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						});
					}
				}).start();
			}
		});
		// Binds the social profile to an existing site account. Username is checked before
		// password, and the first empty field gets focus, so only one prompt shows per tap.
		band_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String usernameStr = band_username.getText().toString();
				String passwordStr = bandpassword.getText().toString();

				if (TextUtils.isEmpty(usernameStr)) {
					band_username.requestFocus();
					Toast.makeText(getApplicationContext(), "请填写用户名", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(passwordStr)) {
					bandpassword.requestFocus();
					Toast.makeText(getApplicationContext(), "请填写密码", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Sends the same profile fields as the create handler, plus the typed
					// credentials, to a different endpoint and method.
					final Map<String, String> params = new HashMap<String, String>();
					params.put("wbFrom", wbfrom);
					params.put("wbid", wbid);
					params.put("username", username);
					params.put("access_token", access_token);
					params.put("access_tokensectet", access_tokensectet);
					params.put("followerscount", followerscount);
					params.put("friendscount", friendscount);
					params.put("statusescount", statusescount);
					params.put("recommendID", "0");
					params.put("webUsername", usernameStr);
					params.put("password", passwordStr);
					params.put("__method", "MobileWbBindUsername");
					new Thread(new Runnable() {
						public void run() {
							final Response rep = new Response(cilent.post(
									getString(R.string.server_url)
											+ "/reg/webThirdUser.do", params));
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

											if (TextUtils.equals(msg, "ok")) {
												JSONObject user = ob.optJSONObject("user");

												if (user == null) {
													Toast.makeText(getApplicationContext(),
															"登录失败", Toast.LENGTH_SHORT).show();
												} else {
													int userId = user.optInt("id", 0);
													SharedPreferencesUtils.setUser(mContext,
															user);
													Intent intent = new Intent();
													intent.setClass(mContext,
															IwaimaiActivity.class);
													Bundle bundle = new Bundle();
													bundle.putInt("userId", userId);
													intent.putExtras(bundle);
													startActivity(intent);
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
		});
		// Going back opens LoginActivity without finishing this activity.
		band_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go_back_index();
			}
		});
	}

	/**
	 * Stores the social profile that both button handlers read; the provider paths call it right
	 * after isUserExists.
	 */
	public void initParam(String wbfrom, String wbid, String username,
			String access_token, String access_tokensectet,
			String followerscount, String friendscount, String statusescount) {
		this.wbfrom = wbfrom;
		this.wbid = wbid;
		this.username = username;
		this.access_token = access_token;
		this.access_tokensectet = access_tokensectet;
		this.followerscount = followerscount;
		this.friendscount = friendscount;
		this.statusescount = statusescount;
	}

	/**
	 * Asks the server whether this social id is already linked. If msg is "ok", it logs in as the
	 * returned username; otherwise it does nothing, leaving the user to create or bind an account.
	 */
	public void isUserExists(final String wbid, String name, String wb_from) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("wb_from", wb_from);
		params.put("wbid", wbid);
		params.put("name", name);
		params.put("__method", "MobileSinaLogin");
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/reg/webThirdUser.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						if (rep.getStatusCode() != 200) {
							Toast.makeText(getApplicationContext(), "网络故障,登录失败", Toast.LENGTH_SHORT).show();
						} else {
							JSONObject ob = rep.asJSONObject();

							if (ob == null) {
								Toast.makeText(getApplicationContext(), "未能取到内容", Toast.LENGTH_SHORT).show();
							} else {
								String msg = ob.optString("msg");

								if (TextUtils.equals(msg, "ok")) {
									String username = ob.optString("username");
									// Logs in with an empty password and the social id, so the
									// server has to accept the wbid in place of a password.
									login(username, "", wbid);
								}
							}
						}
					}
				});
			}
		}).start();
	}
	 
	/**
	 * Runs the full login. It stores the user in shared preferences and UserDAO, replaces the
	 * local member list, then opens the main screen.
	 */
	public void login(String loginUsername,final String loginPwd,final String wbid) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("username", loginUsername);
		params.put("password", loginPwd);
		params.put("wbid", wbid);
		params.put("__method", "LoginMobileCs");
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/webUser.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						if (rep.getStatusCode() != 200) {
							Toast.makeText(getApplicationContext(), "网络故障,登录失败", Toast.LENGTH_SHORT).show();
						} else {
							JSONObject ob = rep.asJSONObject();

							if (ob == null) {
								Toast.makeText(getApplicationContext(), "未能取到内容", Toast.LENGTH_SHORT).show();
							} else {
								String msg = ob.optString("msg");
								if (TextUtils.equals(msg, "ok")) {
									JSONObject user = ob.optJSONObject("user");
									// listMember may be absent; in that case the member table is
									// still cleared and stays empty.
									JSONArray listMember = ob.optJSONArray("listMember");

									if (user == null) {
										Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
									} else {
										int userId = user.optInt("id", 0);
										SharedPreferencesUtils.setUser(mContext, user);
										mUserDAO.insertOrUpdate(user.optInt("id"),
												user.optString("username"),
												user.optString("password"),
												user.optString("realname"),
												user.optString("phone"),
												user.optString("primaryphone")
												);
										// Deleting all members before reinserting makes the local
										// table match the server's list exactly, with no entries
										// left from an earlier account.
										mMemberDAO.delMember();
										if (listMember != null) {
											for (int i = 0; i < listMember.length(); i++) {
												JSONObject member = listMember.optJSONObject(i);
												// Missing coordinates default to 0, and each row is
												// tagged with the logged-in userId.
												mMemberDAO.insertOrUpdate(member.optInt("id"),
														member.optString("account"),
														member.optString("detail_addr"), member
																.optDouble("lat", 0d), member
																.optDouble("lng", 0D), member
																.optInt("arealocalId"), member
																.optDouble("arealocal_lat", 0D),
														member.optDouble("arealocal_lng", 0D),userId);
											}
										}
										// showIwaimai finishes this activity, so the success Toast
										// comes from the application context.
										showIwaimai(userId);
										Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Opens IwaimaiActivity with userId in the extras and finishes this activity, so back does not
	 * return here.
	 */
	public void showIwaimai(int userId){
		Intent intent = new Intent();
		intent.setClass(mContext, IwaimaiActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	/** 
	 * 微博登录
	 */
	public void sinaLogin(final Uri uri) {
		// 令牌和微博用户要访问网络,在工作线程中获取,结果回到UI线程处理
		new Thread(new Runnable() {
			public void run() {
				// One shared error action, used when the token exchange fails or when the profile
				// lookup fails.
				final Runnable weiboError = new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "对不起，微博出错，请返回重试", Toast.LENGTH_SHORT).show();
						go_back_index();
					}
				};
				try {
					// Uses the request token held by the OAuthConstant singleton; the
					// oauth_verifier from the callback URI exchanges it for an access token.
					RequestToken requestToken = OAuthConstant.getInstance().getRequestToken();
					final AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
					User user = null;
					Weibo weibo = new Weibo();
					weibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
					try {
						// showUser takes the numeric user id as a string; on failure this returns
						// early, so no profile is saved.
						user = weibo.showUser(String.valueOf(accessToken.getUserId()));
					} catch (WeiboException e) {
						runOnUiThread(weiboError);
						return;
					}
					final User weiboUser = user;
					runOnUiThread(new Runnable() {
						public void run() {
							wbfrom = uri.getQueryParameter("wbfrom");
							isUserExists(String.valueOf(weiboUser.getId()), weiboUser.getName(), wbfrom);
							// Saves the access token back on the singleton so that other code
							// reading OAuthConstant can use it.
							OAuthConstant.getInstance().setAccessToken(accessToken);
							initParam(wbfrom, String.valueOf(weiboUser.getId()), weiboUser.getName(),
									accessToken.getToken(), accessToken.getTokenSecret(),
									String.valueOf(weiboUser.getFollowersCount()),
									String.valueOf(weiboUser.getFriendsCount()),
									String.valueOf(weiboUser.getStatusesCount()));
						}
					});
				} catch (WeiboException e) {
					e.printStackTrace();
					runOnUiThread(weiboError);
				}
			}
		}).start();
	}
	/**
	 * 腾讯登录
	 */
	public String mAppid = "YOUR_QQ_APP_ID";
	public String mAccessToken;
	public String mOpenId;
	public String qqUserName;
	public void QqLogin(Uri uri) {
		// The dialog stays up through both QQ callbacks; it is dismissed only after the profile
		// arrives or after either call fails.
		dialog = ProgressDialog.show(this, "", "获取QQ信息中...", true);
		dialog.show();
		// The token is read from the part after the first "#"; without a fragment, indexing [1]
		// throws.
		String Parameters = uri.toString().split("#")[1];
		HashMap<String, String> tokens = ParseTokenString(Parameters);
		access_token = tokens.get("access_token");
		if (access_token != null) {
			mAccessToken = access_token;
			final BandActivity activity = this;
			// QQ needs two calls in sequence: openid resolves the token to an open id, then
			// getQqUserInfo uses that id to fetch the nickname.
			TencentOpenAPI.openid(access_token, new Callback() {
				@Override
				public void onSuccess(final Object obj) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread because getQqUserInfo later touches the dialog
							// and the activity state.
							activity.getQqUserInfo(activity , ((OpenId) obj).getOpenId());
						}
					});
				}

				@Override
				public void onFail(int ret, String msg) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "对不起，腾讯出错，请返回重试", Toast.LENGTH_SHORT).show();
							go_back_index();
							dialog.dismiss();
						}
					});
				}
			});
		}
	}

	/**
	 * Splits an "a=b&c=d" string into a map. For "access_token=abc&expires_in=60", a trailing "&"
	 * is added, then each pass cuts one pair, giving {access_token=abc, expires_in=60}. A pair
	 * without "=" makes indexOf return -1 and substring throw. Empty input fails the same way,
	 * because its single segment is "". A repeated key keeps the last value.
	 */
	public static HashMap<String, String> ParseTokenString(
			String request_token) {
		HashMap<String, String> tokens = new HashMap<String, String>();
		String s = request_token + "&";
		while (s.length() > 0) {
			String key_value = s.substring(0, s.indexOf("&"));
			String key = key_value.substring(0, key_value.indexOf("="));
			String value = key_value.substring(key_value.indexOf("=") + 1,
					key_value.length());
			tokens.put(key, value);
			s = s.substring(s.indexOf("&") + 1, s.length());
		}
		return tokens;
	}
	// QQ用户信息
		public void getQqUserInfo(final BandActivity mActivity,final String openid) {
			// Fetches the QQ nickname for this open id, using the token and app id stored on the
			// activity.
			TencentOpenAPI.userInfo(mActivity.mAccessToken, mActivity.mAppid,
					openid, new Callback() {
						@Override
						public void onSuccess(final Object obj) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String qqusername = ((UserInfo) obj).getNickName();
									// "5" is the provider code sent for QQ, in the same slot where
									// the Weibo path sends the URI's wbfrom.
									isUserExists(openid, qqusername, "5");
									// QQ has no token secret or profile counts, so the access
									// token fills both token slots and every count is "0".
									initParam("5", openid, qqusername, mActivity.mAccessToken,
											mActivity.mAccessToken, "0", "0", "0");
									dialog.dismiss();
								}
							});
						}

						@Override
						public void onFail(int ret, String msg) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "对不起，腾讯出错，请返回重试", Toast.LENGTH_SHORT).show();
									go_back_index();
									dialog.dismiss();
								}
							});
						}
					});
		}
 
	/**
	 * Starts LoginActivity on top of this activity without finishing it. The QQ failure handlers
	 * call it before dismissing the dialog.
	 */
	public void go_back_index() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
