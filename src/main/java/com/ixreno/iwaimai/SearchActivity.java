/*
 * Lets the user search delivery areas by name and pick one to see its shops. A tap on the search
 * button calls searchAddress, which gets rows from memberListViewData. That method posts the typed
 * text to webaddress.do and fills two parallel lists from the JSON array: listMember with one
 * MemberBean per entry, and the row maps with the display name. Both lists are filled in the same
 * order, so a clicked row position indexes listMember in showShopList, which hands the chosen
 * MemberBean to ShopListActivity through the parent activity group. An empty result instead
 * switches the parent tab group to GoogleMapWebViewActivity.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixreno.beans.MemberBean;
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

public class SearchActivity extends Activity {
	static final String TAG = "SearchActivity";
	private Context mContext;
	private HttpClient cilent = new HttpClient();
	private Button search_btn;
	private ListView listview;
	private EditText search_text;
	/**
	 * Row maps for the list adapter; searchAddress replaces this reference with a new list on each
	 * search.
	 */
	private ArrayList<HashMap<String, Object>> mListItem = new ArrayList<HashMap<String, Object>>();
	private List<MemberBean> listMember = new ArrayList<MemberBean>();
	private SimpleAdapter listItemAdapter;
	private int userId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mContext = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getInt("userId");
		}

		listview = (ListView) findViewById(R.id.searchListView);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_text = (EditText) findViewById(R.id.search_text);
		setListview();

		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchAddress();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		JSONObject user = SharedPreferencesUtils.getUser(mContext);
		if(user != null) {
			// Takes the id from the user saved in shared preferences, not from the intent extra,
			// and logs only when that id is positive.
			int userId = user.optInt("id", 0);
			if(userId > 0) {
				CartHttp.AddMobileLog(mContext, userId, "搜索页面");
			}
		}
	}

	public void setListview() {

		// The first adapter binds both the address text and the arrow icon drawable from each row
		// map.
		listItemAdapter = new SimpleAdapter(this, mListItem,
				R.layout.shop_serach_result_item, new String[] {
						"search_address", "search_ic_next" }, new int[] {
						R.id.search_address, R.id.search_ic_next });
		listview.setAdapter(listItemAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showShopList(position);
			}

		});
	}

	/**
	 * 搜索地址，无结果时跳转到地图页面
	 */
	private void searchAddress() {
		mListItem = memberListViewData();
		
		// Also true when the search text was empty or the request failed, because
		// memberListViewData then returns an empty list after showing its toast.
		if(mListItem == null || mListItem.size() == 0) {
			Intent intent = new Intent(this, GoogleMapWebViewActivity.class);
			((TabGroup_1) getParent()).switchActivity("GoogleMapWebViewActivity", intent,
					R.anim.push_left_in, R.anim.push_left_out);
		}
		
		// A new adapter is needed because mListItem now refers to a different list from the one
		// the previous adapter holds; this adapter binds only the address text.
		listItemAdapter = new SimpleAdapter(this, mListItem,
				R.layout.shop_serach_result_item,
				new String[] { "search_address" },
				new int[] { R.id.search_address });
		listview.setAdapter(listItemAdapter);
		listItemAdapter.notifyDataSetChanged();
	}

	public ArrayList<HashMap<String, Object>> memberListViewData() {
		String msg = "";
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		Map<String, String> params = new HashMap<String, String>();
		// Empty input skips the request. msg collects the single error text, which is shown once
		// as a toast at the end, and an empty msg means success.
		if (search_text.getText().toString().equals("")) {
			msg = "请输入搜索条件";
		} else {
			params.put("__method", "SearchMobileCs");
			params.put("areaName", search_text.getText().toString() + "");
			Response rep = new Response(cilent.post(getString(R.string.server_url)
					+ "/webaddress.do", params));
			if (rep.getStatusCode() != 200) {
				msg = "网络故障,登录失败";
			} else {
				JSONArray listmember_json = rep.asJSONArray();
				if (listmember_json == null) {
					msg = "未能取到内容";
				} else {
					// listMember is rebuilt only when a JSON array arrives, so after a failed
					// request it still holds the previous search's entries.
					listMember = new ArrayList<MemberBean>();
					for (int i = 0; i < listmember_json.length(); i++) {
						JSONObject member = listmember_json.optJSONObject(i);
						MemberBean mbean = new MemberBean();
						mbean.setArealocalId(member.optInt("id"));
						mbean.setArealocal_lat(member.optDouble("lat"));
						mbean.setArealocal_lng(member.optDouble("lng"));
						mbean.setDetail_addr(member.optString("areaname"));
						listMember.add(mbean);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The row shows link_areaname, while the bean stores areaname as its
						// detail address.
						map.put("search_address",
								member.optString("link_areaname"));
						map.put("search_ic_next", R.drawable.ic_next);
						listItem.add(map);
					}
				}
			}
		}

		if (!msg.equals(""))
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		return listItem;
	}

	public void showShopList(int pos) {
		MemberBean member = new MemberBean();
		// A position beyond the end of listMember sends an empty MemberBean instead of throwing.
		if (pos < ListUtils.size(listMember))
			member = listMember.get(pos);
		Intent intent = new Intent();
		intent.setClass(SearchActivity.this, ShopListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("member", member);
		intent.putExtras(bundle);
		((BaseActivityGroup) getParent()).switchActivity("ShopListActivity", intent,
				R.anim.push_left_in, R.anim.push_left_out);
	}

}
