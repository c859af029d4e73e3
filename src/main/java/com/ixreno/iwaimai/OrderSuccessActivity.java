/*
 * Confirms a placed order, using a JSON string passed in the extras as "orderInfo" along with a
 * MemberBean. On creation it asks the grandparent IwaimaiActivity to recompute its total, and logs
 * the visit when a stored user has a positive id. It then fills the score, delivery time and shop
 * contact views from the parsed JSON. Each of the two links clears the stored cart, then switches
 * inside the parent BaseActivityGroup. One goes back to this shop's product list, using the shopid
 * and shopname kept from the JSON; the other goes to the shop list.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixreno.beans.MemberBean;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuccessActivity extends Activity {

	private static final String TAG = "OrderSuccessActivity";
	private Context mContext;
	private String orderInfo;
	private MemberBean member;
	/**
	 * Stays 0 when the JSON is missing or does not parse; shopname then stays null. Both are
	 * passed on to ShopProductListActivity as they are.
	 */
	private int shopid;
	private String shopname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_success);
		// 上下文对象
		mContext = this;
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			orderInfo = bundle.getString("orderInfo");
			member = (MemberBean)bundle.get("member");
		}
		//更新总金额
		IwaimaiActivity mIwaimaiActivity = (IwaimaiActivity)this.getParent().getParent();
		// Needs this activity's parent's parent to be an IwaimaiActivity, or the cast throws.
		mIwaimaiActivity.setTotalAmount();
		
		TextView score = (TextView)findViewById(R.id.score);
		TextView delivery_time = (TextView)findViewById(R.id.delivery_time);
		TextView tShopname = (TextView)findViewById(R.id.shopname);
		TextView shopPhone = (TextView)findViewById(R.id.shopPhone);
		TextView address = (TextView)findViewById(R.id.address);
		TextView go_shop = (TextView)findViewById(R.id.go_shop);
		TextView go_OtherShop = (TextView)findViewById(R.id.go_OtherShop);
		
		JSONObject userobj = SharedPreferencesUtils.getUser(mContext);
		if(userobj != null){
			int userId = userobj.optInt("id",0);
			if(userId>0)
			CartHttp.AddMobileLog(mContext, userId,"订单成功");
		}
		
		JSONObject oJson = getOrderInfo(orderInfo);
		if(oJson != null){
			// optDouble defaults to 0.0, so a missing score shows as "0.0". A missing
			// delivery_time leaves a blank inside the sentence.
			score.setText("订单成功，获得"+oJson.optDouble("score",0.0)+"积分");
			delivery_time.setText("当前时间配送需要"+oJson.optString("delivery_time","")+"分钟左右，请耐心等候！");
			tShopname.setText(oJson.optString("shopname")+"联系方式");
			shopPhone.setText(oJson.optString("phone",""));
			address.setText(oJson.optString("address",""));
			shopid = oJson.optInt("shopid",0);
			shopname = oJson.optString("shopname", "");
		}
		go_shop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The cart is cleared before leaving; the page opens inside this tab.
				SharedPreferencesUtils.clearCart(mContext);
				// The product list opens within the same activity group, carrying the member and
				// the shop kept from the JSON.
				Intent intent = new Intent();
				intent.setClass(mContext, ShopProductListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("member", member);
				bundle.putInt("shopid", shopid);
				bundle.putString("shopname", shopname);
				intent.putExtras(bundle);
				((BaseActivityGroup) getParent()).switchActivity("ShopProductListActivity", intent,
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		go_OtherShop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears the cart just as the other link does, but sends only the member to the
				// shop list.
				SharedPreferencesUtils.clearCart(mContext);
				Intent intent = new Intent();
				intent.setClass(mContext, ShopListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("member", member);
				intent.putExtras(bundle);
				((BaseActivityGroup) getParent()).switchActivity("ShopListActivity", intent,
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	/**
	 * Returns null for an empty string or for text that does not parse, after printing the stack
	 * trace. onCreate then leaves the detail views unset.
	 */
	public JSONObject getOrderInfo(String orderInfo){
		if(!"".equalsIgnoreCase(orderInfo)){
			try {
				return new JSONObject(orderInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
}
