/*
 * Shows the about layout as a child of a BaseActivityGroup: the back label passes navigation to
 * that parent group, and each time the screen resumes it sends a mobile log entry labelled "关于"
 * for the stored user.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;

import org.json.JSONObject;

public class AboutActivity extends Activity {
	private final static String TAG = "AboutActivity";
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mContext =this;
		TextView back = (TextView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			/**
			 *  返回 
			 ** */
			@Override
			public void onClick(View v) {
			  // Precondition: this activity must be hosted by a BaseActivityGroup, because the
			  // cast assumes it and back navigation is handed to that group's back().
			  BaseActivityGroup parent=(BaseActivityGroup)AboutActivity.this.getParent();
			  parent.back();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on creation, so each return to this screen logs
		// again. It is skipped when no user is stored or the id is missing or not above zero,
		// since optInt falls back to 0.
		JSONObject user = SharedPreferencesUtils.getUser(mContext);
		if(user != null){
			int userid = user.optInt("id",0);
			if(userid>0)CartHttp.AddMobileLog(mContext, userid, "关于");	
		}
	}
}
