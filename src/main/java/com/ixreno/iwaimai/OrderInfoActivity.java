/*
 * Shows the details of one order that the list screen passes in through the intent extras. The
 * header fields come from the serialized MemberOrderBean, while the item table, totals, member
 * contact, remark and address come from a GetOrderInfo POST. Each network call runs on its own
 * Thread and hands its Response back through runOnUiThread, where all views are updated. The
 * bean's operType decides whether the state button shows and which request it sends, either
 * CancelOrder or HurryOrder. Back navigation goes through the parent TabGroup_3.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.beans.MemberOrderBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.util.AsyncImageBitmapLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoActivity extends Activity {

	final static String TAG = "OrderInfoActivity";
	private Context mContext;
	/**
	 * Stays 0 when the intent has no extras. Only getViewData sends this id; cancel and hurry send
	 * order.getId() instead.
	 */
	private int orderId = 0;
	private TextView orderinfo_createtime;
	private TextView orderinfo_shopname;
	private TextView orderinfo_orderno;
	private TextView orderinfo_statename;
	private TableLayout orderinfo_items;
	private TextView orderinfo_sum;
	private TextView orderinfo_member;
	private TextView orderinfo_address;
	private TextView orderinfo_remark;
	private ImageView orderinfo_shopimage;
	private Button btn_state;
	/**
	 * The serialized bean from the list screen. onCreate, the button listener and the header code
	 * all read it, so the "order" extra must be present.
	 */
	private MemberOrderBean order;
	
	/**
	 * One client is shared by the worker threads of all three requests.
	 */
	private HttpClient cilent = new HttpClient();
	private ProgressDialog dialog;
	private TextView go_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		// 上下文对象
		mContext = this;
		// The list screen puts these extras under the keys "orderId" and "order".
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			orderId = bundle.getInt("orderId");
			order = (MemberOrderBean)bundle.get("order");
		}
		
		orderinfo_createtime = (TextView)findViewById(R.id.orderinfo_createtime);
		orderinfo_shopname = (TextView)findViewById(R.id.orderinfo_shopname);
		orderinfo_orderno = (TextView)findViewById(R.id.orderinfo_orderno);
		orderinfo_statename = (TextView)findViewById(R.id.orderinfo_statename);
		orderinfo_items = (TableLayout)findViewById(R.id.orderinfo_items);
		orderinfo_sum = (TextView)findViewById(R.id.orderinfo_sum);
		orderinfo_member = (TextView)findViewById(R.id.orderinfo_member);
		orderinfo_address = (TextView)findViewById(R.id.orderinfo_address);
		orderinfo_remark = (TextView)findViewById(R.id.orderinfo_remark);
		orderinfo_shopimage = (ImageView)findViewById(R.id.orderinfo_shopimage);
		btn_state = (Button)findViewById(R.id.orderinfo_btn_state);
		// operType 1 labels the button for cancelling and operType 2 for hurrying. Any other
		// value, such as 0 or 3, hides the button.
		if(order.getOperType() == 1 || order.getOperType() == 2){
			if(order.getOperType() == 1){
				btn_state.setText("撤单");
			}else if(order.getOperType() == 2){
				btn_state.setText("催单");
			}
			btn_state.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The branch is chosen again on every click from the bean's current operType.
					// Nothing here changes that value, so the choice matches the label.
					if(order.getOperType() == 1){
						cancelOrder();
					}else if(order.getOperType() == 2){
						hurryOrder();
					}
					
				}
			});
		}else{
			// INVISIBLE rather than GONE, so the button still keeps its space in the layout.
			btn_state.setVisibility(View.INVISIBLE);
		}
		// Returns at once; the views fill in later when the worker thread's result reaches the UI
		// thread.
		getViewData();
		
		go_back = (TextView)findViewById(R.id.orderinfo_back);
    	go_back.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			((TabGroup_3)getParent()).back();
    		}
    	});
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Logs the visit only when a stored user exists whose "id" is positive. A missing id
		// defaults to 0 and is not logged.
		JSONObject userobj = SharedPreferencesUtils.getUser(mContext);
		if(userobj != null){
			int userId = userobj.optInt("id",0);
			if(userId>0)
			CartHttp.AddMobileLog(mContext, userId,"订单详情");
		}
	}
	/**
	 * Appends one TableRow per element of the response's "items" array, showing the name times the
	 * amount, and the price. The array's length is read directly, so the array must be present.
	 * Amounts are summed into the count, e.g. items with amounts 2 and 3 give 5. The total comes
	 * from the response's "money" field, not from adding up prices.
	 */
	public void setItems(JSONObject cart){
		JSONArray items = cart.optJSONArray("items");
		// Stretching column 0 lets the name take the spare width and pushes the price column to
		// the right edge.
		orderinfo_items.setColumnStretchable(0, true);
		int amount = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			TableRow row = new TableRow(this);
			TextView orderinfo_pname = new TextView(this);
			TextView orderinfo_pprice = new TextView(this);
			orderinfo_pname.setText(item.optString("pname")+"x"+item.optString("amount"));
			orderinfo_pprice.setText("￥"+item.optString("price"));
			row.addView(orderinfo_pname);
			row.addView(orderinfo_pprice);
			orderinfo_items.addView(row,
					 new TableLayout.LayoutParams(
							 ViewGroup.LayoutParams.FILL_PARENT, 
							 ViewGroup.LayoutParams.WRAP_CONTENT));
			// optInt yields 0 when an amount is missing or not numeric, so such an item adds
			// nothing to the count.
			amount += item.optInt("amount");
		}
		orderinfo_sum.setText("数量："+amount+"     总计："+cart.optDouble("money"));
		orderinfo_member.setText(cart.optString("realname")+"    "+cart.optString("telphone"));
		// optString returns an empty string for a missing key, so absent fields show as blank
		// text.
		orderinfo_remark.setText(cart.optString("remarks")+"");
		orderinfo_address.setText(cart.optString("address")+"");
	}
	/**
	 * Posts "__method" and the order id to /iwm/order.do, which is a different path from the one
	 * cancel and hurry use.
	 */
	public void  getViewData(){
		final Map<String,String> params = new HashMap<String,String>();
		params.put("__method", "GetOrderInfo");
		params.put("id", orderId +"");
		new Thread(new Runnable() {
			public void run() {
				// The POST blocks this worker thread; only the Runnable below touches views.
				final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/iwm/order.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						String msg="";
						// With any status other than 200, only a toast appears and every detail
						// view stays unset.
						if(rep.getStatusCode() != 200){
				    		msg = "网络故障,登录失败";
						}else{
							JSONObject cart = rep.asJSONObject();
							if(cart == null){
					    		msg = "未能取到内容";
							}else{
								// These header fields come from the passed bean, not from the
								// response. They are written only once the response has parsed as
								// JSON.
								orderinfo_createtime.setText("订购时间："+order.getCreatedDate());
								orderinfo_shopname.setText(order.getShopName());
								orderinfo_orderno.setText(order.getOrderNO());
								orderinfo_statename.setText("订单状态："+order.getStateName());
								if(order.getShopImage() != "" && order.getShopImage() != null){
									// 图片在后台下载,下载完成后在UI线程显示
									new AsyncImageBitmapLoader().loadDrawable(order.getShopImage(), new AsyncImageBitmapLoader.ImageCallback() {
										public void imageLoaded(Bitmap bitmp, String imageUrl) {
											if(bitmp != null){
												orderinfo_shopimage.setImageBitmap(bitmp);
											}
										}
									});
								}
								setItems(cart);
							}
						}
						// An empty msg marks success; only the failure paths show a toast.
						if (!msg.equals("")) {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Posts CancelOrder with the bean's id to /memberOrder.do. A non-200 status or a null body
	 * gives an error toast. For any other body, the button is hidden and the body is toasted, with
	 * "ok" swapped for a success message.
	 */
	public void cancelOrder(){
		final Map<String,String> params = new HashMap<String,String>();
		params.put("id", order.getId()+"");
		params.put("__method", "CancelOrder");
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/memberOrder.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
				    	if(rep.getStatusCode() != 200){
				    		showToast("网络故障,登录失败");
						}else{
							String msg = rep.getString();
							if(msg == null){
					    		showToast("未能取到内容");
							}else{
								if(msg.equals("ok")){
									msg = "撤单成功";
								}
								// The button is hidden for any non-null body, not only for "ok".
								btn_state.setVisibility(View.INVISIBLE);
								showToast(msg);
							}
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Uses the same request and reply handling as cancelOrder with HurryOrder, but leaves the
	 * button visible so it can be pressed again.
	 */
	public void hurryOrder(){
		final Map<String,String> params = new HashMap<String,String>();
		params.put("id", order.getId()+"");
		params.put("__method", "HurryOrder");
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url) + "/memberOrder.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
				    	if(rep.getStatusCode() != 200){
				    		showToast("网络故障,登录失败");
						}else{
							String msg = rep.getString();
							if(msg == null){
					    		showToast("未能取到内容");
							}else{
								if(msg.equals("ok")){
									msg = "催单成功";
								}
								showToast(msg);
							}
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Uses the application context, so the toast does not depend on this activity's window.
	 */
	public void showToast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
