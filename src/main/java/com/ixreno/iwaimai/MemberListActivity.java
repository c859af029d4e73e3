/*
 * Lists the user's saved delivery addresses from MemberDAO. When GPS is enabled, it puts a
 * "current position" entry built from the last known location at the top. Tapping a row sends that
 * MemberBean to ShopListActivity through the parent group's switchActivity, so this activity must
 * run inside a BaseActivityGroup. getLoaction registers for GPS updates, and onDestroy removes
 * them.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixreno.beans.MemberBean;
import com.ixreno.db.MemberDAO;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MemberListActivity extends Activity {
	static final String TAG = "MemberListActivity";
	private ListView listview;
	private ArrayList<HashMap<String, Object>> mListItem;
	private ImageView member_delImage;
	private ImageView go_member_detail;
	private List<MemberBean> listMember;
	private MemberDAO mMemberDAO;
	private Context mContext;
	/**
	 * Taken from the "userId" extra and stays 0 without one. It selects the rows from MemberDAO
	 * and tags the local entry.
	 */
	private int userId = 0;
	/**
	 * Set by getNewPosition before getLocalMember reads them; both are 0.0 when no fix is known.
	 */
	private Double mylat;
	private Double mylng;
	/**
	 * Non-null only after getLoaction has run, which is what onDestroy checks.
	 */
	LocationManager locationManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list);
		mContext = this;
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
			userId = bundle.getInt("userId");
		
		mMemberDAO = new MemberDAO(this);

		listview = (ListView) findViewById(R.id.member_ListView);
		setListview();
	} 
	@Override
	protected void onResume(){
		super.onResume();
		JSONObject user = SharedPreferencesUtils
				.getUser(mContext);
		if(user != null){
			// This local variable shadows the field, so the log uses the stored user's id rather
			// than the launch extra.
			int userId = user.optInt("id", 0);
			if (userId > 0) {
				CartHttp.AddMobileLog(mContext, userId, "地址列表");
			}
		}
	}

	public void setListview() {
		mListItem = memberListViewData();

		// The three keys fill one image, one text view and a second image per row. Row order
		// matches listMember, so a tapped position indexes straight into it.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, mListItem,
				R.layout.member_list_item, new String[] { "member_delImage",
						"member_addr", "go_member_detail" }, new int[] {
						R.id.member_delImage, R.id.member_addr,
						R.id.go_member_detail });

		listview.setAdapter(listItemAdapter);
		// 添加点击
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				member_delImage = (ImageView) view
						.findViewById(R.id.member_delImage);
				member_delImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				// When the GPS entry was added, position 0 is the current location and saved
				// addresses start at 1.
				showShopList(position);
			}
		});

	}

	// 生成动态数组，加入数据
	public ArrayList<HashMap<String, Object>> memberListViewData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		// Reloaded on each call, so the list matches the database at the moment setListview runs.
		listMember = mMemberDAO.listMember(userId);
		// openGPSSettions shows a toast either way. When it returns true, getLoaction fills mylat
		// and mylng synchronously, before getLocalMember copies them.
		if(openGPSSettions()){
			getLoaction();
			MemberBean localMember = getLocalMember();
			listMember.add(0, localMember);
		}
		if (ListUtils.size(listMember) > 0) {
			for (MemberBean m : listMember) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("member_delImage", R.drawable.ic_member_del); 
				map.put("member_addr", m.getDetail_addr());
				map.put("go_member_detail", R.drawable.ic_member_detail); 
				listItem.add(map);
			}
		}

		return listItem;
	}
	
	public void showShopList(int pos) {
		MemberBean member = new MemberBean();
		if(pos <= ListUtils.size(listMember)){
			member = listMember.get(pos);
		}
		Intent intent = new Intent();
		intent.setClass(MemberListActivity.this, ShopListActivity.class);
		Bundle bundle = new Bundle();
		// The chosen bean travels as a Serializable under "member", and the parent swaps in
		// ShopListActivity with push-left animations.
		bundle.putSerializable("member", member);
		intent.putExtras(bundle);
		((BaseActivityGroup) getParent()).switchActivity("ShopListActivity", intent,
                R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onDestroy() {
		// The screen is gone: stop the GPS updates getLoaction asked for.
		if (locationManager != null) {
			locationManager.removeUpdates(locationlistener);
		}
		super.onDestroy();
	}

	public MemberBean getLocalMember(){
		MemberBean m = new MemberBean();
		// An id of -1 and an arealocalId of -1 mark this entry as not saved. Both its member and
		// area coordinates are the current position.
		m.setId(-1);
		m.setAccount("标签");
		m.setDetail_addr("查看当前位置");
		m.setLat(mylat);
		m.setLng(mylng);
		m.setArealocalId(-1);
		m.setArealocal_lat(mylat);
		m.setArealocal_lng(mylng);
		m.setUserId(userId);
		return m;
	}
	
	private boolean openGPSSettions() {  
        LocationManager alm = (LocationManager) this.getSystemService( Context.LOCATION_SERVICE );  
        // Checks only whether the GPS provider is enabled, not whether a fix exists; the toasts
        // tell the user which case applies.
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {  
        		Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
            return true;  
        }  
        Toast.makeText(this, "未开启GPS模块,不能查看当前位置", Toast.LENGTH_SHORT).show();
        return false;  
	}

	private void getLoaction(){
		 String serviceName = Context.LOCATION_SERVICE;
		 locationManager = (LocationManager) getSystemService(serviceName);  
		 Criteria criteria = new Criteria();  
		 criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		 criteria.setAltitudeRequired(false);  
		 criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗  
		 
		 // Tries the last GPS fix first, then the last network fix. Both can be null, which
		 // getNewPosition handles.
		 Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); // 通过GPS获取位置  
		 if(location==null){
			 location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  
		 }
		 	
		 
		 // 设置监听器，自动更新的最小时间间隔为1秒，最小位移变化为5米
		 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, locationlistener);
		// 获取经纬度
		getNewPosition(location);
	}
	
	/**
	 * Kept final in a field so that removeUpdates in onDestroy receives the same object that was
	 * registered.
	 */
	private final LocationListener locationlistener = new LocationListener() {  
        @Override  
        public void onLocationChanged(Location location) {  
        }
        @Override  
        public void onProviderDisabled(String provider) {  
        }
        @Override  
        public void onProviderEnabled(String provider) {  
        }  
  
        @Override  
        public void onStatusChanged(String provider, int status, Bundle extras) {  
        }  
    }; 
    
    private void getNewPosition(Location location) {
		/*
		 * 如果手机没有打开GPS或者GPS未搜到卫星，则此处的location有可能为空，此时提示无法获取地理信息并使用0坐标
		 */		
		if (location != null) {
			// Boxed Doubles, read later by getLocalMember.
			mylat = location.getLatitude();
			mylng = location.getLongitude();
		}
		else {
			Toast.makeText(this, "无法获取地理信息", Toast.LENGTH_SHORT).show();
			mylat = 0.0;
			mylng = 0.0;
		}
		
	}
		
}
