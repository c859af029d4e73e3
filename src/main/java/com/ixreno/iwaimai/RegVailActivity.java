/*
 * Handles the SMS-code step of registration for the phone number passed in the "phoneNum" extra.
 * onCreate starts a 30-second countdown at once: a worker thread posts one Message per second to
 * handler, whose countDown updates the hint text and re-enables the resend button at 0. Submitting
 * a code calls regMobileCs, and resending calls regMobileVailCs. Both post to webUser.do with
 * __method RegMobileCs and differ by infoType: "1" with the code to verify, "0" to request a new
 * code. Success moves on to RegSuccessActivity, and hitting the daily limit on resend opens
 * RegFailActivity.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegVailActivity extends Activity {
	/* 注册输入验证码 */

	private Context mContext;
	private EditText e_regVailTxt;
	private String regPhoneNum;
	private String regVailNum;
	private Button regVailReSend;
	private HttpClient cilent = new HttpClient();
	private TextView regValiCountdown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg3);
		mContext = this;

		Button go_back_reg = (Button) findViewById(R.id.go_back_reg);
		Button regLastBtn = (Button) findViewById(R.id.regLastBtn);
		e_regVailTxt = (EditText) findViewById(R.id.regVailTxt);
		regVailReSend = (Button) findViewById(R.id.regVailReSend);// 重新发送
		regValiCountdown = (TextView) findViewById(R.id.regValiCountdown);// 倒计时显示

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			regPhoneNum = bundle.getString("phoneNum");
		}
		regVailCountDown();

		go_back_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegVailActivity.this,
						RegActivity.class));
				finish();
			}
		});

		regLastBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty, then non-digits, then length. For example, "12a"
				// fails as a format error, "12345" fails for having more than four digits, and
				// "123" passes because only an upper bound is checked.
				regVailNum = e_regVailTxt.getText().toString();
				if (TextUtils.isEmpty(regVailNum)) {
					e_regVailTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "请填写您收到的验证码",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (!TextUtils.isDigitsOnly(regVailNum)) {
					e_regVailTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "格式错误",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (regVailNum.length() > 4) {
					e_regVailTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "验证码位数错误",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					regMobileCs();
				}

			}
		});
		
		regVailReSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled here and enabled again only by countDown(0), so another resend can't be
				// requested until the new 30-second countdown has run out.
				regVailReSend.setEnabled(false);
				regMobileVailCs();
				regVailCountDown();
			}			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CartHttp.AddMobileLog(mContext, 0, "注册页面2");
	}

	public void regMobileCs() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", regPhoneNum);
		params.put("infoType", "1");
		params.put("__method", "RegMobileCs");
		params.put("vaildateCode", regVailNum);
		new Thread(new Runnable() {
			public void run() {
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
								if (TextUtils.equals(msg, "ok")) {

									// Passes the same phone number on so RegSuccessActivity can
									// log in with it; finish() then drops this screen from the
									// back stack.
									goSuccess(RegVailActivity.this, regPhoneNum);
									finish();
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

	public void regMobileVailCs() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", regPhoneNum);
		params.put("infoType", "0");
		params.put("__method", "RegMobileCs");
		new Thread(new Runnable() {
			public void run() {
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

								if (TextUtils.equals(msg, "ok")) {
									Toast.makeText(getApplicationContext(), "发送成功",
											Toast.LENGTH_SHORT).show();

								} else if ("已超出当天验证次数".equals(msg) || "已超出当天验证次数!".equals(msg)) {

									// Both spellings of the daily-limit message, with and without
									// the trailing "!", are matched. On either one the user is
									// sent to RegFailActivity instead of seeing a toast.
									startActivity(new Intent(RegVailActivity.this, RegFailActivity.class));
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

	public void goSuccess(Activity activity, String PhoneNum) {
		Intent intent = new Intent();
		intent.setClass(activity, RegSuccessActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", PhoneNum);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	public void regVailCountDown() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends 31 messages, counting from 30 down to 0. Each is sent after a one-second
				// sleep, so the first update shows 30 after one second and the last shows 0 after
				// about 31 seconds.
				for (int i = 30; i >= 0; i--) {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = i;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs on the main looper and
	 * countDown can touch views; the worker thread only passes the remaining seconds in msg.what.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			countDown(msg.what);
		}
	};

	public void countDown(int i) {
		// Called once a second with the remaining seconds; for example, i = 12 shows the prompt
		// with 12 seconds left.
		regValiCountdown.setText("如" + i + "秒后未收到短信，请点击");
		if (i == 0) {
			regVailReSend.setEnabled(true);
			
		}
	}

}
