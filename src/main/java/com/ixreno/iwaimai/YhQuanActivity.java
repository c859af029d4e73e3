/*
 * Lists the user's coupons and lets one be chosen for the cart. The user id comes from shared
 * preferences. The adapter is attached to listYhQ right away, while a worker thread posts the id
 * to the server. Back on the UI thread, the reply is turned into YhQuanBean rows and the adapter
 * is refreshed. Tapping a row stores that coupon's id in preferences and in CartHttp.cheapId, then
 * opens IwaimaiActivity with the user id.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.adapter.YhQuanAdapter;
import com.ixreno.beans.YhQuanBean;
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

public class YhQuanActivity extends Activity{
	
	static final String TAG="YhQuanActivity";
	private TextView yh_back_home;
	private ListView yh_list_view;
	private TextView yh_quan_none;
	private YhQuanAdapter myYhQuanAdapter;
	private Context mContext;
	/**
	 * Used from the worker thread that getYhQuanData starts.
	 */
	private HttpClient cilent=new HttpClient();
	private int userId;
	/**
	 * Appended to only on the UI thread in the server callback. Each call to getYhQuanData adds to
	 * it without clearing it first.
	 */
	private List<YhQuanBean> listYhQ = new ArrayList<YhQuanBean>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youhui);
        
        yh_back_home=(TextView)this.findViewById(R.id.yh_back_home);
        yh_list_view = (ListView) findViewById(R.id.yh_ListView);
        yh_quan_none=(TextView)findViewById(R.id.yh_quan_none);
        mContext = this;
        
        userId=SharedPreferencesUtils.getUserId(mContext);
        
        setListview();
        
        yh_back_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivityGroup) getParent()).back();
			}
		});
	}
	
	public void setListview(){
		// getYhQuanData fills listYhQ when the server answers, after the adapter is built over it,
		// and then tells the adapter.
		getYhQuanData();
		myYhQuanAdapter = new YhQuanAdapter(YhQuanActivity.this, listYhQ, yh_list_view,userId);
		yh_list_view.setAdapter(myYhQuanAdapter);
		yh_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				userYhQuan(position);
			}
		});
	}
	
	public void getYhQuanData(){
        final Map<String, String> params = new HashMap<String, String>();
		params.put("__method", "MobileYHQuan");
		params.put("userid", String.valueOf(userId));
		new Thread(new Runnable() {
			public void run() {
				// The blocking post runs on the worker thread. The Response is then handed to the
				// UI thread, where views and listYhQ are touched.
				final Response rep = new Response(cilent.post(getString(R.string.server_url)+"/order/yh.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						String msg="";
						// Any status other than 200 skips parsing and leaves the list as it was,
						// and the toast reports the failure.
						if(rep.getStatusCode()!=200){
							msg="网络故障,登录失败";
						}else{
							JSONArray YhQuanlistJson = rep.asJSONArray();
							// A null array also leaves the list unchanged and sets a toast
							// message.
							if(YhQuanlistJson==null){
								msg="未能取到内容";
							}else{
								// An empty reply shows the "no coupons" text, and a non-empty
								// reply hides it before rows are added.
								if(YhQuanlistJson.length()==0){
									yh_quan_none.setVisibility(View.VISIBLE);
								}else{
									yh_quan_none.setVisibility(View.GONE);
									for(int i=0;i<YhQuanlistJson.length();i++){
										JSONObject yhquan = YhQuanlistJson.optJSONObject(i);
										YhQuanBean ybean = new YhQuanBean();
										// The row's id comes from "personYhId", while "YhId" is
										// kept separately as a string. A tap later stores only
										// this id.
										ybean.setId(yhquan.optInt("personYhId"));
										ybean.setYhName(yhquan.optString("YhName"));
										ybean.setYhLogo(yhquan.optString("YhLogo"));
										ybean.setYhNote(yhquan.optString("YhNote"));
										ybean.setYhId(yhquan.optString("YhId"));
										ybean.setEndTime(yhquan.optString("EndTime"));
										ybean.setEntName(yhquan.optString("entName"));
										ybean.setStartTime(yhquan.optString("StartTime"));
										listYhQ.add(ybean);
									}
								}
							}
						}
						// Runs on every path, including failures, so the list always redraws after
						// a reply.
						myYhQuanAdapter.notifyDataSetChanged();
						// msg stays empty on success, including an empty list, so only failures
						// show a toast.
						if(!msg.equals("")){
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	//选择优惠券使用策略
	public void userYhQuan(int pos){
		// Ignores taps outside the loaded rows. For example, with 3 coupons, positions 0 to 2 are
		// used and 3 is skipped.
		if (ListUtils.size(listYhQ)>0 && pos< ListUtils.size(listYhQ)) {
			YhQuanBean yhQuan = listYhQ.get(pos);
			//id入本地,以后用
			SharedPreferencesUtils.setCartYhQuan(mContext, yhQuan.getId());
	    	//同时赋给中转类CartHttp
			CartHttp.cheapId = String.valueOf(yhQuan.getId());
			// Passes the userId field that was read from preferences in onCreate.
			showIwaimai(userId);
		}
	}
	
	//显示外卖页面,跳回原先的界面
	public void showIwaimai(int userId){
		Intent intent = new Intent();
		intent.setClass(mContext, IwaimaiActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		// Starts a new IwaimaiActivity and leaves this activity running rather than going back
		// through the group.
		startActivity(intent);
	}
}
