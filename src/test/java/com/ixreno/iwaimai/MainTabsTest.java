/*
 * Robolectric tests that drive the main tab screen through the App helper. Each test opens the
 * main activity or a single page, acts on its views, dialogs and key events, then checks the page
 * shown, the stored preferences or the next started intent. Tests that need the backend start it
 * with App.startServer and set the static ShopServer.newVersion. That value is shared across
 * tests, so they put it back to 0 in a finally block, and later tests then get no update offer.
 */
package com.ixreno.iwaimai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.testing.App;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ShopServer;

/** Main tabs, more, back, visit log and update, web view. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Test
	public void eachRadioButtonShowsItsTabsFirstPageAndTheBadgeFollowsTheCart() throws Exception {
		IwaimaiActivity main = App.openMain();
		Class<?>[] first = { MemberListActivity.class, SearchActivity.class, CartActivity.class,
				OrderListActivity.class, MoreActivity.class };
		// Entry k of first is the expected first page of tab k. The loop visits the tabs from the
		// last one down to tab 0.
		for (int k = first.length - 1; k >= 0; k--) {
			assertEquals(first[k], App.page(App.tab(main, k)).getClass());
		}
		View badge = main.findViewById(R.id.viewCartAmount);
		assertEquals(View.GONE, badge.getVisibility());
		// The cart is written straight into preferences. The badge is only checked after
		// setTotalAmount runs, and its sum.amount of 3 is the text the badge must show.
		SharedPreferencesUtils.setCart(main, "{\"shopId\":201,\"items\":[],\"sum\":{\"amount\":3,\"pmoney\":30}}");
		main.setTotalAmount();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", App.text(main, R.id.viewCartAmount));
	}

	@Test
	public void aRecreatedMainScreenKeepsItsTab() throws Exception {
		IwaimaiActivity main = App.openMain();
		// App.openMain hands back only the activity, so a second one is built from the same intent
		// to get a controller that can call recreate.
		ActivityController<IwaimaiActivity> again = Robolectric.buildActivity(IwaimaiActivity.class, main.getIntent()).setup();
		App.tab(again.get(), 3);
		// After recreate the controller holds a new instance, and tab 3 must come back both as the
		// current tab and as the checked button_sites radio.
		again.recreate();
		App.idle();
		assertEquals(3, again.get().getTabHost().getCurrentTab());
		assertTrue(((RadioButton) again.get().findViewById(R.id.button_sites)).isChecked());
	}

	@Test
	public void theEarlierMainGroupOpensShowsMoreOnceAndOpensAnAddressInPlace() throws Exception {
		App.openMain();
		// A group built without the userId extra must still set up without throwing; only the
		// second group, with userId 1, is used below.
		Robolectric.buildActivity(MainActivityGroup.class).setup();
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class,
				new Intent(App.context(), MainActivityGroup.class).putExtra("userId", 1)).setup().get();
		RadioGroup radios = group.findViewById(R.id.main_radio);
		ViewFlipper flipper = (ViewFlipper) ((ViewGroup) group.findViewById(android.R.id.tabcontent)).getChildAt(0);
		// The clicks go to more, then the first tab, then more again. The flipper must end with
		// two children, so showing more a second time reuses its view instead of adding another.
		for (String tag : new String[] { "radio_button4", "radio_button0", "radio_button4" }) {
			((RadioButton) radios.findViewWithTag(tag)).performClick();
		}
		assertEquals(2, flipper.getChildCount());
		assertSame(group.getLocalActivityManager().getActivity("MoreActivity").getWindow().getDecorView(),
				flipper.getCurrentView());
		((RadioButton) radios.findViewWithTag("radio_button0")).performClick();
		// Tapping row 1 of the first tab's member list must open the shop list inside the same
		// group.
		App.tapRow(flipper.getCurrentView().findViewById(R.id.member_ListView), 1);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof ShopListActivity);
	}

	@Test
	public void moreOpensAgreementAndAboutAndBackReturns() throws Exception {
		// Tab 4 is the more tab; App.page returns the page that its activity group currently
		// shows.
		ActivityGroup more = App.tab(App.openMain(), 4);
		App.click(App.page(more), R.id.goAgreement);
		assertTrue(App.page(more) instanceof AgreementActivity);
		App.click(App.page(more), R.id.back);
		assertTrue(App.page(more) instanceof MoreActivity);
		App.click(App.page(more), R.id.goAbout);
		assertTrue(App.page(more) instanceof AboutActivity);
		// Back is sent as a full down and up pair, then the queue is drained. The group pops
		// AboutActivity and shows MoreActivity again without finishing it.
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		App.idle();
		assertTrue(App.page(more) instanceof MoreActivity);
		assertFalse(App.page(more).isFinishing());
	}

	@Test
	public void backAtATabsFirstPageAsksToExit() throws Exception {
		IwaimaiActivity main = App.openMain();
		ActivityGroup search = App.tab(main, 1);
		// On a tab's first page a single back key-down shows the exit dialog. The negative button
		// leaves main running; the positive one finishes it.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出爱外卖？", shadowOf(ask).getMessage().toString());
		App.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutClearsUserAndCartAndOpensLogin() throws Exception {
		ActivityGroup more = App.tab(App.openMain(), 4);
		SharedPreferencesUtils.setCart(App.context(), "{\"shopId\":201,\"items\":[],\"sum\":{\"amount\":1}}");
		// This takes any intent already pending, so the nextStarted call below sees only what
		// logout starts.
		App.nextStarted();
		App.click(App.page(more), R.id.logout);
		App.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, SharedPreferencesUtils.getUserId(App.context()));
		assertEquals("", SharedPreferencesUtils.getCart(App.context()));
		assertEquals(LoginActivity.class.getName(), App.nextStarted().getComponent().getClassName());
	}

	@Test
	public void pagesLogVisitsAndAnOfferedVersionIsDownloadedForTheInstaller() throws Exception {
		App.startServer();
		// A nonzero newVersion makes the server offer an update, and 1.5 shows up again in the
		// downloaded file's name.
		ShopServer.newVersion = 1.5;
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			assertTrue(ShopServer.visits().contains("0 登陆页面"));
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("下载最新版本", shadowOf(offer).getMessage().toString());
			App.press(DialogInterface.BUTTON_POSITIVE);
			// The download runs in the background, so this polls until an intent appears. The
			// intent must carry the package-archive MIME type and point at a file whose name and
			// contents match version 1.5.
			App.waitFor(() -> {
				Intent next = App.nextStarted();
				if (next == null) {
					return false;
				}
				assertEquals("application/vnd.android.package-archive", next.getType());
				File apk = new File(next.getData().getPath());
				assertEquals("iwaimaiAndroid1.5.apk", apk.getName());
				assertEquals("stand-in package of iwaimai version 1.5", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
				return true;
			});
			assertFalse(login.isFinishing());
		} finally {
			ShopServer.newVersion = 0;
		}
	}

	@Test
	public void cancellingTheUpdateKeepsItQuietForADay() throws Exception {
		App.startServer();
		ShopServer.newVersion = 2.0;
		try {
			// The update check is due before the offer is cancelled and not due after. A second
			// RegActivity therefore shows no dialog.
			assertTrue(SharedPreferencesUtils.isUpdateVersionTime(App.context()));
			Robolectric.buildActivity(RegActivity.class).setup();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			App.press(DialogInterface.BUTTON_NEGATIVE);
			assertFalse(SharedPreferencesUtils.isUpdateVersionTime(App.context()));
			// After this reset, getLatestAlertDialog returns null unless a new dialog appears.
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(RegActivity.class).setup();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// Moving the stored UpdateVersionTime far into the past makes the check due again, so
			// the check depends on that stored time.
			App.context().getSharedPreferences(SharedPreferencesUtils.SharedData, 0).edit()
					.putString("UpdateVersionTime", "2000-01-01 00:00:00").commit();
			assertTrue(SharedPreferencesUtils.isUpdateVersionTime(App.context()));
		} finally {
			ShopServer.newVersion = 0;
		}
	}

	@Test
	public void webViewShowsTheGivenUrlAndItsHomeLinkGoesToLogin() throws Exception {
		App.startServer();
		// The url extra must reach the web view exactly as given.
		Intent intent = new Intent(App.context(), WebViewActivity.class).putExtra("url", "http://localhost:18080/images/shop-201.png");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("http://localhost:18080/images/shop-201.png",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The home link starts LoginActivity and finishes the web view.
		App.click(web, R.id.web_go_back_home);
		assertEquals(LoginActivity.class.getName(), App.nextStarted().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}
}
