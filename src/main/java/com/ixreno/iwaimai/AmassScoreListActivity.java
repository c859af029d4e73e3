/*
 * Shows a paged list of the user's score records and their total, fetched from the server's
 * webAmassScore.do endpoint. onResume reads the user id, resets to page 1 and calls setListview,
 * which attaches the loading footer and adapter and starts the first fetch. amassScoreListViewData
 * posts on a background thread, then on the UI thread appends rows to the shared
 * listWebAmassScore, updates the total, and uses page_count to decide whether the footer stays and
 * isRquest allows another page. Scrolling to the footer, or selecting it, calls
 * loadRemnantListItem, which fetches the next page or removes the footer.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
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

import com.ixreno.adapter.ListWebAmassScoreAdapter;
import com.ixreno.beans.WebAmassScoreBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分
 *
 */
public class AmassScoreListActivity extends Activity {
	private final static String TAG = "AmassScoreListActivity";
	private HttpClient cilent = new HttpClient();
	private Context mContext;
	/**
	 * page is the 1-based page last requested; userid is sent with every request.
	 */
	private int page=1,userid = 0;
	private double sum_score=0.00;
	/**
	 * True only after an answer reports more pages; cleared while a fetch is pending, so a second
	 * scroll cannot request the same page twice.
	 */
	private boolean isRquest = false;
	private ListWebAmassScoreAdapter myAdapter;
	private ListView listview;
	/**
	 * The same list object is handed to each new adapter and is changed only on the UI thread.
	 */
	private List<WebAmassScoreBean> listWebAmassScore = new ArrayList<WebAmassScoreBean>();
	private TextView sum_scoreView;   //积分总额
	/**
	 * Builds the footer: a spinner and a loading label centred in a wrapper. It reads
	 * mLayoutParams and FFlayoutParams, which their field initializers set before any method runs.
	 */
	public void initLoadingLayout() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
	}

	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amass_score_list);
		mContext = this;
		sum_scoreView = (TextView)this.findViewById(R.id.sum_scoreView);
		TextView back = (TextView) this.findViewById(R.id.back);
	    back.setOnClickListener(new View.OnClickListener() {
	    	/**
			 *  返回 
			 ** */
			@Override
			public void onClick(View v) {
			  BaseActivityGroup parent=(BaseActivityGroup)AmassScoreListActivity.this.getParent();
			  parent.back();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();  
		// A stored user without an id gives 0, and that value is still sent with the request.
		userid = SharedPreferencesUtils.getUser(mContext).optInt("id", 0);
		listview = (ListView)this.findViewById(R.id.amassScoreListView);
		// Every resume shows the records again from the first page, under the one footer.
		page = 1;
		if (loadingLayout == null) {
			initLoadingLayout();
		}
		setListview();
	}
	/**
	 * The footer goes in before the adapter (older ListView versions take footers only then) and
	 * shows while the first page loads; its rows come with the answer.
	 */
	public void setListview(){
		if (listview.getFooterViewsCount() == 0) {
			listview.addFooterView(loadingLayout);
		}
		//加载listview.adapter
		myAdapter= new ListWebAmassScoreAdapter(this,listWebAmassScore,listview);
		// Each resume creates a new adapter over the same list, which page 1 then clears and
		// refills.
		listview.setAdapter(myAdapter);
		amassScoreListViewData();
		//滑动条件监听数据
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {			
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row, the loading footer, in view.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1){
					loadRemnantListItem();
				}
			}
		});
		
		// This covers keyboard or trackball selection. When the footer is selected, the next page
		// is requested and the selection moves back one row to the last record, so the footer does
		// not stay selected.
		listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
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
	 * 滑动超过底线加载数据
	 * */
	private void loadRemnantListItem(){
		// Data is fetched only while isRquest says more pages remain. The page number goes up with
		// each fetch, and isRquest stays false until its answer says whether more remain.
		if(isRquest){
			page = page + 1;
			isRquest = false;
			amassScoreListViewData();
		}else{
			 //移除loading条
            listview.removeFooterView(loadingLayout);
		}
	}
	/********************************
	 * 获得积分列表
	 */
	public void amassScoreListViewData() {
		// page and userid are read here on the UI thread, so the request carries the page number
		// as it was at call time.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("__method","ListWebAmassScoreJson");
		params.put("page", page + "");
		params.put("userid", userid + "");
		// The post runs on a new thread because Android does not allow network calls on the main
		// thread. Its result is applied through runOnUiThread because the views and the adapter's
		// list may be changed only there.
		new Thread(new Runnable() {
			public void run() {
				final Response rep = new Response(
						cilent.post(getString(R.string.server_url)
								+ "/webAmassScore.do", params));
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = "";
						// A failed page leaves isRquest false, so later scrolls to the bottom
						// remove the footer instead of retrying.
						if (rep.getStatusCode() != 200) {
							msg = "网络故障,登录失败";
						} else {
							JSONObject listscore_json = rep.asJSONObject();
							if (listscore_json == null) {
								msg = "未能取到内容";
							} else {
								JSONArray amassScores = listscore_json .optJSONArray("listWebAmassScore");
								JSONObject pageInfo = listscore_json .optJSONObject("pageInfo");
								if (amassScores != null) {
									// Each page's answer replaces the total, which defaults to 0
									// when sum_score is absent.
									sum_score = listscore_json.optDouble("sum_score",0.00);
									sum_scoreView.setText("您目前的积分为："+sum_score);
									WebAmassScoreBean sbean = null;
									JSONObject jo = null;
									// The first page starts the list afresh.
									if (page == 1) {
										listWebAmassScore.clear();
									}
									for(int i=0;i<amassScores.length();i++){
										jo = amassScores.optJSONObject(i);
										sbean = new WebAmassScoreBean();
										sbean.setId(jo.optInt("id"));
										sbean.setScore(jo.optDouble("score"));
										sbean.setType(jo.optInt("type"));
										sbean.setType_info(jo.optString("type_info"));
										sbean.setWrite_time(jo.optString("write_time"));
										// Rows are appended, so they accumulate across pages.
										listWebAmassScore.add(sbean);
									}
									// Example with page_count 3: on page 1, 1<3 keeps the footer
									// and sets isRquest; on page 3, 3<3 is false, so the footer is
									// removed. If page_count is missing it reads as 0, which also
									// removes the footer.
									if(page<pageInfo.optInt("page_count")){
										//添加loading条 (once: on page 2 of 3 it is there already)
										if (listview.getFooterViewsCount() == 0) {
											listview.addFooterView(loadingLayout);
										}
					                	isRquest = true;
									}else{
										//移除loading条
						                listview.removeFooterView(loadingLayout);
						                isRquest = false;
									}
								} else {				
									// Here the footer and isRquest stay as they were, and only a
									// message is shown.
									msg = "未找到店铺";					
								}
							}
						}
						// This runs on every path, including failures, so the list view always
						// matches listWebAmassScore.
						myAdapter.notifyDataSetChanged();
						if (!msg.equals("")) {
							Toast.makeText(getApplicationContext() , msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
