/*
 * Shows a paged list of shops for the member passed in the launching intent, inside a parent
 * BaseActivityGroup that handles back and forward navigation. onCreate reads the member's id, area
 * and coordinates and builds a loading footer view. setListview then attaches that footer, binds
 * the adapter to listShop and starts the first fetch. Each fetch posts page, enttype, memberid,
 * areaid, lat and lng to the server's shop.do on a new thread. Back on the UI thread it appends
 * the shops, refreshes the adapter and uses isRquest and the footer to decide whether another page
 * can be loaded; selecting the footer row asks for that page, and tapping a shop opens its product
 * list.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.adapter.ShopListAdapter;
import com.ixreno.beans.MemberBean;
import com.ixreno.beans.ShopBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopListActivity extends Activity {
	private Thread mThread;
	private ListView listview ;
	/**
	 * One client is shared by every fetch thread; each request posts through it.
	 */
	private HttpClient cilent = new HttpClient();
	/**
	 * Stays 0 when no member extra is given, and is sent to the server as it stands.
	 */
	private int memberid = 0;
	private int areaid =0;
	/**
	 * 1-based page number sent with each fetch; only loadRemnantListItem advances it.
	 */
	private int page = 1;
	private boolean isRquest = false;
	/**
	 * Sent as enttype with every request; nothing in this class changes it from -1.
	 */
	private int enttype = -1;
	/**
	 * Backs the adapter; only the UI-thread callback appends to it, so the list and the adapter's
	 * refresh happen on the same thread.
	 */
	private List<ShopBean> listShop = new ArrayList<ShopBean>();
	private LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private ProgressDialog dialog;
	private MemberBean member;
	private double lat;
	private double lng;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private ShopListAdapter myAdapter;
	static final String TAG = "ShopListActivity";
	private TextView go_back_home;
	private Context mContext;
	private Button  shop_yhquan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		page = 1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		mContext = this;
		// Without extras, member stays null and the ids and coordinates stay 0, and that null
		// member is still handed to the adapter.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
		{
			member = (MemberBean) bundle.get("member");
			if(member!=null)
			{
				memberid = member.getId();
				areaid = member.getArealocalId();
				lat = member.getLat();
				lng = member.getLng();
			}
			
		}
		go_back_home = (TextView) findViewById(R.id.go_back_home);
		initLoadingLayout();
		listview = (ListView) findViewById(R.id.shopListView);
		setListview();
		
		go_back_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((BaseActivityGroup)getParent()).back();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Logs a visit on every resume, but only when a user is stored and its id is above 0.
		JSONObject user = SharedPreferencesUtils.getUser(mContext);
		if(user != null){
			int userId = user.optInt("id",0);
			if(userId>0){
				CartHttp.AddMobileLog(mContext, userId,"店铺列表");
			}
		}

	}
	
	/**
	 * The progress bar and text sit centered in a horizontal row, wrapped in an outer layout so
	 * the row centers inside the list footer; this must run before setListview, which adds
	 * loadingLayout.
	 */
	public void initLoadingLayout(){
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0,0,15,0);
		layout.addView(progressBar,mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView,FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout,mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
	}

	public void setListview() {// 设置列表
		// The footer goes in before setAdapter, as older ListView versions only accept footers
		// added before an adapter is set; it shows while the first page loads.
		listview.addFooterView(loadingLayout);
		// The adapter keeps listShop itself, so shops appended later appear after
		// notifyDataSetChanged.
		myAdapter = new ShopListAdapter(this, listShop,listview, member);
		listview.setAdapter(myAdapter);
		// Starts the page 1 fetch asynchronously; the listeners below are in place before its
		// answer arrives.
		shopListViewData();
			
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// With no header views, position is the index into listShop; the footer's position
				// equals the list size and is rejected by showShopProductList's bounds check.
				showShopProductList(position);
			}
		});
		
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listview.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,

			int position, long id) {
				// Only the footer row triggers paging, for example when it gains selection through
				// key or trackball navigation.
				if (loadingLayout == view) {
					loadRemnantListItem();
					// Moves the selection back onto the last shop row so the footer can be
					// selected again for the following page.
					listview.setSelection(position - 1);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * isRquest is true only when the last response reported more pages. The page is advanced for
	 * the fetch, and isRquest stays false until its answer.
	 */
	private void loadRemnantListItem() {
		if (isRquest) {
			page = page+1;
			isRquest = false;
			shopListViewData();
		} else {
			// While a fetch is pending isRquest is also false, so the footer is removed here; the
			// answer adds it back if the server reports more pages.
			listview.removeFooterView(loadingLayout);

		}
	}

	/**
	 * Fetches the current page on a worker thread and appends its shops to listShop without
	 * clearing, so pages accumulate in order.
	 */
	public ArrayList<HashMap<String, Object>> shopListViewData() {// 数据源
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Values are turned into strings now, so a later change to page does not affect this
		// request; final lets the worker's Runnable capture the map.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("__method", "ShopListMobileCs");
		params.put("page", page+"");
		params.put("enttype", enttype+"");
		params.put("memberid", memberid+"");
		params.put("areaid", areaid+"");
		params.put("lat", lat+"");
		params.put("lng", lng+"");
		
		new Thread(new Runnable() {
			public void run() {
				// The blocking post runs off the UI thread, and Response wraps its raw result.
				final Response rep = new Response(cilent.post(getString(R.string.server_url)
						+ "/shop.do", params));
				// The results are applied on the UI thread because listShop, the list view and the
				// adapter are only changed there.
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = "";
						// Any status other than 200 ends with a toast and leaves listShop
						// unchanged.
						if (rep.getStatusCode() != 200) {
							msg = "网络故障,登录失败";
						} else {
							JSONObject listshop_json = rep.asJSONObject();
							if (listshop_json == null) {
								msg = "未能取到内容";
							} else {
								JSONArray shops = listshop_json.optJSONArray("shops");
								JSONObject pageInfo =listshop_json.optJSONObject("pageInfo");

								if (shops != null) {
									for (int i = 0; i < shops.length(); i++) {
										JSONObject shop = shops.optJSONObject(i);
										ShopBean sbean = new ShopBean();
										sbean.setId(shop.optInt("id"));
										sbean.setShopname(shop.optString("shopname"));
										sbean.setStart_price(shop.optString("start_price"));
						
										sbean.setShopImage(shop.optString("shopImg"));
										listShop.add(sbean);
									}
									// With page_count 3, pages 1 and 2 keep the footer and set
									// isRquest, while page 3 (3 < 3 is false) removes it and stops
									// paging; a missing page_count reads as 0 and also stops
									// paging.
									if(page < pageInfo.optInt("page_count")){
										// Added once: on page 2 of 3 the footer is there already.
										if (listview.getFooterViewsCount() == 0) {
											listview.addFooterView(loadingLayout);
										}
										isRquest = true;
									}else{
										listview.removeFooterView(loadingLayout);
										isRquest = false;
									}
								} else {
									msg = "未找到店铺";

								}
							}
						}
						// Runs for every outcome, failures included, so the list redraws even when
						// nothing was added.
						myAdapter.notifyDataSetChanged();
						// An empty first page drops the footer and says "no shop found", once.
						if (ListUtils.size(listShop) <= 0) {
							listview.removeFooterView(loadingLayout);
							if (msg.equals("")) {
								msg = "未找到店铺";
							}
						}
						// At most one toast is shown per answer.
						if (!msg.equals("")) {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		}).start();
		return listItem;
	}

	/**
	 * Opens the product list of the shop at pos through the parent group with a slide animation,
	 * passing member, shop id and shop name; positions at or past the list size, such as the
	 * footer, do nothing.
	 */
	public void showShopProductList(int pos) {
		Log.i(TAG, "===================pos=" + pos+" listShop.size="+ListUtils.size(listShop));
		if (ListUtils.size(listShop) > 0&&pos<ListUtils.size(listShop)) { // 如果不为空
			ShopBean shop = listShop.get(pos);
			int shopid = shop.getId();
			String shopname = shop.getShopname();
			Intent intent = new Intent();
			intent.setClass(this, ShopProductListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("member", member);
			bundle.putInt("shopid", shopid);
			bundle.putString("shopname", shopname);
			intent.putExtras(bundle);
			((BaseActivityGroup) getParent()).switchActivity(
					"ShopProductListActivity", intent, R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	/**
	 * Switches the parent group to YhQuanActivity with the same slide animation, passing no
	 * extras.
	 */
	public void showYhQuanList() {
		Intent intent = new Intent();
		intent.setClass(this, YhQuanActivity.class);
		((BaseActivityGroup) getParent()).switchActivity(
				"YhQuanActivity", intent, R.anim.push_left_in,
				R.anim.push_left_out);	
	}
}
