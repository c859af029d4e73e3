package com.ixreno.iwaimai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ixreno.beans.MemberBean;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.testing.App;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Addresses, area search, map pick, shop list, products, detail, images. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private static MemberBean area(int areaId) {
		MemberBean m = new MemberBean();
		m.setId(11);
		m.setArealocalId(areaId);
		m.setDetail_addr("中关村大街1号");
		return m;
	}

	private static ShopListActivity shopList(ActivityGroup group, MemberBean m) throws Exception {
		ShopListActivity[] page = new ShopListActivity[1];
		App.offMainThread(() -> page[0] = App.open(group, ShopListActivity.class, new Intent().putExtra("member", m)));
		waitForShops(page[0]);
		return page[0];
	}

	/** Waits for the shop list's first page: its shops, or no footer when there are none. */
	private static void waitForShops(ShopListActivity page) throws Exception {
		ListView list = page.findViewById(R.id.shopListView);
		App.waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount() || list.getFooterViewsCount() == 0);
	}

	private static ShopProductListActivity products(ActivityGroup group, int shopId) throws Exception {
		ShopProductListActivity[] page = new ShopProductListActivity[1];
		App.offMainThread(() -> page[0] = App.open(group, ShopProductListActivity.class, new Intent()
				.putExtra("member", area(101)).putExtra("shopid", shopId).putExtra("shopname", "老北京炸酱面")));
		App.waitFor(() -> ((Spinner) page[0].findViewById(R.id.enttype)).getAdapter() != null);
		return page[0];
	}

	/** Chooses catalog position in the spinner and waits for its products. */
	private static void catalog(Spinner catalogs, ListView list, int position, int products) throws Exception {
		App.offMainThread(() -> {
			catalogs.setSelection(position);
			App.idle();
		});
		App.waitFor(() -> list.getAdapter().getCount() == products);
	}

	private static ProductDetailActivity detail(ActivityGroup group, int productId) throws Exception {
		ProductDetailActivity[] page = new ProductDetailActivity[1];
		App.offMainThread(() -> page[0] = App.open(group, ProductDetailActivity.class, new Intent()
				.putExtra("member", area(101)).putExtra("shopid", 201).putExtra("productId", productId)));
		App.waitFor(() -> App.text(page[0], R.id.product_name_detail).length() > 0);
		return page[0];
	}

	private static JSONArray cartItems() {
		return SharedPreferencesUtils.getCartJson(App.context()).optJSONArray("items");
	}

	@Test
	public void addressListShowsSavedAddressesAndTheCurrentPositionWithGps() throws Exception {
		ActivityGroup home = App.tab(App.openMain(), 0);
		MemberListActivity page = App.page(home);
		LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9841);
		here.setLongitude(116.3165);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		page.setListview();
		ListView list = App.page(home).findViewById(R.id.member_ListView);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("查看当前位置", App.texts(list.getAdapter().getView(0, null, list)).get(0));
		assertEquals("望京SOHO T1", App.texts(list.getAdapter().getView(2, null, list)).get(0));
		App.tapRow(list, 2);
		ShopListActivity shops = App.page(home);
		assertEquals(102, ((MemberBean) shops.getIntent().getSerializableExtra("member")).getArealocalId());
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		App.tapRow(list, 0);
		MemberBean current = (MemberBean) ((ShopListActivity) App.page(home)).getIntent().getSerializableExtra("member");
		assertEquals(39.9841, current.getLat(), 1e-9);
		assertEquals(-1, current.getId());
		// the page gone, its GPS updates stop
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		home.getLocalActivityManager().destroyActivity("MemberListActivity", true);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void areaSearchListsMatchesOpensTheirShopsAndFallsBackToTheMap() throws Exception {
		ActivityGroup search = App.tab(App.openMain(), 1);
		SearchActivity page = App.page(search);
		App.click(page, R.id.search_btn);
		assertTrue(ShadowToast.showedToast("请输入搜索条件"));
		search.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		App.type(page, R.id.search_text, "王府");
		App.click(page, R.id.search_btn);
		ListView list = page.findViewById(R.id.searchListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("北京-东城-王府井", App.texts(list.getAdapter().getView(0, null, list)).get(0));
		App.tapRow(list, 0);
		MemberBean picked = (MemberBean) ((ShopListActivity) App.page(search)).getIntent().getSerializableExtra("member");
		assertEquals(103, picked.getArealocalId());
		search.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		App.type(page, R.id.search_text, "火星");
		App.click(page, R.id.search_btn);
		assertTrue(App.page(search) instanceof GoogleMapWebViewActivity);
	}

	@Test
	public void mapPickOpensTheShopListForThePickedPoint() throws Exception {
		ActivityGroup search = App.tab(App.openMain(), 1);
		GoogleMapWebViewActivity map = App.open(search, GoogleMapWebViewActivity.class, new Intent());
		WebView web = map.findViewById(R.id.google_map_webview);
		assertEquals("file:///android_asset/googleMap.html", shadowOf(web).getLastLoadedUrl());
		assertSame(map, shadowOf(web).getJavascriptInterface("GoogleMapWebViewActivity"));
		InputStream asset = map.getAssets().open("googleMap.html");
		String html = new Scanner(asset, "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("function addMarkerLatLng(") && html.contains("GoogleMapWebViewActivity.getAddressInfo("));
		// what the page does on a pick: hand over the point, then navigate to another document
		String next = html.replaceAll("(?s).*location\\.href = '([^']*)'.*", "$1");
		assertFalse(next.startsWith("file:///android_asset/googleMap.html"));
		map.getAddressInfo("39.9092", "116.3976", "王府井大街");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		App.idle();
		ShopListActivity shops = App.page(search);
		waitForShops(shops);
		MemberBean m = (MemberBean) shops.getIntent().getSerializableExtra("member");
		assertEquals(39.9092, m.getLat(), 1e-9);
		assertEquals("王府井大街", m.getDetail_addr());
		ListView list = shops.findViewById(R.id.shopListView);
		assertEquals("王府井小吃", App.texts(list.getAdapter().getView(0, null, list)).get(0));
		// the map page gone, its GPS updates stop
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		search.getLocalActivityManager().destroyActivity("GoogleMapWebViewActivity", true);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void shopListPagesWithItsLoadingFooterAndLoadsShopImages() throws Exception {
		ActivityGroup home = App.tab(App.openMain(), 0);
		ShopListActivity shops = shopList(home, area(101));
		ListView list = shops.findViewById(R.id.shopListView);
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(java.util.Arrays.asList("老北京炸酱面", "起送价15元"), App.texts(row));
		View footer = list.getAdapter().getView(3, null, list);
		App.offMainThread(() -> list.getOnItemSelectedListener().onItemSelected(list, footer, 3, 0));
		App.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(4, list.getAdapter().getCount());
		App.idle();
		ImageView first = list.getChildAt(0).findViewById(R.id.shopImg);
		ImageView second = list.getChildAt(1).findViewById(R.id.shopImg);
		App.waitFor(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 64
				&& ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth() == 64);
		assertNotEquals(((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(5, 5),
				((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void aShopListWithNoShopSaysSo() throws Exception {
		ActivityGroup home = App.tab(App.openMain(), 0);
		MemberBean nowhere = new MemberBean();
		nowhere.setId(-1);
		nowhere.setLat(31.2);
		nowhere.setLng(121.5);
		ShopListActivity shops = shopList(home, nowhere);
		assertEquals("未找到店铺", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) shops.findViewById(R.id.shopListView)).getFooterViewsCount());
	}

	@Test
	public void productsFollowTheCatalogSpinnerAndPlainOnesGoToTheCart() throws Exception {
		IwaimaiActivity main = App.openMain();
		ActivityGroup home = App.tab(main, 0);
		ShopProductListActivity page = products(home, 201);
		Spinner catalogs = page.findViewById(R.id.enttype);
		ListView list = page.findViewById(R.id.shopProductListView);
		assertEquals("面食", catalogs.getSelectedItem());
		assertEquals(5, list.getAdapter().getCount());
		catalog(catalogs, list, 1, 2);
		assertEquals("拍黄瓜", App.texts(list.getAdapter().getView(0, null, list)).get(0));
		catalog(catalogs, list, 0, 3);
		View plain = list.getAdapter().getView(1, null, list);
		assertEquals("打卤面", App.texts(plain).get(0));
		assertEquals(java.util.Arrays.asList("打卤面", "￥16.0", "促销价 ￥12.5", "+"), App.texts(plain));
		plain.findViewById(R.id.add_button_order).performClick();
		plain.findViewById(R.id.add_button_order).performClick();
		assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(2, cartItems().getJSONObject(0).getInt("amount"));
		assertEquals("2", App.text(main, R.id.viewCartAmount));
		View taste = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, taste.findViewById(R.id.add_button_order).getVisibility());
		App.tapRow(list, 0);
		assertEquals(501, ((ProductDetailActivity) App.page(home)).getIntent().getIntExtra("productId", 0));
	}

	private static RadioButton choice(ProductDetailActivity page, String text) {
		RadioGroup group = page.findViewById(R.id.controlProductGroup_detail);
		for (int k = 0; k < group.getChildCount(); k++) {
			RadioButton b = (RadioButton) group.getChildAt(k);
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no choice " + text);
	}

	@Test
	public void detailAsksForATasteThenAddsItAsTheNote() throws Exception {
		ActivityGroup home = App.tab(App.openMain(), 0);
		ProductDetailActivity page = detail(home, 501);
		assertEquals("炸酱面", App.text(page, R.id.product_name_detail));
		App.waitFor(() -> ((ImageView) page.findViewById(R.id.product_img_detail)).getDrawable() instanceof BitmapDrawable);
		App.click(page, R.id.rudeuctDetailAddOrder);
		assertEquals("请选择口味", ShadowToast.getTextOfLatestToast());
		choice(page, "微辣").performClick();
		App.click(page, R.id.rudeuctDetailAddOrder);
		JSONObject line = cartItems().getJSONObject(0);
		assertEquals(501, line.getInt("pid"));
		assertEquals("微辣", line.getString("note"));
		RadioGroup tabs = page.findViewById(R.id.productTabGroup);
		((RadioButton) tabs.findViewWithTag("2")).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.productDetailPanel_1).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.productDetailPanel_2).getVisibility());
		assertEquals("招牌手工面", App.text(page, R.id.productRemark));
		((RadioButton) tabs.findViewWithTag("1")).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.productDetailPanel_1).getVisibility());
	}

	@Test
	public void sizesShowTheirOwnPriceAndAddTheirOwnProductAndCombosAddAtOnce() throws Exception {
		ActivityGroup home = App.tab(App.openMain(), 0);
		ProductDetailActivity page = detail(home, 504);
		choice(page, "小份").performClick();
		assertEquals("￥20", App.text(page, R.id.product_detail_price));
		choice(page, "大份").performClick();
		assertEquals("￥25.5", App.text(page, R.id.product_detail_price));
		App.click(page, R.id.rudeuctDetailAddOrder);
		assertEquals(505 + 1, cartItems().getJSONObject(0).getInt("pid"));
		assertEquals(25.5, cartItems().getJSONObject(0).getDouble("price"), 1e-9);
		ProductDetailActivity combo = detail(home, 507);
		assertEquals(View.INVISIBLE, combo.findViewById(R.id.product_control_Name_detail).getVisibility());
		App.click(combo, R.id.rudeuctDetailAddOrder);
		assertEquals(507, cartItems().getJSONObject(1).getInt("pid"));
	}
}
