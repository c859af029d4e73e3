/*
 * Shows the cart kept in shared preferences as a list with a quantity and a total, and rebuilds
 * the whole screen each time it resumes. onResume reads the cart JSON, which holds a "sum" object
 * (amount, pmoney) and an "items" array. It switches between the list and the empty-cart layout,
 * converts the items to CartBean objects, binds a new CartAdapter, updates the tab badge and shows
 * any "yh_name" entries. The activity must sit in a BaseActivityGroup nested in a TabActivity,
 * because getParent() results are cast to those types.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.adapter.CartAdapter;
import com.ixreno.beans.CartBean;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.util.ListUtils;
import com.ixreno.util.ToBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends Activity {
	private  static final String TAG = "CartActivity";
	private CartAdapter myAdapter;
	/**
	 * This is the only list instance every CartAdapter is built on, and setListCart empties and
	 * refills it in place.
	 */
	private List<CartBean> listCart = new ArrayList<CartBean>();
	private ListView listview;
	private TextView cartSumAmount,cartSumPmoney,sys_person_info;
	private Context mContext;
	private LinearLayout cartEmptyLayout;
	private String userCart;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, ">>>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_list);
		mContext = this;
		listview = (ListView) this.findViewById(R.id.shoppingcartListView);
		cartSumAmount = (TextView) this.findViewById(R.id.cartSumAmount);
		cartSumPmoney = (TextView) this.findViewById(R.id.cartSumPmoney);
		Button goSubmitOrder = (Button) this.findViewById(R.id.goSubmitOrder);
		TextView clearCart = (TextView) this.findViewById(R.id.clearCart);
		cartEmptyLayout = (LinearLayout) this.findViewById(R.id.cartEmptyLayout);
		sys_person_info = (TextView) this.findViewById(R.id.sys_person_info);
		goSubmitOrder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// A JSONException here is only printed, so the switch to SubmitOrderActivity
					// still happens.
					CartHttp.removeYhCode(mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The cast throws ClassCastException unless the parent is a BaseActivityGroup.
				BaseActivityGroup parent = (BaseActivityGroup)getParent();
		        parent.switchActivity("SubmitOrderActivity", new Intent(mContext, SubmitOrderActivity.class), R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		clearCart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferencesUtils.clearCart(mContext);
				// Calling onResume reloads from the emptied preferences and binds a new adapter,
				// and the totals are then set to zero directly.
				onResume();
				myAdapter.notifyDataSetChanged();
				setCartTotal(0,0);
				Toast.makeText(mContext, "\u5df2\u6e05\u7a7a\u8d2d\u7269\u8f66", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void setListview() {
		myAdapter = new CartAdapter(this,listCart,listview);
		listview.setAdapter(myAdapter);
	}
	
	public void setListCart(JSONArray items){
		// Clearing first means a null or empty conversion result leaves the list empty instead of
		// keeping the previous items.
		listCart.clear();
		List<CartBean> list = ToBeanUtils.jsonOfCartItemsList(items);
		if (ListUtils.size(list) > 0) {
			listCart.addAll(list);
		}
	}
	
	private int sum_amount = 0;
	private double sum_pmoney = 0.0;
	
	/**
	 * The parameters shadow the fields of the same names, and the double is joined as Java prints
	 * it, so 10 shows as "10.0" and 12.5 as "12.5".
	 */
	public void setCartTotal(int sum_amount,double sum_pmoney){
		cartSumAmount.setText("\u6570\u91cf\uff1a"+sum_amount);
		cartSumPmoney.setText("\u603b\u8ba1\uff1a"+sum_pmoney+"\u5143");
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
		JSONObject user = SharedPreferencesUtils.getUser(mContext);
		if(user != null){
			// optInt yields 0 for a missing id, so the visit is logged only for a stored user with
			// a positive id.
			int userId = user.optInt("id",0);
			if(userId>0)
				CartHttp.AddMobileLog(mContext, userId, "\u8d2d\u7269\u8f66");
		}
		// The totals are reset first so that a missing cart or "sum" object shows a zero total and
		// the empty layout.
		sum_amount = 0;
		sum_pmoney = 0.0;
		JSONObject cart = SharedPreferencesUtils.getCartJson(mContext);
		JSONArray items = null;
		if(cart != null){
			JSONObject sum = cart.optJSONObject("sum");
			if(sum != null){
				sum_amount = sum.optInt("amount");
				sum_pmoney = sum.optDouble("pmoney", 0);
			}
			items = cart.optJSONArray("items");
		}
		// Visibility follows sum.amount, not the item count, so a cart that has items but an
		// amount of 0 still shows the empty layout.
		if(sum_amount>0){
			listview.setVisibility(View.VISIBLE);
			cartEmptyLayout.setVisibility(View.GONE);
		}else{
			listview.setVisibility(View.GONE);
			cartEmptyLayout.setVisibility(View.VISIBLE);
		}
		setCartTotal(sum_amount,sum_pmoney);
		// setListCart must fill listCart before setListview so the new adapter starts with the
		// current items.
		setListCart(items);
		setListview();
		setTotalAmount();
		setSysPersonQuanTextView(items);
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
	public void setTotalAmount() {
		TabActivity ta = (TabActivity) this.getParent().getParent();
		if (ta != null) {
			TextView viewCartAmount = (TextView) ta.findViewById(R.id.viewCartAmount);
			if (viewCartAmount != null) {
				int totalAmount = SharedPreferencesUtils.totalCartAmount(mContext);
				// Only a total of zero or less is handled: the badge text is set to it and the
				// badge is hidden, while a positive total leaves the badge unchanged.
				if (totalAmount <= 0) {
					viewCartAmount.setText(totalAmount + "");
					viewCartAmount.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void setSysPersonQuanTextView(JSONArray items) {
		if (items != null) {
			// The buffer gets one bracketed segment per item whose "yh_name" is present and not
			// JSON null, in item order, so items named A and B yield two segments with A's first.
			StringBuffer sysPersonInfo = new StringBuffer();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item.isNull("yh_name") == false) {
					String yhName = item.optString("yh_name");
					sysPersonInfo.append("\u3010\u5df2\u4f7f\u7528" + yhName + "\u3011");
				}
			}
			
			// INVISIBLE keeps the view's space in the layout, and a null items array leaves the
			// view as it was.
			if(sysPersonInfo.length()>0){
				sys_person_info.setText(sysPersonInfo.toString());
				sys_person_info.setVisibility(View.VISIBLE);
			}else{
				sys_person_info.setVisibility(View.INVISIBLE);
			}
		}
	}
}
