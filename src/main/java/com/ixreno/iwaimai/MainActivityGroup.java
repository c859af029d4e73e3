/*
 * Hosts the main tabbed screen. A ViewFlipper placed in the layout's tabcontent frame holds the
 * decor views of activities started through the LocalActivityManager, and the radio group chooses
 * which child the flipper shows. onCreate starts MemberListActivity at index 0 with the userId
 * from the launching intent. The "more" tab adds MoreActivity's view only when it is first chosen.
 * The gesture and touch callbacks all return false and do nothing.
 */
package com.ixreno.iwaimai;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class MainActivityGroup extends BaseActivityGroup implements
		OnGestureListener, OnTouchListener {
	static final String TAG = "MainActivityGroup";
	private LocalActivityManager m_ActivityManager;
	private RadioGroup mRadios;
	private TextView viewCartAmount;
	private ViewFlipper mainFlipper;
	private int mTabIndex = 0;
	/**
	 * Comes from the "userId" extra and stays 0 when the intent has no extras.
	 */
	private int userId;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = this;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
			userId = bundle.getInt("userId");
		
		viewCartAmount = (TextView)findViewById(R.id.viewCartAmount);
		m_ActivityManager = getLocalActivityManager();
		// The pages show in a flipper inside the layout's content frame; pages that open from them
		// replace them there, as in a tab's group.
		mainFlipper = new ViewFlipper(this);
		((ViewGroup) findViewById(android.R.id.tabcontent)).addView(mainFlipper);
		// The inherited containerFlipper is set before any child starts, because child screens
		// call switchActivity on this group.
		containerFlipper = mainFlipper;

		Intent intent0 = new Intent();
		intent0.setClass(MainActivityGroup.this, MemberListActivity.class);
		// When no extras came in, a new bundle still carries userId 0 to the children.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt("userId", userId);
		intent0.putExtras(bundle);

		Intent intent1 = new Intent();
		intent1.setClass(MainActivityGroup.this, OrderListActivity.class);
		intent1.putExtras(bundle);
		
		Intent intent2 = new Intent();
		intent2.setClass(MainActivityGroup.this, SearchActivity.class);
		intent2.putExtras(bundle);

		// Started under the empty id "", and shown first as child 0.
		mainFlipper.addView( m_ActivityManager.startActivity("", intent0).getDecorView(), 0);
		mainFlipper.setDisplayedChild(0);
		mRadios = (RadioGroup) findViewById(R.id.main_radio);
		mRadios.setOnCheckedChangeListener(mChangeRadio);

	}

	private OnCheckedChangeListener mChangeRadio = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.v(TAG, ">>>onCheckedChanged:" + checkedId);
			RadioButton button = (RadioButton) findViewById(checkedId);
			String btnTag = (String) button.getTag();
			if (btnTag.equalsIgnoreCase("radio_button0")) {
				mTabIndex = 0;
			} else if (btnTag.equalsIgnoreCase("radio_button1")) {
				mTabIndex = 1;
			} else if (btnTag.equalsIgnoreCase("radio_button2")) {
				mTabIndex = 2;
			} else if (btnTag.equalsIgnoreCase("radio_button3")) {
				mTabIndex = 3;
			} else if (btnTag.equalsIgnoreCase("radio_button4")) {
				Intent intent4 = new Intent(mContext, MoreActivity.class);
				View more = m_ActivityManager.startActivity("MoreActivity", intent4).getDecorView();
				// Added once, after the pages there, and shown where it stands.
				if (mainFlipper.indexOfChild(more) < 0) {
					mainFlipper.addView(more);
				}
				mTabIndex = mainFlipper.indexOfChild(more);
			} else {
				Log.v(TAG, ">>>button=" + button.getTag());
			}
			mainFlipper.setDisplayedChild(mTabIndex);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
