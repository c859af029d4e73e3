/*
 * Shows one shop's products, filtered by a catalog chosen in a spinner, inside the parent
 * BaseActivityGroup. onCreate inflates the layout through the parent and reads member, shopid and
 * shopname from the extras, then setListview starts a fetch and binds a ProductAdapter to
 * listProduct. Each fetch posts shopid, catalogId and key to the server's product.do on a worker
 * thread. The UI-thread answer replaces listProduct with the returned products, stores the
 * catalogs, and on the first answer builds the spinner with setEnttype. Choosing a catalog sets
 * catalogId and runs setListview again, and tapping a product opens its detail screen only when
 * its taste field is 1.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.adapter.ProductAdapter;
import com.ixreno.beans.MemberBean;
import com.ixreno.beans.ProductBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopProductListActivity extends Activity {
	private final String TAG = "ShopProductListActivity";
	private ListView listView;
	private HttpClient cilent = new HttpClient();
	private int shopid = 0;
	private String shopname = "";
	private JSONArray catalogs;
	Animation myAnimation;
	ArrayAdapter<String> enttypeAdapter;
	private TextView go_back_shops;
	private TextView shopnameTextView;
	/**
	 * Starts at 0 for the first request, then takes the id of the catalog chosen in the spinner.
	 */
	private int catalogId = 0;
	private String key = "";
	private Spinner enttypeSpinner;
	/**
	 * Catalog objects in array order, read back by position in getEnttype.
	 */
	private ArrayList<JSONObject> listEnttype = new ArrayList<JSONObject>();
	private ArrayList<ProductBean> listProduct = new ArrayList<ProductBean>();
	private ProductAdapter myAdapter;
	private MemberBean member;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with the parent activity's context rather than this activity's own.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.shop_product_list, null);
		this.setContentView(viewToLoad);
		mContext = this;
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras; with none, bundle is null and this line throws.
		member = (MemberBean) bundle.get("member");
		shopid = bundle.getInt("shopid");
		shopname = bundle.getString("shopname");

		enttypeSpinner = (Spinner) findViewById(R.id.enttype);
		listView = (ListView) (findViewById(R.id.shopProductListView));
		go_back_shops = (TextView) findViewById(R.id.go_back_shops);
		shopnameTextView = (TextView) findViewById(R.id.shopname);
		// setListview's fetch fills catalogs, and its answer builds the spinner with setEnttype.
		setListview();
		shopnameTextView.setText(shopname);

		go_back_shops.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((BaseActivityGroup) getParent()).back();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		JSONObject user = SharedPreferencesUtils.getUser(mContext);
		if (user != null) {
			int userId = user.optInt("id", 0);
			if (userId > 0) {
				CartHttp.AddMobileLog(mContext, userId, "产品列表");
			}
		}

	}

	public void setListview() {// 设置列表

		// The fetch starts before the adapter exists, but its answer is posted to the UI thread
		// queue and so runs only after this method has assigned myAdapter.
		showListViewData();
		// Each call makes a new adapter over the same listProduct and replaces the previous one on
		// the list view.
		myAdapter = new ProductAdapter(this, listProduct, listView, shopid,
				member);
		
		myAdapter.setDropDownViewResource(R.layout.egspinner_dropdown); 
		listView.setAdapter(myAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// With no header or footer views, position is the index into listProduct.
				showProductDetail(position);

			}
		});
	}

	public ArrayList<HashMap<String, Object>> showListViewData() {// 数据源
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("__method", "ShopProductMobile");
		params.put("shopid", shopid + "");
		params.put("catalogId", catalogId + "");
		params.put("key", key);
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(cilent.post(getString(R.string.server_url)
						+ "/product.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = "";
						// A status other than 200 leaves the list and spinner unchanged and only
						// shows a toast.
						if (rep.getStatusCode() != 200) {
							msg = "网络故障,登录失败";
						} else {
							JSONObject listproduct_json = rep.asJSONObject();
							if (listproduct_json == null) {
								msg = "未能取到内容";
							} else {
								listproduct_json.optJSONObject("shop");

								// Catalogs are refreshed on every answer, but the spinner is built
								// from them only once.
								catalogs = listproduct_json.optJSONArray("productCatalog");
								JSONArray products = listproduct_json.optJSONArray("product");
								// Replaces the list contents, so each catalog choice shows only
								// that catalog's products.
								addListProduct(products);
								myAdapter.notifyDataSetChanged();
								// The first answer builds the spinner; later ones come from it.
								if (enttypeAdapter == null) {
									setEnttype(catalogs);
								}

							}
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

	public void addListProduct(JSONArray products) { // 添加产品到列表
		// Clearing first makes each answer replace the list rather than append to it; a null array
		// leaves it empty.
		listProduct.clear();
		if (products != null) {
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.optJSONObject(i);
				ProductBean pbean = new ProductBean();
				pbean.setId(product.optInt("id"));
				pbean.setProductName(product.optString("name"));
				pbean.setIs_zero(product.optBoolean("is_zero"));
				pbean.setIs_overdue(product.optBoolean("is_overdue"));
				pbean.setRemark(product.optString("remark"));
				// Missing prices read as 0.
				pbean.setProductPrice(product.optDouble("productPrice", 0));
				pbean.setDiscountPrice(product.optDouble("discountPrice", 0));
				pbean.setIs_direct_use(product.optInt("is_direct_use", 0));
				pbean.setPriceArea(product.optString("priceArea"));
				pbean.setProductUrl(product.optString("productUrl", ""));
				pbean.setCatalogId(product.optInt("catalogId"));
				pbean.setTaste(product.optInt("taste", 0));
				pbean.setView_price(product.optString("view_price"));
				listProduct.add(pbean);
			}
			Log.i(TAG, "listProductjson.size=" + listProduct.size());
		}
	}

	public void setEnttype(JSONArray catalogs) {// 设置分类
		listEnttype.clear();
		if (catalogs != null) {// productCatalog的Json数组
			// Holds the catalog names shown in the spinner, in array order.
			String[] arr = new String[catalogs.length()];
			for (int i = 0; i < catalogs.length(); i++) {
				JSONObject ob = catalogs.optJSONObject(i);
				if (ob != null) {
					listEnttype.add(ob);
					arr[i] = ob.optString("name");
				}
			}
			if (arr != null) {
				//需要自行设计布局
			   enttypeAdapter = new ArrayAdapter<String>(this,R.drawable.my_simple_spinner_item,arr); 		  
			   
			    enttypeAdapter.setDropDownViewResource(R.layout.egspinner_dropdown); 
				enttypeSpinner.setAdapter(enttypeAdapter);
				
				// Selects the first catalog.
				enttypeSpinner.setSelection(0, true);
				enttypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						JSONObject ob = getEnttype(position);
						if (ob != null) {
							// For catalogs with ids 5, 7 and 9, choosing position 2 sets catalogId
							// to 9, and the refetch below sends catalogId=9.
							catalogId = ob.optInt("id", 0);
							setListview();// (1)重新加载列表
							myAdapter.notifyDataSetChanged(); // 显示到ListView中
						}
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});
				// The animation plays on every touch; returning false lets the spinner still
				// handle the touch and open its dropdown.
				myAnimation = AnimationUtils.loadAnimation(this, R.anim.my_anim);
				enttypeSpinner.setOnTouchListener(new OnTouchListener()  {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.startAnimation(myAnimation);
						return false;
					}
				});
				enttypeSpinner.setOnFocusChangeListener(new OnFocusChangeListener(){

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});
			}
		}
	}

	/**
	 * Returns the catalog at position i, or null when listEnttype is empty or i is past its end
	 * (len 3 and i 3 gives null); as a side effect it also sets catalogId.
	 */
	public JSONObject getEnttype(int i) {
		JSONObject ob = null;
		int len = ListUtils.arrayListsize(listEnttype);
		Log.i(TAG, "len=" + len + " i=" + i);
		if (len > 0 && i <= (len-1)) {
			ob = listEnttype.get(i);
			catalogId = ob.optInt("id", 0);
		}
		return ob;
	}

	public void showProductDetail(int pos) {
		if (ListUtils.size(listProduct) > 0 && pos <= ListUtils.size(listProduct)) { // 如果不为空
			ProductBean pbean = listProduct.get(pos);
			// Products whose taste is not 1 open no detail screen, so tapping them does nothing.
			if (pbean != null && pbean.getTaste() == 1) {
				int productId = pbean.getId();
				Intent intent = new Intent();
				intent.setClass(this, ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("member", member);
				bundle.putInt("shopid", shopid);
				bundle.putInt("productId", productId);
				intent.putExtras(bundle);
				((BaseActivityGroup) getParent()).switchActivity(
						"ProductDetailActivity", intent, R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

}
