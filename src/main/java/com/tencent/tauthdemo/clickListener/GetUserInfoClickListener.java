/*
 * Handles a click by fetching the user's profile through TencentOpenAPI.userInfo with the access
 * token, app id and open id held on the activity. Without token and open id it shows a prompt and
 * stops. Otherwise dialog 0 stays up while the request runs; either callback dismisses it on the
 * UI thread, then shows the returned data or the error code and message.
 */
package com.tencent.tauthdemo.clickListener;

import android.view.View;

import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;
import com.tencent.tauth.http.TDebug;
import com.tencent.tauthdemo.TAuthDemoActivity;

public class GetUserInfoClickListener implements View.OnClickListener {

    private TAuthDemoActivity mActivity;

    public GetUserInfoClickListener(TAuthDemoActivity activity) {
        mActivity = activity;
    }

	public void onClick(View v) {
		if (!mActivity.satisfyConditions()) {
            TDebug.msg("请先获取access token和open id", mActivity);
			return;
		}
        
		mActivity.showDialog(0);
        
        TencentOpenAPI.userInfo(mActivity.mAccessToken, mActivity.mAppid, mActivity.mOpenId, new Callback() {
            
            public void onSuccess(final Object obj) {
                // The callback may arrive off the main thread, so dialog and message work is
                // posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        
                        mActivity.dismissDialog(0);
                        
                        mActivity.showMessage("用户信息", obj.toString());
                    }
                });
            }
            
            public void onFail(final int ret, final String msg) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        
                        mActivity.dismissDialog(0);

                        TDebug.msg(ret + ": " + msg, mActivity);
                    }
                });
            }
        });
		
	}

}
