/*
 * Drives the "more" tab. onCreate reads the user id from the intent extras. onResume clears the
 * inherited flipper and stack and then starts MoreActivity with that id, so each resume begins at
 * that screen. Touches go to the child activity that is showing. The back key is logged with the
 * stack size, and it opens the exit dialog at the root.
 */
package com.ixreno.iwaimai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.ixreno.util.AlertDialogUtils;

public class TabGroup_4 extends BaseActivityGroup{

	static final String TAG="TabGroup_4";
	/**
	 * Remains 0 without extras or without a "userId" key, because Bundle.getInt defaults to 0.
	 */
	private int userId=0;
	private Context mContext;
	private ViewFlipper container;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.manage);
        mContext = this;
        Bundle bundle= this.getIntent().getExtras();
        if(bundle != null){
        	userId = bundle.getInt("userId");
        }
	}
	
	@Override
	protected void onStart() {
		Log.v(TAG, ">>>onStart");
		super.onStart();
	}	
	
	@Override
	protected void onResume() {
		Log.v(TAG, ">>>onResume");
		super.onResume();
         
		containerFlipper = (ViewFlipper) findViewById(R.id.tabcontent);
		containerFlipper.removeAllViews();//清空原先的view
	      
		// Emptying the stack in step with the views leaves MoreActivity, added just below, as the
		// only entry.
		stack.clear();
		
		Intent intent = new Intent(this, MoreActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		switchActivity("MoreActivity", intent,-1,-1);
		
	  }


	@Override
	  public boolean onTouchEvent(MotionEvent event) {
	  return getLocalActivityManager().getCurrentActivity().onTouchEvent(event);
	  }

	@Override
	  protected void onPause() {
		Log.v(TAG, ">>>onPause");
	      super.onPause();
	  }
	  
	@Override
	  protected void onStop() {
		 Log.v(TAG, ">>>onStop");
	      super.onStop();
	  }

	@Override
	  protected void onSaveInstanceState(Bundle outState) {
		 Log.v(TAG, ">>>onSaveInstanceState");
	  }
	  
	@Override             
	 public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v(TAG, ">>>onRestoreInstanceState");
	    super.onRestoreInstanceState(savedInstanceState);
	 }

	@Override
	  protected void onDestroy() {
		 Log.v(TAG, ">>>onDestroy");
		 super.onDestroy();
	  }

	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, ">>>onActivityResult");
	    super.onActivityResult(requestCode, resultCode, data);
	  }
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unchanged when the dialog is shown, which marks the back key as handled.
		boolean ret = true;
		// Logs the key code and stack size, which decide the branch below.
		Log.i(TAG, "keyCode="+keyCode+" KEYCODE_BACK="+KeyEvent.KEYCODE_BACK+" stack="+stack.size());
		if(keyCode == KeyEvent.KEYCODE_BACK ) {//android.view.KeyEvent#KEYCODE_BACK
			// A stack of size 1 means only MoreActivity is present, so back shows the exit dialog
			// instead of reaching the parent class.
			if(stack.size() <= 1){
				AlertDialogUtils.exitSysDialog(mContext);
			}else{
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
}
