/*
 * Shows a map page from the app's assets in a WebView and registers this activity with the page's
 * JavaScript as "GoogleMapWebViewActivity". Through that link the page calls getAddressInfo to
 * store a chosen point. Any later navigation the page attempts is intercepted and turned into
 * opening ShopListActivity for that point, inside the parent TabGroup_1. The device position is
 * read from the last known GPS or network fix into mylat/mylng, with 0.0 standing for no fix. The
 * locate button re-reads the fix and asks the page to place a marker there.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.beans.MemberBean;

public class GoogleMapWebViewActivity extends Activity {

	private int IntentGPS = 0x100;
	private String addressName;
	/**
	 * Strlat, Strlng and addressName hold the raw strings from the page and are parsed only when
	 * the shop list opens.
	 */
	private String Strlat;
	private String Strlng;
	private WebView mWebView;
	private TextView map_go_back_home;
	private TextView mylocal;
	/**
	 * mylat and mylng are set by getNewPosition; both become 0.0 when no fix exists, which
	 * mapLoadFin treats as nothing to mark.
	 */
	private Double mylat;
	private Double mylng;
	/**
	 * Kept as a field so onDestroy can remove the updates that getLoaction registered.
	 */
	LocationManager locationManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_map_js);
		map_go_back_home = (TextView) findViewById(R.id.map_go_back_home);
		mylocal = (TextView) findViewById(R.id.mylocal);
		// setupViews must run before addJavascriptInterface, because it is what assigns mWebView.
		openGPSSettions();
		getLoaction();
		setupViews();
		// Page scripts reach this activity's public methods, such as getAddressInfo, under this
		// name.
		mWebView.addJavascriptInterface(this, "GoogleMapWebViewActivity");		
		map_go_back_home.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				((BaseActivityGroup)getParent()).back();
			}
		});
		
		//点击定位按钮，重新获取位置并在地图上标记
		mylocal.setOnClickListener(new View.OnClickListener(){
			// The locate button re-checks GPS, re-reads the last fix and then asks the page to
			// draw the marker.
			public void onClick(View v){
				openGPSSettions();
				getLoaction();
				mapLoadFin();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		// The screen is gone: stop the GPS updates getLoaction asked for.
		if (locationManager != null) {
			locationManager.removeUpdates(locationlistener);
		}
		super.onDestroy();
	}

	/**
	 * 在地图上标记当前位置
	 */
	public void mapLoadFin() {
		// Both coordinates must be non-zero. With lat 31.2 and lng 121.5 the page runs
		// addMarkerLatLng(31.2,121.5), while a missing fix (0.0, 0.0) sends nothing.
		if(mylat != 0.0 && mylng != 0.0){
			mWebView.loadUrl("javascript:addMarkerLatLng(" + mylat + "," + mylng + ")");
		}
	}

	/**
	 * 设置webview
	 */
	private void setupViews() {
		mWebView = (WebView) findViewById(R.id.google_map_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// JavaScript is turned on before the asset page loads, so the page's script and the
		// registered interface work from the start.
		mWebView.loadUrl("file:///android_asset/googleMap.html");

		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true swallows every page navigation. The URL itself is ignored, and the
			// stored point from getAddressInfo decides which shops are shown.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showShopList(Strlat,Strlng,addressName);		
				return true;
			}
		});
	}
		
	/**
	 * 给地址参数赋值
	 * @param lat
	 * @param lng
	 * @param addressname
	 */
	public void getAddressInfo(String lat,String lng,String addressname){
		addressName = addressname;
		Strlat = lat;
		Strlng = lng;
	}

	
	/**
	 * 跳转页面到其他页面;
	 * @param lat
	 * @param lng
	 * @param addressname
	 */
	public void showShopList(String lat,String lng,String addressname) {
		Double pointlat = Double.parseDouble(lat);
		Double pointlng = Double.parseDouble(lng);
			
		MemberBean member = new MemberBean();
		// Only the id, coordinates and address are filled; the bean travels to ShopListActivity as
		// the "member" extra.
		member.setId(-1);
		member.setLat(pointlat);
		member.setLng(pointlng);
		member.setDetail_addr(addressname);	
		
		Intent intent = new Intent();
		intent.setClass(GoogleMapWebViewActivity.this, ShopListActivity.class); // 要跳转的Activity
		Bundle bundle = new Bundle();  
		bundle.putSerializable("member", member);
        // The intent is handed to the parent TabGroup_1 to switch activities inside the tab with a
        // slide animation, not started directly.
        intent.putExtras(bundle); 
        ((TabGroup_1) GoogleMapWebViewActivity.this.getParent()).switchActivity("ShopListActivity", intent,R.anim.push_left_in, R.anim.push_left_out);		
	}

	
	/**
	 * 判断GPS是否已经开启
	 * 
	 * @return
	 */
	private boolean openGPSSettions() {
		// Checks only whether the GPS provider is on and shows a toast; it does not change any
		// setting.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
			return true;
		}
		Toast.makeText(this, "未开启GPS模块", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 注册一个location监听
	 */
	private final LocationListener locationlistener = new LocationListener() {

		// The listener ignores updates, so mylat and mylng change only when getLoaction reads the
		// last known fix again.
		public void onLocationChanged(Location location) {
		}
		
		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * 获取当前Loaction，并设置
	 */
	private void getLoaction() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 监听状态
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// 直接获取位置location
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Falls back to the network provider's last fix when GPS has none; both may be null.
		if(location == null){
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
					
		// Registers for GPS updates every 1000 ms or 5 m; onDestroy removes them through the same
		// listener.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, locationlistener);
		getNewPosition(location);
	}

	/**
	 * 根据获取到的location设置当前位置的成员变量
	 * @param mylocation
	 */
	private void getNewPosition(Location mylocation) {
	      if (mylocation != null) {
	    	  mylat = mylocation.getLatitude(); 
	    	  mylng = mylocation.getLongitude(); 
			} else {
		        Toast.makeText(this, "无法获取地理信息", Toast.LENGTH_SHORT).show();
		        mylat = 0.0;
		        mylng = 0.0;
			}
	    }
}
