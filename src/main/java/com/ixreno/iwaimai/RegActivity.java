/*
 * Handles the first registration screen: it pre-fills the phone field from the device's line
 * number, checks the typed number, and asks the server to send a verification code for either
 * registration or password recovery. Each request runs the same way: a click stores the field text
 * in regPhoneNum, a worker thread posts a form to the server's webUser.do endpoint, and the reply
 * is read back on the UI thread. The reply's "msg" value picks the next step, either opening a
 * verification screen with the number passed under the "phoneNum" extra or showing the server's
 * message.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegActivity extends Activity{
	
	private Context mContext;
	/**
	 * Both request methods share this one client, each from its own worker thread.
	 */
	private HttpClient cilent = new HttpClient();//创建http

	/**
	 * Written by the click handlers on the UI thread. The reply callbacks read this field when the
	 * reply arrives rather than a copy taken at send time.
	 */
	private String regPhoneNum;//reg手机号
	/**
	 * Only the registration button creates this dialog; the forgot-password request shows none.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg1);
		mContext = this;
		
		//控件初始化
		Button go_login = (Button)findViewById(R.id.go_login1);//登录按钮
		Button button1 = (Button)findViewById(R.id.button1);
		TextView reg_getPwd = (TextView)findViewById(R.id.reg_getPwd);
		final EditText e_RegPhoneNum = (EditText) findViewById(R.id.editText1);//获取输入的手机号
		final LinearLayout phone_used = (LinearLayout)findViewById(R.id.phone_used);
		
		// getLine1Number can return null (for example when no SIM number is known), so the field
		// is only filled when a value came back.
		String getPhoneNum = getPhoneNum();//获取电话号码
		if(getPhoneNum!=null && getPhoneNum!=""){
			e_RegPhoneNum.setText(getPhoneNum);//输入框显示获取的电话号码
		}
		
		//验证手机号
		button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//获取手机号，判断是否符合条件
				regPhoneNum = e_RegPhoneNum.getText().toString();//获取输入的手机号
				
				// Checks run in order (empty, non-digits, then length), and the first failure
				// returns before any request is sent. For example, "138ab" fails the digit check,
				// and a 13-digit number fails the length check. Only an upper bound of 11 is
				// enforced, so a 5-digit entry passes all three checks.
				if (TextUtils.isEmpty(regPhoneNum)) {
					phone_used.setVisibility(View.INVISIBLE);//标签隐藏
					e_RegPhoneNum.requestFocus();
					Toast.makeText(RegActivity.this.getApplicationContext(), 
			        		"请填写手机号码", Toast.LENGTH_SHORT).show();
					return;
		        }
				if (!TextUtils.isDigitsOnly(regPhoneNum)) {
					phone_used.setVisibility(View.INVISIBLE);//标签隐藏
					e_RegPhoneNum.requestFocus();
		        	Toast.makeText(RegActivity.this.getApplicationContext(),
		        			"格式错误", Toast.LENGTH_SHORT).show();
		        	return;
		        }
				if (regPhoneNum.length() > 11) {
					phone_used.setVisibility(View.INVISIBLE);//标签隐藏
					e_RegPhoneNum.requestFocus();
		        	Toast.makeText(RegActivity.this.getApplicationContext(), 
		        			"手机号码位数错误", Toast.LENGTH_SHORT).show();
		        	return;
		        }
				
				// The dialog must exist before regMobileCs runs, because its reply dismisses it on
				// every path.
				dialog = ProgressDialog.show(RegActivity.this, "","获取验证码中...", true);//加载框
				dialog.show();
				// The post runs on a worker thread, and the reply is handled back on the UI thread.
				regMobileCs();//注册的请求验证码
			}
		});
		
		//直接去登录
		go_login.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Finishing this screen keeps Back from returning here after going to login.
				startActivity(new Intent(RegActivity.this, LoginActivity.class));
				finish(); 
			}
			
		});
		
		//忘记密码
		reg_getPwd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Unlike button1, no checks run here, so the raw field text, even if empty, is
				// what gets posted.
				regPhoneNum = e_RegPhoneNum.getText().toString();//获取输入的手机号
				ForgetPwdMobileCs();
			}
			
		});
		
	}
	
	/**
	 * 注释：获取本机电话号码
	 */
	public String getPhoneNum(){
		TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getLine1Number();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a later screen logs another visit.
		CartHttp.AddMobileLog(mContext, 0, "注册页面1");
	}
	
	/**
	 * 注释：注册的请求验证码
	 */
	public void regMobileCs(){
		final Map<String,String> params = new HashMap<String,String>();
		params.put("mobile", regPhoneNum);//手机号
		// Both request methods send "0" for infoType and differ only in __method.
		params.put("infoType", "0");
		params.put("__method", "RegMobileCs");
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url)+"/webUser.do",params));//提交请求
				runOnUiThread(new Runnable() {
					public void run() {
						// Dismissed before any branch, so the loading box closes on both failures
						// and successes.
						dialog.dismiss();//关闭加载框
						if(rep.getStatusCode() != 200){
							Toast.makeText(getApplicationContext(), "网络故障,登录失败", Toast.LENGTH_SHORT).show();
						}else{
							JSONObject ob = rep.asJSONObject();
							if(ob == null){
								Toast.makeText(getApplicationContext(), "未能取到内容", Toast.LENGTH_SHORT).show();
							}else{
								// optString returns an empty string when "msg" is absent, which
								// matches no case and reaches the last branch with an empty toast.
								String msg = ob.optString("msg");
								if(TextUtils.equals(msg,"ok")){
									// This screen is not finished here, so Back from the
									// verification screen returns to it.
									goRegVail(RegActivity.this, regPhoneNum);//跳往regVali验证页面
								}else if("用户名已存在".equals(msg) || "手机号码已被绑定,不能注册".equals(msg)){
									//判断手机号是否已注册
									LinearLayout phone_used = 
											(LinearLayout)findViewById(R.id.phone_used);
									phone_used.setVisibility(View.VISIBLE);//标签显示
								}else if("已超出当天验证次数".equals(msg) || "已超出当天验证次数!".equals(msg)){
									// Reached when either of the two daily-limit messages (with or
									// without the trailing "!") comes back.
									startActivity(new Intent(RegActivity.this, RegFailActivity.class)); 
								}else{
									LinearLayout phone_used = 
											(LinearLayout)findViewById(R.id.phone_used);
									// Any other message hides the already-registered label left
									// over from an earlier reply and shows the server text as-is.
									phone_used.setVisibility(View.INVISIBLE);//标签隐藏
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
	 * 注释：regVail页面
	 * parameter：Activity activity, 跳页的界面
	 * parameter：String PhoneNum 手机号
	 */
	public void goRegVail(Activity activity, String PhoneNum) {
		Intent intent = new Intent();
        // RegVailActivity reads the number under the same "phoneNum" key that the forgot-password
        // path uses for its own target.
        intent.setClass(activity, RegVailActivity.class);// 设置目标的类
		Bundle bundle = new Bundle();
        bundle.putString("phoneNum", PhoneNum);//传递手机号
        intent.putExtras(bundle);// 传递值
        activity.startActivity(intent);
	}

	
	/**
	 * 注释：获取验证码
	 */
	public void ForgetPwdMobileCs(){
		final Map<String,String> params = new HashMap<String,String>();
		// Sends the number the link's click read from the field.
		params.put("mobile", regPhoneNum);//手机号
		params.put("infoType", "0");
		params.put("__method", "ForgetPwdMobileCs");
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url)+"/webUser.do",params));//提交请求
				runOnUiThread(new Runnable() {
					public void run() {
						// Replies are handled the same way as in regMobileCs, but there is no
						// dialog to dismiss.
						if(rep.getStatusCode() != 200){
							Toast.makeText(getApplicationContext(), "网络故障,登录失败", Toast.LENGTH_SHORT).show();
						}else{
							JSONObject ob = rep.asJSONObject();
							if(ob == null){
								Toast.makeText(getApplicationContext(), "未能取到内容", Toast.LENGTH_SHORT).show();
							}else{
								String msg = ob.optString("msg");
								if(TextUtils.equals(msg,"ok")){
									Intent intent = new Intent();
							        intent.setClass(RegActivity.this, GetPwdValiActivity.class);// 设置目标的类
									Bundle bundle = new Bundle();
							        bundle.putString("phoneNum", regPhoneNum);//传递手机号
							        intent.putExtras(bundle);// 传递值
							        startActivity(intent);
							        // Unlike the registration path, this screen is closed once
							        // recovery verification opens.
							        finish();
								}else{
									LinearLayout phone_used = (LinearLayout)findViewById(R.id.phone_used);
									phone_used.setVisibility(View.INVISIBLE);//标签隐藏
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
		}).start();
	}
	
}
