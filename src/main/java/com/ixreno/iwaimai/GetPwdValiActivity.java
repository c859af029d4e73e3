/*
 * Second step of password reset: the user enters the SMS code sent to the phone number passed in
 * by the previous screen. A Next tap checks the code locally and then posts it to the server with
 * infoType "1". A resend tap posts the same method with infoType "0" and restarts a 30-second
 * countdown. Each request runs its blocking post on a new thread and hands the Response back
 * through runOnUiThread. The countdown thread feeds ticks through the handler to countDown, which
 * updates the label and re-enables resend at zero. A server "ok" opens GetPwdSuccessActivity with
 * the phone number and closes this screen.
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

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码短信验证码输入界面
 */
public class GetPwdValiActivity extends Activity {
	private Context mContext;
	private EditText e_getPwdVailTxt;
	/**
	 * Read from the "phoneNum" extra; it stays null when the intent has no extras, and is then
	 * sent as "mobile" and forwarded to the success screen as is.
	 */
	private String getPwdPhoneNum;
	/**
	 * Set only by the Next click before ForgetPwdMobileCs runs, because that method reads this
	 * field when it builds its params.
	 */
	private String getPwdVailNum;
	private HttpClient cilent = new HttpClient();
	private TextView getPwdValiCountdown;
	private Button getPwdVailReSend;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset2);
		mContext = this;

		Button go_getPwd = (Button) findViewById(R.id.go_back_getPwd);
		Button getPwdLastBtn = (Button) findViewById(R.id.getPwdLastBtn);
		e_getPwdVailTxt = (EditText) findViewById(R.id.pwdVailTxt);
		getPwdValiCountdown = (TextView) findViewById(R.id.getPwdValiCountdown); 
		getPwdVailReSend = (Button) findViewById(R.id.getPwdVailReSend); 
		
		//接收上一个界面发送过来的参数
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			getPwdPhoneNum = bundle.getString("phoneNum");
		}
		
		//倒计时调用
		getPwdVailCountDown();

		/**
		 * 查看验证码是否正确，如果正确进入输入新密码界面，如果不正确提示
		 */
		getPwdLastBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getPwdVailNum = e_getPwdVailTxt.getText().toString();
				// The checks run in order (empty, non-digits, more than 4 characters), so "12a"
				// fails on format and "12345" on length; anything 1 to 4 digits long, such as
				// "123", goes to the server.
				if (TextUtils.isEmpty(getPwdVailNum)) {
					e_getPwdVailTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "请填写您收到的验证码",
							Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isDigitsOnly(getPwdVailNum)) {
					e_getPwdVailTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "格式错误",
							Toast.LENGTH_SHORT).show();
				}else if (getPwdVailNum.length()>4) {
					e_getPwdVailTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "验证码位数错误",
							Toast.LENGTH_SHORT).show();
				}else{
					ForgetPwdMobileCs();
				}
			}
		});

		// 返回按钮
		go_getPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Going back restarts GetPwdActivity and finishes this screen, so the phone number
				// must be entered again.
				startActivity(new Intent(GetPwdValiActivity.this,
						GetPwdActivity.class));
				finish();
			}
		});
		// 点击重新发送按钮，重新发送短信
		getPwdVailReSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The button stays disabled until countDown reaches 0, so a resend can be
				// requested only once per countdown.
				getPwdVailReSend.setEnabled(false);
				ForgetPwdMobileVailCs();
				getPwdVailCountDown();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs a page view with this label on every resume, not just on first creation.
		CartHttp.AddMobileLog(mContext, 0, "忘记密码2");
	}
	
	/**
	 * 点击下一步的验证
	 */
	public void ForgetPwdMobileCs() {
		// Final so the background Runnable can capture it; it is filled on the UI thread before
		// the thread starts.
		final Map<String,String> params = new HashMap<String,String>();
		params.put("mobile",getPwdPhoneNum);
		// infoType "1" sends the code for checking, while the resend request uses "0" with the
		// same __method.
		params.put("infoType", "1");
		params.put("__method", "ForgetPwdMobileCs");
		params.put("vaildateCode", getPwdVailNum);

		new Thread(new Runnable() {
			public void run() {
				// The blocking post runs on this worker thread because network calls on the main
				// thread would freeze the screen.
				final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/webUser.do",
						params));
				// Toasts and starting activities touch the UI, so the result is handled back on
				// the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (rep.getStatusCode() != HttpURLConnection.HTTP_OK) {
							Toast.makeText(getApplicationContext(),"网络故障,登录失败",Toast.LENGTH_SHORT).show();
						} else {
							JSONObject ob = rep.asJSONObject();
							if(ob == null ){
								Toast.makeText(getApplicationContext(), "未能取到内容", Toast.LENGTH_SHORT).show();
							}else{
								String msg = ob.optString("msg");
								// Only the exact text "ok" counts as success; any other msg,
								// including "" when the key is missing, is shown as a toast.
								if(TextUtils.equals(msg,"ok")){
									goSuccess(GetPwdValiActivity.this,getPwdPhoneNum);
								}else{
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
	 * 重新发送短信
	 */
	public void ForgetPwdMobileVailCs() {
		final Map<String,String> params = new HashMap<String,String>();
		params.put("infoType", "0");
		params.put("__method", "ForgetPwdMobileCs");
		params.put("mobile", getPwdPhoneNum);

		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/webUser.do",params));
				runOnUiThread(new Runnable() {
					public void run() {
						if (rep.getStatusCode() != HttpURLConnection.HTTP_OK) {
							Toast.makeText(getApplicationContext(),"网络故障,登录失败",Toast.LENGTH_SHORT).show();
						} else {
							JSONObject ob = rep.asJSONObject();
							if(ob == null ){
								Toast.makeText(getApplicationContext(), "未能取到内容", Toast.LENGTH_SHORT).show();
							}else{
								String msg = ob.optString("msg");
								if(TextUtils.equals(msg,"ok")){
									Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
								}else if("已超出当天验证次数".equals(msg) || "已超出当天验证次数!".equals(msg)){
									// Either spelling of the daily-limit message, with or without
									// "!", opens GetPwdFailActivity, and this screen stays in the
									// back stack.
									startActivity(new Intent(GetPwdValiActivity.this, GetPwdFailActivity.class));
								}else{
									Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
		}).start();
	}

	
	/**
	 * 跳转界面
	 */
	public void goSuccess(Activity activity,String PhoneNum) {
		Intent intent = new Intent();
		intent.setClass(activity, GetPwdSuccessActivity.class); // 要跳转的Activity
		Bundle bundle = new Bundle();  
        bundle.putString("phoneNum",PhoneNum);  
        intent.putExtras(bundle); 		
		activity.startActivity(intent);
		// Closes this screen after the success screen starts, so Back does not return to code
		// entry.
		finish();
	}

	/**
	 * 全局变量，用于设置倒计时
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			countDown(msg.what);
		}
	};
	/**
	 * 短信发送后的倒计时
	 */
	public void getPwdVailCountDown() {
		new Thread(new Runnable() {
			public void run() {
				// Sends 31 ticks, 30 down to 0, each after a one-second sleep: the label shows 30
				// after about 1 s and 0 after about 31 s.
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
	 * 如果*s内未收到短信，重发短信
	 */
	public void countDown(int i) {
		getPwdValiCountdown.setText("如"+i+"秒后未收到短信，请点击");
		// Only the final tick, 0, re-enables the resend button that the resend click disabled.
		if (i == 0) {
			getPwdVailReSend.setEnabled(true);
		}
	}
}
