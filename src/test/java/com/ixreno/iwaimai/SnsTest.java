package com.ixreno.iwaimai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.testing.App;
import com.tencent.tauth.TAuthView;
import com.tencent.tauthdemo.TAuthDemoActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Weibo;

/** Sina Weibo sign-in, QQ sign-in, the QQ user-info demo. */
@RunWith(RobolectricTestRunner.class)
public class SnsTest {

	@Before
	public void server() throws Exception {
		App.startServer();
	}

	/** The activity the system opens for a callback URI, as the manifest declares it. */
	private static BandActivity callback(Intent view) throws Exception {
		ResolveInfo target = App.context().getPackageManager().resolveActivity(view, 0);
		assertEquals(BandActivity.class.getName(), target.activityInfo.name);
		BandActivity[] band = new BandActivity[1];
		App.offMainThread(() -> band[0] = Robolectric.buildActivity(BandActivity.class, view).setup().get());
		return band[0];
	}

	private static BandActivity signInWithWeibo(long account) throws Exception {
		Weibo.account = account;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		App.nextStarted();
		App.offMainThread(() -> App.click(login, R.id.go_sinawb));
		return callback(App.waitForStart());
	}

	private static BandActivity signInWithQq(String account) throws Exception {
		TAuthView.account = account;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		App.nextStarted();
		App.click(login, R.id.go_tencentqq);
		Intent auth = App.nextStarted();
		assertEquals(TAuthView.class.getName(), auth.getComponent().getClassName());
		Robolectric.buildActivity(TAuthView.class, auth).setup();
		return callback(App.nextStarted());
	}

	private static void assertLoggedIn(String username) throws Exception {
		assertEquals(IwaimaiActivity.class.getName(), App.waitForStart().getComponent().getClassName());
		assertEquals(username, SharedPreferencesUtils.getUser(App.context()).optString("username"));
	}

	@Test
	public void aBoundWeiboAccountLogsStraightIn() throws Exception {
		BandActivity band = signInWithWeibo(1001);
		assertLoggedIn("demo");
		assertTrue(band.isFinishing());
	}

	@Test
	public void anUnboundWeiboAccountBindsAnExistingUserAfterItsPassword() throws Exception {
		BandActivity band = signInWithWeibo(System.nanoTime() % 100000000 + 200000);
		App.settle();
		assertNull(App.nextStarted());
		assertFalse(band.isFinishing());
		App.type(band, R.id.band_username, "demo");
		App.type(band, R.id.band_pws, "nope");
		App.offMainThread(() -> App.click(band, R.id.band_login));
		App.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		App.type(band, R.id.band_pws, "123456");
		App.offMainThread(() -> App.click(band, R.id.band_login));
		assertLoggedIn("demo");
		App.click(band, R.id.band_back);
		assertEquals(LoginActivity.class.getName(), App.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aBoundQqAccountLogsStraightIn() throws Exception {
		signInWithQq("qqbound");
		assertLoggedIn("qqfan");
	}

	@Test
	public void anUnboundQqAccountCreatesANewUser() throws Exception {
		String account = "qq" + System.nanoTime();
		BandActivity band = signInWithQq(account);
		App.settle();
		assertNull(App.nextStarted());
		App.offMainThread(() -> App.click(band, R.id.go_sns_create));
		assertLoggedIn(account);
		BandActivity again = signInWithQq(account);
		assertLoggedIn(account);
		assertTrue(again.isFinishing());
	}

	@Test
	public void tokenStringsSplitIntoTheirPairs() {
		HashMap<String, String> tokens = BandActivity.ParseTokenString("access_token=abc&expires_in=7776000&raw=a=b");
		assertEquals("abc", tokens.get("access_token"));
		assertEquals("7776000", tokens.get("expires_in"));
		assertEquals("a=b", tokens.get("raw"));
	}

	@Test
	public void userInfoDemoShowsTheQqUserOrSaysWhatIsMissing() throws Exception {
		TAuthDemoActivity demo = Robolectric.buildActivity(TAuthDemoActivity.class).setup().get();
		View button = ((android.view.ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		button.performClick();
		assertEquals("请先获取access token和open id", ShadowToast.getTextOfLatestToast());
		demo.mAccessToken = "qqtoken-qqbound";
		demo.mOpenId = "qqopenid-qqbound";
		button.performClick();
		App.idle();
		assertEquals("nickname: qqbound", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertFalse(progress.isShowing());
		demo.mOpenId = "someone-else";
		button.performClick();
		App.idle();
		assertEquals("100016: openid is invalid", ShadowToast.getTextOfLatestToast());
	}
}
