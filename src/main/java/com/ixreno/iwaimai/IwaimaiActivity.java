/*
 * Main screen, a TabActivity with five tabs, each hosting a TabGroup activity. A RadioGroup
 * selects the tab: each radio button's tag, radio_button0 to radio_button4, maps to a tab index.
 * The userId from the incoming extras reaches tabs 0, 1 and 3 through one shared bundle, while
 * tabs 2 and 4 get plain intents. On every resume the cart badge is refreshed from
 * SharedPreferencesUtils, and a zero count hides it and clears the stored cart. The remaining
 * lifecycle overrides only log.
 */
package com.ixreno.iwaimai;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixreno.iwaimai.http.SharedPreferencesUtils;

public class IwaimaiActivity extends TabActivity {
	static final String TAG = "IwaimaiActivity";

	private TextView viewCartAmount;
	private RadioGroup mRadios;
	private TabHost mTabHost;
	private int mTabIndex = 0;
	/**
	 * Stays 0 when the screen is started without extras.
	 */
	private int userId = 0;
	private Context mContext;
	private int totalAmount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, ">>>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mContext = this;

		// 取得上一个界面传过来的参数
		Bundle bundle = getIntent().getExtras();
		// bundle.getInt returns 0 when the "userId" key is absent.
		if (bundle != null) {
			userId = bundle.getInt("userId");
		}


		// 购物车数量
		viewCartAmount = (TextView) findViewById(R.id.viewCartAmount);

		// When there are incoming extras, that same bundle is reused, so every other incoming
		// extra also reaches the tabs; a new bundle is made only when there are none.
		Intent intentMember = new Intent();
		intentMember.setClass(this, TabGroup_0.class); // 要跳转的Activity
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt("userId", userId);
		intentMember.putExtras(bundle);

		Intent intentOrderlist = new Intent();
		intentOrderlist.setClass(this, TabGroup_3.class); // 要跳转的Activity
		intentOrderlist.putExtras(bundle);

		Intent intentSearch = new Intent();
		intentSearch.setClass(this, TabGroup_1.class); // 要跳转的Activity
		intentSearch.putExtras(bundle);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		TabHost.TabSpec firstTabSpec = mTabHost.newTabSpec("Tab1");
		TabHost.TabSpec secondTabSpec = mTabHost.newTabSpec("Tab2");
		TabHost.TabSpec thirdTabSpec = mTabHost.newTabSpec("Tab3");
		TabHost.TabSpec fourthTabSpec = mTabHost.newTabSpec("Tab4");
		TabHost.TabSpec fifthTabSpec = mTabHost.newTabSpec("Tab5");

		// Set the Tab name and Activity
		// that will be opened when particular Tab will be selected
		firstTabSpec.setIndicator("First Tab Name").setContent(intentMember);
		// The order in which tabs are added fixes their indexes: 0 TabGroup_0, 1 TabGroup_1, 2
		// TabGroup_2, 3 TabGroup_3, 4 TabGroup_4, which is what mChangeRadio relies on.
		secondTabSpec.setIndicator("Second Tab Name").setContent(intentSearch);
		thirdTabSpec.setIndicator("Third Tab Name").setContent(
				new Intent(this, TabGroup_2.class));
		fourthTabSpec.setIndicator("Fourth Tab Name").setContent(intentOrderlist);
		fifthTabSpec.setIndicator("Fifth Tab Name").setContent(new Intent(this, TabGroup_4.class));
		// 添加tab
		mTabHost.addTab(firstTabSpec);
		mTabHost.addTab(secondTabSpec);
		mTabHost.addTab(thirdTabSpec);
		mTabHost.addTab(fourthTabSpec);
		mTabHost.addTab(fifthTabSpec);

		mRadios = (RadioGroup) findViewById(R.id.main_radio);
		mRadios.setOnCheckedChangeListener(mChangeRadio);
		mTabHost.setCurrentTab(mTabIndex);
	}

	@Override
	protected void onStart() {
		Log.v(TAG, ">>>onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.v(TAG, ">>>onResume");
		// Running on every resume means cart changes made inside the tabs show on the badge when
		// this screen returns.
		setTotalAmount();
		super.onResume();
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
		super.onSaveInstanceState(outState);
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

	/**
	 * 监听tab点击按钮
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.v(TAG, ">>>onCheckedChanged:" + checkedId);

			// Each button's tag must be a String. Matching ignores case, so "RADIO_BUTTON2"
			// selects tab 2, while an unknown tag keeps the previous index and reselects the same
			// tab.
			RadioButton button = (RadioButton) findViewById(checkedId);
			final String btnTag = (String) button.getTag();
			if (btnTag.equalsIgnoreCase("radio_button0")) {
				mTabIndex = 0;
			} else if (btnTag.equalsIgnoreCase("radio_button1")) {
				mTabIndex = 1;
			} else if (btnTag.equalsIgnoreCase("radio_button2")) {
				mTabIndex = 2;
			} else if (btnTag.equalsIgnoreCase("radio_button3")) {
				mTabIndex = 3;
			} else if (btnTag.equalsIgnoreCase("radio_button4")) {
				mTabIndex = 4;
			} else {
				Log.v(TAG, ">>>button=" + button.getTag());
			}
			mTabHost.setCurrentTab(mTabIndex);
		}
	};

	/**
	 * 计算购物车数量
	 */
	public void setTotalAmount() {
		totalAmount = SharedPreferencesUtils.totalCartAmount(mContext);
		viewCartAmount.setText(totalAmount + "");
		// A count of 0 or less hides the badge and also clears the stored cart.
		if (totalAmount > 0) {
			viewCartAmount.setVisibility(View.VISIBLE);
		} else {
			viewCartAmount.setVisibility(View.GONE);
			SharedPreferencesUtils.clearCart(mContext);
		}
	}

}
