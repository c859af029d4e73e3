/*
 * Robolectric tests for the cart, coupons, coupon codes, checkout, the order list and the score
 * list, run against the test backend through the App helper. Products reach the cart through
 * CartHttp.add, as the product list adds them. The resulting cart JSON is then read back from
 * SharedPreferencesUtils to check amounts, prices and coupon fields. Pages that load over the
 * network are driven off the main thread with App.offMainThread and checked by polling with
 * App.waitFor. The row helpers build views straight from an adapter. The order and score tests
 * first post orders through placeOrder, so their paged lists have enough records for more than one
 * page.
 */
package com.ixreno.iwaimai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixreno.beans.MemberBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.testing.App;
import com.ixreno.util.ToBeanUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, coupons, checkout, order success, orders, scores. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * This is the delivery address passed to every add. Its id 11 and detail address match the
	 * memberId and address that placeOrder posts, and its userId 1 matches the userid placeOrder
	 * sends.
	 */
	private static MemberBean home() {
		MemberBean m = new MemberBean();
		m.setId(11);
		m.setDetail_addr("中关村大街1号");
		m.setArealocalId(101);
		m.setLat(39.9836);
		m.setLng(116.3161);
		m.setUserId(1);
		return m;
	}

	/** Adds products to the cart as the product list does. */
	private static void add(int shopId, int... productIds) {
		for (int id : productIds) {
			// Ids are added one call at a time, and a repeated id merges into one cart line. For
			// example, 502, 502, 503 gives two lines, and the first has amount 2.
			CartHttp.add(App.context(), 0, shopId, id, "", home(), "", 0, 0);
		}
	}

	private static JSONObject cart() {
		return SharedPreferencesUtils.getCartJson(App.context());
	}

	/**
	 * Builds a fresh row with no recycled view, so rows that are off screen can be read too;
	 * clicks on it act on the adapter's data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void cartChangesAmountsRemovesLinesAndClears() throws Exception {
		IwaimaiActivity main = App.openMain();
		add(201, 502, 502, 503);
		ActivityGroup cartTab = App.tab(main, 2);
		CartActivity page = App.page(cartTab);
		ListView list = page.findViewById(R.id.shoppingcartListView);
		// The three units are 502 twice and 503 once, for a total of 33.0.
		assertEquals("数量：3", App.text(page, R.id.cartSumAmount));
		assertEquals("总计：33.0元", App.text(page, R.id.cartSumPmoney));
		// Row 1 is the 503 line. Raising it from 1 to 2 adds 8.0, so the total reads 41.0 and the
		// tab badge reads 4. The refreshed total uses a different label format from the first one.
		row(list, 1).findViewById(R.id.addAmount).performClick();
		assertEquals(2, cart().getJSONArray("items").getJSONObject(1).getInt("amount"));
		assertEquals("总计:41.0", App.text(page, R.id.cartSumPmoney));
		assertEquals("4", App.text(main, R.id.viewCartAmount));
		// The first decrement takes the line back to 1. The second is refused with a toast and
		// leaves the amount at 1.
		row(list, 1).findViewById(R.id.delAmount).performClick();
		row(list, 1).findViewById(R.id.delAmount).performClick();
		assertEquals("数量为1,不可再减", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cart().getJSONArray("items").getJSONObject(1).getInt("amount"));
		// Deleting row 0 removes the 502 line, leaving only the 503 line.
		row(list, 0).findViewById(R.id.delCartProduct).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("拍黄瓜", App.texts(row(list, 0)).get(0));
		// Clearing shows the empty layout, hides the badge and stores an empty cart string.
		App.click(page, R.id.clearCart);
		assertEquals(View.VISIBLE, page.findViewById(R.id.cartEmptyLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.viewCartAmount).getVisibility());
		assertEquals("", SharedPreferencesUtils.getCart(App.context()));
	}

	@Test
	public void aChosenCouponIsUsedOnTheNextAddAndShownInTheCart() throws Exception {
		IwaimaiActivity main = App.openMain();
		ActivityGroup more = App.tab(main, 4);
		// The coupon page loads over the network, so the click runs off the main thread. The list
		// is then polled until its three coupons arrive.
		App.offMainThread(() -> App.click(App.page(more), R.id.go_yhquan));
		YhQuanActivity coupons = App.page(more);
		ListView list = coupons.findViewById(R.id.yh_ListView);
		App.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, coupons.findViewById(R.id.yh_quan_none).getVisibility());
		assertEquals(Arrays.asList("面条5元券", "可用于：老北京炸酱面", "有效期：2026-01-01至2099-12-31"), App.texts(row(list, 0)));
		App.idle();
		ImageView logo = list.getChildAt(0).findViewById(R.id.yh_logo);
		// Logos load asynchronously, so the first row's logo is awaited until its bitmap is 64
		// pixels wide.
		App.waitFor(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
		// the third coupon has no logo: the row it reuses shows none
		assertNull(((ImageView) list.getAdapter().getView(2, list.getChildAt(0), list).findViewById(R.id.yh_logo)).getDrawable());
		// Choosing coupon 0 returns to the main screen. The next add of 502 then carries the
		// coupon's name and a price of 5, and a second add makes a new line instead of reusing the
		// coupon line.
		App.tapRow(list, 0);
		assertEquals(IwaimaiActivity.class.getName(), App.nextStarted().getComponent().getClassName());
		add(201, 502);
		JSONObject line = cart().getJSONArray("items").getJSONObject(0);
		assertEquals("面条5元券", line.getString("yh_name"));
		assertEquals(5, line.getDouble("price"), 1e-9);
		add(201, 502);
		assertEquals(2, cart().getJSONArray("items").length());
		CartActivity page = App.page(App.tab(main, 2));
		assertEquals("【已使用面条5元券】", App.text(page, R.id.sys_person_info));
	}

	@Test
	public void aUserWithoutCouponsSeesTheEmptyLabel() throws Exception {
		IwaimaiActivity main = App.openMain();
		App.signIn(2, "13800000002", "李四", "13800000002");
		ActivityGroup more = App.tab(main, 4);
		App.click(App.page(more), R.id.go_yhquan);
		App.waitFor(() -> App.page(more).findViewById(R.id.yh_quan_none).getVisibility() == View.VISIBLE);
	}

	private static SubmitOrderActivity checkout(IwaimaiActivity main) {
		ActivityGroup cartTab = App.tab(main, 2);
		App.click(App.page(cartTab), R.id.goSubmitOrder);
		return App.page(cartTab);
	}

	/**
	 * The toast record is reset first, so a code that raises no toast returns null rather than an
	 * earlier message.
	 */
	private static String useCode(SubmitOrderActivity page, String code) {
		ShadowToast.reset();
		App.click(page, R.id.yh_code);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.yh_code_content)).setText(code);
		App.press(DialogInterface.BUTTON_POSITIVE);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void couponCodesAnswerEachOutcome() throws Exception {
		IwaimaiActivity main = App.openMain();
		add(201, 503);
		SubmitOrderActivity page = checkout(main);
		// Each code gets one server answer: unknown, already used, wrong shop, or no matching
		// product. OLD1 and MIAN8 raise no toast; instead they rewrite the yh_code label.
		assertEquals("请检查优惠码输入是否有误 !", useCode(page, "NOSUCH"));
		assertEquals("该优惠券已使用 !", useCode(page, "USED1"));
		assertEquals("该店铺不支持使用该优惠码 !", useCode(page, "CHUAN1"));
		assertTrue(useCode(page, "ZHOU1").startsWith("没有对应的优惠产品"));
		assertNull(useCode(page, "OLD1"));
		assertEquals("该优惠券使用期限为2020-01-01至2020-12-31", App.text(page, R.id.yh_code));
		assertNull(useCode(page, "MIAN8"));
		assertEquals("您已成功使用优惠码", App.text(page, R.id.yh_code));
		// Accepting MIAN8 stores codeId 801 on the cart and lowers the first line's price to 4.
		assertEquals(801, cart().getInt("codeId"));
		assertEquals(4, cart().getJSONArray("items").getJSONObject(0).getDouble("price"), 1e-9);
		// Setting CartHttp.cheapId before the next add puts a coupon on the cart, after which the
		// same code is refused.
		CartHttp.cheapId = "601";
		add(201, 502);
		assertEquals("您在使用优惠券，不能与优惠码同时使用 !", useCode(page, "MIAN8"));
	}

	@Test
	public void checkoutFillsTheContactOffersTheShopsTimesAndPlacesTheOrder() throws Exception {
		IwaimaiActivity main = App.openMain();
		add(201, 501, 502);
		SubmitOrderActivity page = checkout(main);
		// The contact fields come from the signed-in user and the home address. pay_type4 is
		// visible for shop 201, while the next test finds it invisible for shop 202.
		assertEquals("张三", App.text(page, R.id.linkman));
		assertEquals("13800000001", App.text(page, R.id.telephone));
		assertEquals("中关村大街1号", App.text(page, R.id.address));
		assertEquals(View.VISIBLE, page.findViewById(R.id.pay_type4).getVisibility());
		App.click(page, R.id.pay_type4);
		App.click(page, R.id.ckTime);
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		RadioGroup slots = times.findViewById(R.id.bookTimeGroup);
		assertTrue(slots.getChildCount() > 0);
		// The last slot is chosen, so the ckTime label must end with a space and that slot's tag.
		View slot = slots.getChildAt(slots.getChildCount() - 1);
		slot.performClick();
		App.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.text(page, R.id.ckTime).endsWith(" " + slot.getTag()));
		// opened again and left with back: no slot is kept, so the order goes as soon as possible
		App.click(page, R.id.ckTime);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		App.type(page, R.id.remarks, "不要香菜");
		// Submitting posts over the network off the main thread. The cart tab's page is polled
		// until it becomes OrderSuccessActivity.
		App.offMainThread(() -> App.click(page, R.id.submitOrder));
		ActivityGroup cartTab = (ActivityGroup) page.getParent();
		App.waitFor(() -> App.page(cartTab) instanceof OrderSuccessActivity);
		OrderSuccessActivity success = App.page(cartTab);
		// The success page shows the points earned, the delivery estimate and the shop phone, and
		// the cart is emptied.
		assertEquals("订单成功，获得30.0积分", App.text(success, R.id.score));
		assertEquals("当前时间配送需要40分钟左右，请耐心等候！", App.text(success, R.id.delivery_time));
		assertEquals("010-60000201", App.text(success, R.id.shopPhone));
		assertEquals("", SharedPreferencesUtils.getCart(App.context()));
		// go_shop opens shop 201's product list. Back returns to the success page, where
		// go_OtherShop opens the shop list.
		App.click(success, R.id.go_shop);
		ShopProductListActivity products = App.page(cartTab);
		assertEquals(201, products.getIntent().getIntExtra("shopid", 0));
		cartTab.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		App.click(App.page(cartTab), R.id.go_OtherShop);
		assertTrue(App.page(cartTab) instanceof ShopListActivity);
	}

	@Test
	public void checkoutRefusesAnEmptyCartAndShowsTheServersReason() throws Exception {
		IwaimaiActivity main = App.openMain();
		SubmitOrderActivity empty = checkout(main);
		// An empty cart is refused with a toast before anything is sent. After an add from shop
		// 202, the server's minimum-order reason is shown and the submit page stays.
		App.click(empty, R.id.submitOrder);
		assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());
		add(202, 512);
		ActivityGroup cartTab = (ActivityGroup) empty.getParent();
		cartTab.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		App.click(App.page(cartTab), R.id.goSubmitOrder);
		SubmitOrderActivity page = App.page(cartTab);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.pay_type4).getVisibility());
		App.click(page, R.id.submitOrder);
		App.waitFor(() -> "未达到起送金额20.0元".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(App.page(cartTab) instanceof SubmitOrderActivity);
	}

	@Test
	public void bookTimesFollowTheShopsHours() throws Exception {
		JSONObject normal = new JSONObject().put("startDate", "2026-12-15")
				.put("startTime", new JSONArray().put("20:30")).put("endTime", new JSONArray().put("21:00"))
				.put("periodStart", new JSONArray().put("09:00")).put("periodEnd", new JSONArray().put("09:30"));
		// Slots are ten minutes apart, from the start time up to but not including the end time,
		// so 20:30 to 21:00 gives three. On startDate the day uses startTime and endTime; later
		// dates use periodStart and periodEnd.
		assertEquals(Arrays.asList("20:30", "20:40", "20:50"), ToBeanUtils.getBookTime(normal, "2026-12-15"));
		assertEquals(Arrays.asList("09:00", "09:10", "09:20"), ToBeanUtils.getBookTime(normal, "2026-12-16"));
		JSONObject lateNight = new JSONObject().put("startDate", "2026-12-15")
				.put("startTime", new JSONArray().put("23:20")).put("endTime", new JSONArray().put("00:30"))
				.put("periodStart", new JSONArray().put("23:30")).put("periodEnd", new JSONArray().put("00:20"));
		// A range that crosses midnight is cut there on startDate, so 23:20 to 00:30 yields only
		// the slots up to 23:50.
		assertEquals(Arrays.asList("23:20", "23:30", "23:40", "23:50"), ToBeanUtils.getBookTime(lateNight, "2026-12-15"));
		// On later dates the part after midnight comes first: 00:00 and 00:10 before 00:20, then
		// 23:30 to 23:50.
		assertEquals(Arrays.asList("00:00", "00:10", "23:30", "23:40", "23:50"),
				ToBeanUtils.getBookTime(lateNight, "2026-12-16"));
	}

	/** Orders two porridges at shop 204 for the demo user, as the checkout posts it. */
	private static void placeOrder() {
		// The cart is cleared first, so each call posts exactly two units of 531 with the same
		// fields the checkout sends. The server must answer with msg ok.
		SharedPreferencesUtils.clearCart(App.context());
		add(204, 531, 531);
		Map<String, String> order = new HashMap<String, String>();
		order.put("__method", "AddOrderMobileCs");
		order.put("cart", SharedPreferencesUtils.getCart(App.context()));
		order.put("userid", "1");
		order.put("address", "中关村大街1号");
		order.put("linkman", "张三");
		order.put("telephone", "13800000001");
		order.put("memberId", "11");
		JSONObject answer = new Response(new HttpClient().post(App.context().getString(R.string.server_url)
				+ "/iwm/order.do", order)).asJSONObject();
		assertEquals("ok", answer.optString("msg"));
	}

	/** Selects the list's loading footer, as the keys do, and waits for the next page to come. */
	private static void nextPage(ListView list) throws Exception {
		// Rows are counted without the footer, so the wait ends only once real rows were added,
		// not when the footer changes.
		int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
		int last = list.getAdapter().getCount() - 1;
		View footer = list.getAdapter().getView(last, null, list);
		// The listener loads the next page over the network, so it is called off the main thread
		// with the footer's position.
		App.offMainThread(() -> list.getOnItemSelectedListener().onItemSelected(list, footer, last, 0));
		App.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > rows);
	}

	@Test
	public void orderListPagesToTheDetailWhichCancelsOrHurries() throws Exception {
		IwaimaiActivity main = App.openMain();
		for (int k = 0; k < 3; k++) {
			placeOrder();
		}
		// App.tab runs inside a lambda off the main thread, so the group comes out through a
		// one-element array.
		ActivityGroup[] tab = new ActivityGroup[1];
		App.offMainThread(() -> tab[0] = App.tab(main, 3));
		ActivityGroup orders = tab[0];
		ListView list = App.page(orders).findViewById(R.id.orderListView);
		// Three rows plus the footer is the first page; a second page brings six rows, and the
		// footer stays while more orders remain.
		App.waitFor(() -> list.getAdapter().getCount() == 3 + 1);
		assertEquals(1, list.getFooterViewsCount());
		// seven orders or more: page 2 keeps its one footer
		nextPage(list);
		assertEquals(6 + 1, list.getAdapter().getCount());
		App.offMainThread(() -> App.tapRow(list, 0));
		OrderInfoActivity info = App.page(orders);
		// The detail loads asynchronously. The placed order shows two porridges totalling 18.0,
		// and its button offers cancelling.
		App.waitFor(() -> App.texts(info.findViewById(R.id.orderinfo_items)).contains("皮蛋瘦肉粥x2"));
		assertEquals("数量：2     总计：18.0", App.text(info, R.id.orderinfo_sum));
		assertEquals("张三    13800000001", App.text(info, R.id.orderinfo_member));
		assertEquals("撤单", App.text(info, R.id.orderinfo_btn_state));
		App.offMainThread(() -> App.click(info, R.id.orderinfo_btn_state));
		App.waitFor(() -> "撤单成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful cancel hides the state button.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.orderinfo_btn_state).getVisibility());
		App.click(info, R.id.orderinfo_back);
		ListView again = App.page(orders).findViewById(R.id.orderListView);
		// Pages until the footer is gone so every order is loaded, then takes the last row whose
		// third text ends in 904.
		while (again.getFooterViewsCount() > 0) {
			nextPage(again);
		}
		int accepted = -1;
		for (int k = 0; k < again.getAdapter().getCount(); k++) {
			if (App.texts(row(again, k)).get(2).endsWith("904")) {
				accepted = k;
			}
		}
		// This copy is effectively final, so the lambda can use it.
		int row = accepted;
		App.offMainThread(() -> App.tapRow(again, row));
		OrderInfoActivity hurry = App.page(orders);
		// For that order the state button offers hurrying rather than cancelling.
		assertEquals("催单", App.text(hurry, R.id.orderinfo_btn_state));
		App.offMainThread(() -> App.click(hurry, R.id.orderinfo_btn_state));
		App.waitFor(() -> "催单成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scoreListShowsTheSumAndItsPagedRecords() throws Exception {
		IwaimaiActivity main = App.openMain();
		for (int k = 0; k < 4; k++) {
			placeOrder();
		}
		ActivityGroup more = App.tab(main, 4);
		App.offMainThread(() -> App.click(App.page(more), R.id.goScore));
		AmassScoreListActivity page = App.page(more);
		ListView list = page.findViewById(R.id.amassScoreListView);
		// The first score page shows five records plus the footer.
		App.waitFor(() -> list.getAdapter().getCount() == 5 + 1);
		assertEquals(1, list.getFooterViewsCount());
		// a scroll that stops above the footer loads nothing
		App.idle();
		// After layout the last visible position is above the footer, so an idle scroll state must
		// load nothing. settle lets any stray load finish before the count is checked again.
		assertTrue(list.getLastVisiblePosition() < list.getAdapter().getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		App.settle();
		assertEquals(5 + 1, list.getAdapter().getCount());
		// eleven records or more: page 2 keeps its one footer
		nextPage(list);
		assertEquals(10 + 1, list.getAdapter().getCount());
		// another tab, then the scores again: shown once, from the first page
		App.tab(main, 0);
		App.tab(main, 4);
		App.offMainThread(() -> App.click(App.page(more), R.id.goScore));
		App.waitFor(() -> list.getAdapter().getCount() == 5 + 1);
		App.settle();
		assertEquals(5 + 1, list.getAdapter().getCount());
		assertEquals(1, list.getFooterViewsCount());
		// Pages to the end and adds up the third text of every row. The header must show that sum
		// as Java formats a double.
		while (list.getFooterViewsCount() > 0) {
			nextPage(list);
		}
		double sum = 0;
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			List<String> texts = App.texts(row(list, k));
			sum += Double.parseDouble(texts.get(2));
		}
		assertTrue(sum >= 166);
		assertEquals("您目前的积分为：" + sum, App.text(page, R.id.sum_scoreView));
	}
}
