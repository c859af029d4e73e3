/*
 * Shown when password recovery is refused, it logs the visit with user id 0 on every resume, and
 * its button opens LoginActivity while this screen stays on the back stack.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixreno.iwaimai.http.CartHttp;

public class GetPwdFailActivity extends Activity {
	private Context mContext;

	Button go_getPwdFail_back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset4);
		mContext = this;
		// 找回密码失败 返回登录
		go_getPwdFail_back = (Button) this.findViewById(R.id.go_getPwdFail_back);
		go_getPwdFail_back.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				//返回登录
				GetPwdFailActivity.this.startActivity(new Intent(GetPwdFailActivity.this,LoginActivity.class));
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		CartHttp.AddMobileLog(mContext,0,"\u5fd8\u8bb0\u5bc6\u7801\u5931\u8d25");
	}
}
