/*
 * Shows the registration-failed screen, whose only button opens LoginActivity, and sends a log
 * entry with user id 0 each time the screen comes to the foreground.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixreno.iwaimai.http.CartHttp;

public class RegFailActivity extends Activity {
	Button go_regfail_back;
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.reg5);
		
		go_regfail_back = (Button) findViewById(R.id.go_regfail_back);
		
		go_regfail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegFailActivity.this,
						LoginActivity.class));
			}
		});				
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, not only on creation, so returning to this screen logs again;
		// the id is 0 because no user exists at this point.
		CartHttp.AddMobileLog(mContext, 0, "注册失败");
	}
}
