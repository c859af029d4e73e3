/*
 * Shows the "more" menu inside the main tab group, with rows for logout, agreement, about, score
 * and yhquan. Each row other than logout asks the parent BaseActivityGroup to switch to another
 * embedded activity, using push-left animations. Logout asks for confirmation in a dialog. If
 * confirmed, it clears the stored user and the cart, then returns to LoginActivity. onResume logs
 * the view only when a stored user with an id above 0 exists.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;

import org.json.JSONObject;

public class MoreActivity extends Activity{
	private static final String TAG = "MoreActivity";
	private ViewFlipper container;
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		mContext = this;
		
		RelativeLayout logout = (RelativeLayout)findViewById(R.id.logout);
		RelativeLayout goAgreement =(RelativeLayout)findViewById(R.id.goAgreement);
		RelativeLayout goAbout = (RelativeLayout)findViewById(R.id.goAbout);
		RelativeLayout goScore = (RelativeLayout)findViewById(R.id.goScore);
		RelativeLayout goYhquan = (RelativeLayout)findViewById(R.id.go_yhquan);
		
		logout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				sysExit();
			}
		});
		
		goAgreement.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
                // getParent is the embedding activity, so this cast only works while MoreActivity
                // runs inside a BaseActivityGroup.
                BaseActivityGroup parent = (BaseActivityGroup)getParent();
                Intent intent = new Intent(mContext,
                		AgreementActivity.class);
                parent.switchActivity("AgreementActivity",
                        intent, R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		goAbout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
                BaseActivityGroup parent = (BaseActivityGroup)getParent();
                parent.switchActivity("AgreementActivity",
                        new Intent(mContext, AboutActivity.class), R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		goScore.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				BaseActivityGroup parent = (BaseActivityGroup)getParent();
                // Each target is switched in under its own id string, with the same push-left
                // animations as the other rows.
                parent.switchActivity("AmassScoreListActivity",
                        new Intent(mContext, AmassScoreListActivity.class), R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		goYhquan.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				BaseActivityGroup parent = (BaseActivityGroup)getParent();
				parent.switchActivity("YhQuanActivity",
						new Intent(mContext, YhQuanActivity.class), R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	@Override
	protected void onResume(){
		super.onResume();
		JSONObject user = SharedPreferencesUtils
				.getUser(mContext);
		if(user != null){
			// Uses the id from the stored user JSON, so no page view is logged once logout has
			// cleared it.
			int userId = user.optInt("id", 0);
			if (userId > 0) {
				CartHttp.AddMobileLog(mContext, userId, "其他页面");
			}
		}
	}	
	public void sysExit() {
		// The dialog and the intent are built on the parent, which is the activity whose window is
		// actually on screen.
		final TabGroup_4 parent = (TabGroup_4) getParent();
		new android.app.AlertDialog.Builder(parent)
		.setTitle(getString(R.string.app_name))
		.setMessage("退出爱外卖？")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferencesUtils
						.setUser(parent, null);
				// 清空购物车
				SharedPreferencesUtils.clearCart(mContext);
				startActivity(new Intent(
						parent, LoginActivity.class));
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only closes the dialog and leaves the stored user untouched.
				dialog.dismiss();
			}

		}).show();

	}
}
