/*
 * First step of password recovery: it takes a phone number, prefilled from the device line number
 * when one is available, checks it, and posts a ForgetPwdMobileCs request to webUser.do on the
 * server. An "ok" reply opens GetPwdValiActivity with the number. One of two fixed failure
 * messages opens GetPwdFailActivity, and any other message is shown as a toast. The number travels
 * from the button handler to ForgetPwdMobileCs through the getPwdPhoneNum field.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetPwdActivity extends Activity {
	private HttpClient cilent = new HttpClient();
	private Context mContext;
	private String getPwdPhoneNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset1);
		mContext = this;
		final EditText getpwdPhoneTxt = (EditText) this.findViewById(R.id.getpwdPhoneTxt);
		Button getpwdPhoneBtn = (Button) this.findViewById(R.id.getpwdPhoneBtn);
		Button getPwd_goLogin = (Button) this.findViewById(R.id.getPwd_goLogin);
		// getLine1Number can return null when the number is unknown, so the text field is filled
		// only when a value comes back.
		String getPhoneNum = getPhoneNum();
		if (getPhoneNum != null && getPhoneNum != "") {
			getpwdPhoneTxt.setText(getPhoneNum);
		}
		getpwdPhoneBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getPwdPhoneNum = getpwdPhoneTxt.getText().toString();
				// The checks run in the order empty, non-digit, longer than 11, so
				// "13812345678901" fails only the length check, while "12345" passes all three.
				if (TextUtils.isEmpty(getPwdPhoneNum)) {
					getpwdPhoneTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "\u8bf7\u586b\u5199\u60a8\u7684\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!TextUtils.isDigitsOnly(getPwdPhoneNum)) {
					getpwdPhoneTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "\u683c\u5f0f\u9519\u8bef", Toast.LENGTH_SHORT).show();
					return;
				}
				if (getPwdPhoneNum.length() > 11) {
					getpwdPhoneTxt.requestFocus();
					Toast.makeText(getApplicationContext(), "\u624b\u673a\u683c\u5f0f\u9519\u8bef", Toast.LENGTH_SHORT).show();
					return;
				}
				ForgetPwdMobileCs();
			}
		});
		
		getPwd_goLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetPwdActivity.this.startActivity(new Intent(GetPwdActivity.this,LoginActivity.class));
				// Finishing removes this screen, so Back from the login screen does not return
				// here.
				GetPwdActivity.this.finish();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CartHttp.AddMobileLog(mContext,0,"\u5fd8\u8bb0\u5bc6\u7801");
	}
	
	public String getPhoneNum() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telMgr.getLine1Number();
	}
	// 调用ForgetPwdMobileCs
	public void ForgetPwdMobileCs() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("infoType", "0");
		params.put("__method", "ForgetPwdMobileCs");
		params.put("mobile", getPwdPhoneNum);
		// The post runs in the calling thread and the reply is read as soon as it returns, and
		// either a non-200 status or a null JSON result ends with a toast.
		Response rep = new Response(cilent.post(getString(R.string.server_url) + "/webUser.do", params));
		if(rep.getStatusCode() != 200){  
			Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u6545\u969c,\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();  
			return;
		} 
		JSONObject ob = rep.asJSONObject();
		if (ob == null) {
			Toast.makeText(getApplicationContext(), "\u672a\u80fd\u53d6\u5230\u5185\u5bb9", Toast.LENGTH_SHORT).show();
			return;
		}
		// optString gives "" for a missing msg, which matches no branch and is shown as an empty
		// toast.
		String msg = ob.optString("msg");
		if (TextUtils.equals(msg, "ok")) {
			GetPwdActivity.this.goGetPwdVail(this,getPwdPhoneNum);
		} else if("\u5df2\u8d85\u51fa\u5f53\u5929\u9a8c\u8bc1\u6b21\u6570".equals(msg) || "\u5df2\u8d85\u51fa\u5f53\u5929\u9a8c\u8bc1\u6b21\u6570!".equals(msg)){
			Intent intent = new Intent(this, GetPwdFailActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			return;
		} 
	}
	
	// sms vail
	public void goGetPwdVail(Activity activity,String PhoneNum) {
		Intent intent = new Intent();
		// The number is passed under "phoneNum", and the given activity, which is not always this
		// one, starts the next screen.
		intent.setClass(activity, GetPwdValiActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", PhoneNum);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
