/*
 * Shows the agreement layout inside a BaseActivityGroup parent. The back label logs how many
 * children the parent's ViewFlipper holds and then asks the group to go back. Each resume sends a
 * mobile log entry labelled "协议" for a stored user whose id is positive.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;

import org.json.JSONObject;

public class AgreementActivity extends Activity {
	private final static String TAG = "AgreementActivity";
	private ViewFlipper container;  //获得当前view
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		mContext = this;
		// The flipper is looked up in the parent group's window, not in this activity's own
		// layout, so this activity must be hosted by an ActivityGroup. Here it is used only for
		// the log line on back.
		container = (ViewFlipper) ((ActivityGroup)this.getParent()).getWindow().findViewById(R.id.tabcontent);
		TextView back = (TextView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			/**
			 *  返回 
			 ** */
			@Override
			public void onClick(View v) {
			  Log.i(TAG, ">>>>>>>>>back  getChildCount="+container.getChildCount());
			  // Back navigation is handed to the hosting group; the cast requires that group to be
			  // a BaseActivityGroup.
			  BaseActivityGroup parent=(BaseActivityGroup)AgreementActivity.this.getParent();
			  parent.back();	
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Logging is skipped when no user is stored or the id is 0 or less, which includes a
		// missing id because optInt defaults to 0.
		JSONObject user = SharedPreferencesUtils.getUser(mContext);
		if(user != null){
			int userid = user.optInt("id",0);
			if(userid>0)CartHttp.AddMobileLog(mContext, userid, "协议");	
		}
	}
}
