/*
 * Lists a member's orders one page at a time. onCreate builds a footer row holding a spinner,
 * attaches it and an adapter over the shared listOrder, and requests page 1. Each response appends
 * beans to listOrder and compares page with the response's page_count, which sets isRquest and
 * keeps or drops the footer. Scrolling to the footer, or selecting it, calls loadRemnantListItem,
 * which fetches the next page only while isRquest is set. Tapping a row opens OrderInfoActivity
 * with that bean through the parent TabGroup_3.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.adapter.MyOrderAdapter;
import com.ixreno.beans.MemberOrderBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends Activity {

	final static String TAG = "OrderListActivity";

	private Context mContext;
	private ListView listview;// order listview
	private MyOrderAdapter myAdapter;
	/**
	 * The constructor builds both parameter sets before onCreate runs. initLoadingLayout uses the
	 * wrap-content set for the spinner and row, and the fill-parent set for the hint text.
	 */
	private LinearLayout.LayoutParams mLayoutParams;
	private LinearLayout.LayoutParams FFlayoutParams;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * Comes from the extras and stays 0 without them. It is sent with every page request and with
	 * the visit log.
	 */
	private int userId = 0;
	private HttpClient cilent = new HttpClient();
	/**
	 * Page numbers start at 1. loadRemnantListItem raises the page before each further fetch.
	 */
	private int page = 1;
	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged shows
	 * the new rows.
	 */
	private List<MemberOrderBean> listOrder = new ArrayList<MemberOrderBean>();
	/**
	 * Set only after a response reports pages beyond the current one, and cleared as soon as the
	 * next fetch starts.
	 */
	private boolean isRquest = false;

	public OrderListActivity() {
		mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		FFlayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 上下文对象
		mContext = this;

		setContentView(R.layout.my_order_list);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getInt("userId");
		}

		listview = (ListView) findViewById(R.id.orderListView);// order
		// initLoadingLayout must run before setListview, because setListview adds loadingLayout as
		// the footer.
		page = 1;
		// 初始化正在加载...
		initLoadingLayout();
		// 初始化listview
		setListview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// userId is passed as it is, including 0 when the intent had no extras.
		CartHttp.AddMobileLog(mContext, userId, "订单列表");
	}

	/**
	 * Builds a horizontal row holding a spinner, with 15px of right padding, and the hint text,
	 * centred inside the outer loadingLayout. That outer view is the footer, and the selection
	 * listener recognises it by reference.
	 */
	public void initLoadingLayout() {
		LinearLayout pLayout = new LinearLayout(this);
		pLayout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		pLayout.addView(progressBar, mLayoutParams);

		TextView hintView = new TextView(this);
		hintView.setText("加载中...");
		hintView.setGravity(Gravity.CENTER_VERTICAL);
		pLayout.addView(hintView, FFlayoutParams);

		pLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(pLayout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
	}

	/**
	 * 初始化开始
	 */
	public void setListview() {
		// The footer goes in before setAdapter, as older ListView versions only accept footers
		// added before an adapter is set; it shows while the first page loads.
		listview.addFooterView(loadingLayout);

		// The adapter gets the same listOrder instance that later responses append to.
		myAdapter = new MyOrderAdapter(this, listOrder, listview, userId);
		// 添加适配器到listview
		listview.setAdapter(myAdapter);
		// The first page request starts before the listeners below are attached. Its answer
		// reaches the UI thread later.
		myOrderViewData();

		// listview注册点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// There are no header views, so positions match listOrder indexes. The footer's
				// position equals the list size, and showOrderInfo filters it out.
				showOrderInfo(position);
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时,且最后一行(加载条)可见
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// When scrolling stops at the footer, the next page is requested if more
					// remain; its answer adds to the list where it is.
					loadRemnantListItem();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reaching the footer by key or trackball selection also loads more. setSelection
				// then moves the selection back onto the last order row.
				if (loadingLayout == view) {
					loadRemnantListItem();
					listview.setSelection(position - 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 分页加载订单
	 */
	private void loadRemnantListItem() {
		if (isRquest) {
			// isRquest is true only while the last response reported more pages. The page count
			// goes up before the request, so the fetch asks for the next page, and isRquest stays
			// false until its answer.
			page++;
			isRquest = false;
			myOrderViewData();
		} else {
			// Also runs when a request is still in flight, since isRquest is false then. If that
			// response reports more pages, it adds the footer back.
			listview.removeFooterView(loadingLayout);
		}
	}

	/**
	 * Posts the current page and userId to /memberOrder.do and handles the reply on the UI thread.
	 * The returned list is created empty and nothing adds to it; the fetched orders go into
	 * listOrder instead.
	 */
	public ArrayList<HashMap<String, Object>> myOrderViewData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("__method", "ListMemberOrderJson");
		params.put("page", page + "");
		params.put("days", "-1");
		params.put("userId", userId + "");
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url)
						+ "/memberOrder.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = "";
						if (rep.getStatusCode() != 200) {
							msg = "网络故障,登录失败";
						} else {
							JSONObject listorder_json = rep.asJSONObject();
							if (listorder_json == null) {
								msg = "未能取到内容";
							} else {
								JSONArray orders = listorder_json
										.optJSONArray("listMemberOrder");
								JSONObject pageInfo = listorder_json.optJSONObject("pageInfo");
								// 订单列表
								if (orders != null) {
									for (int i = 0; i < orders.length(); i++) {
										JSONObject order = orders.optJSONObject(i);
										// Each order must carry a "shop" object, because its name
										// and image are read from it directly.
										JSONObject shop = order.optJSONObject("shop");
										MemberOrderBean mbean = new MemberOrderBean();
										mbean.setId(order.optInt("id"));
										mbean.setCreatedDate(order.optString("createdDate"));
										mbean.setOrderNO(order.optString("orderNO"));
										mbean.setShopName(shop.optString("shopname"));
										mbean.setStateName(order.optString("stateName"));
										mbean.setShopImage(shop.optString("shopImg"));
										mbean.setOperType(order.optInt("operType"));
										listOrder.add(mbean);
									}
									// With a page_count of 3, pages 1 and 2 keep the footer and
									// set isRquest, while page 3 removes it and clears the flag.
									// The response must carry "pageInfo".
									if (page < pageInfo.optInt("page_count")) {
										// Added once: on page 2 of 3 the footer is there already.
										if (listview.getFooterViewsCount() == 0) {
											listview.addFooterView(loadingLayout);
										}
										isRquest = true;
									} else {
										listview.removeFooterView(loadingLayout);
										isRquest = false;
									}
								} else {
									msg = "未找到订单";
								}
							}
						}
						// Runs after failures too. listOrder is then unchanged, so the refresh
						// redraws the same rows.
						myAdapter.notifyDataSetChanged();
						// An empty list after any response removes the footer, so the spinner does
						// not stay visible with no orders.
						if (ListUtils.size(listOrder) <= 0) {
							listview.removeFooterView(loadingLayout);
							Toast.makeText(getApplicationContext(), "未找到订单",
									Toast.LENGTH_SHORT).show();
						}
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

	public void showOrderInfo(int pos) {
		// The bound check skips taps on the footer, whose position equals the list size.
		if (ListUtils.size(listOrder) > 0 && pos < ListUtils.size(listOrder)) {
			MemberOrderBean order = listOrder.get(pos);
			int orderId = order.getId();
			Intent intent = new Intent();
			intent.setClass(OrderListActivity.this, OrderInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("orderId", orderId);
			// The keys "orderId" and "order" match what OrderInfoActivity reads. putSerializable
			// needs MemberOrderBean to be Serializable.
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			((TabGroup_3) getParent()).switchActivity("OrderInfoActivity",
					intent, R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
