package com.ixreno.iwaimai;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.ixreno.db.MemberDAO;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.testing.App;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.ShopServer;

/** Log in, register, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final AtomicInteger numbers = new AtomicInteger(0);

	@Before
	public void server() throws Exception {
		App.startServer();
	}

	/** A phone number no other test of this run uses (the server's state lives as long as the run). */
	private static String newNumber() {
		return "1390000" + String.format("%04d", numbers.incrementAndGet());
	}

	private LoginActivity loginWith(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		App.type(login, R.id.username, user);
		App.type(login, R.id.pws, password);
		App.click(login, R.id.login);
		return login;
	}

	@Test
	public void loginKeepsTheUserAndAddressesThenOpensTheTabs() throws Exception {
		loginWith("demo", "123456");
		App.waitFor(() -> "登录成功".equals(App.toast()));
		Intent next = App.nextStarted();
		assertEquals(IwaimaiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("userId", 0));
		assertEquals("demo", SharedPreferencesUtils.getUser(App.context()).optString("username"));
		Cursor user = App.context().openOrCreateDatabase("iwaimai.db", 0, null)
				.rawQuery("select username, realname from user where id = ?", new String[] { "1" });
		assertTrue(user.moveToFirst());
		assertEquals("张三", user.getString(1));
		user.close();
		assertEquals(2, new MemberDAO(App.context()).listMember(1).size());
		assertEquals("中关村大街1号", new MemberDAO(App.context()).listMember(1).get(0).getDetail_addr());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersReason() throws Exception {
		loginWith("", "x");
		assertEquals("请输入用户名", App.toast());
		loginWith("demo", "");
		assertEquals("请输入密码", App.toast());
		loginWith("demo", "wrong");
		App.waitFor(() -> "密码错误".equals(App.toast()));
		loginWith("nobody", "x");
		App.waitFor(() -> "用户名不存在".equals(App.toast()));
		assertEquals(0, SharedPreferencesUtils.getUserId(App.context()));
	}

	private RegActivity askCode(String number) throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		App.type(reg, R.id.editText1, number);
		App.offMainThread(() -> App.click(reg, R.id.button1));
		App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return reg;
	}

	@Test
	public void registerWithTheSentCodeThenLogsInToTheTabs() throws Exception {
		String number = newNumber();
		askCode(number);
		Intent toVail = App.nextStarted();
		assertEquals(RegVailActivity.class.getName(), toVail.getComponent().getClassName());
		RegVailActivity vail = Robolectric.buildActivity(RegVailActivity.class, toVail).setup().get();
		App.type(vail, R.id.regVailTxt, ShopServer.lastSmsCode(number));
		App.offMainThread(() -> App.click(vail, R.id.regLastBtn));
		Intent toSuccess = App.waitForStart();
		assertEquals(RegSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
		RegSuccessActivity success = Robolectric.buildActivity(RegSuccessActivity.class, toSuccess).setup().get();
		App.offMainThread(() -> App.click(success, R.id.regSucGoShopListBtn));
		assertEquals(IwaimaiActivity.class.getName(), App.waitForStart().getComponent().getClassName());
		assertEquals(number, SharedPreferencesUtils.getUser(App.context()).optString("username"));
	}

	@Test
	public void registerRefusesAWrongCodeAUsedNumberAndPastTheDailyLimit() throws Exception {
		String number = newNumber();
		askCode(number);
		RegVailActivity vail = Robolectric.buildActivity(RegVailActivity.class, App.nextStarted()).setup().get();
		String code = ShopServer.lastSmsCode(number);
		App.type(vail, R.id.regVailTxt, code.equals("0000") ? "0001" : "0000");
		App.click(vail, R.id.regLastBtn);
		App.waitFor(() -> "验证码错误".equals(App.toast()));
		assertNull(App.nextStarted());

		RegActivity used = askCode("13800000001");
		assertEquals(View.VISIBLE, used.findViewById(R.id.phone_used).getVisibility());
		assertNull(App.nextStarted());

		askCode(number);
		App.nextStarted();
		askCode(number);
		App.nextStarted();
		askCode(number);
		assertEquals(RegFailActivity.class.getName(), App.nextStarted().getComponent().getClassName());
	}

	@Test
	public void resendWaitsForTheCountdownAndSendsANewCode() throws Exception {
		String number = newNumber();
		askCode(number);
		RegVailActivity vail = Robolectric.buildActivity(RegVailActivity.class, App.nextStarted()).setup().get();
		View resend = vail.findViewById(R.id.regVailReSend);
		assertFalse(resend.isEnabled());
		App.waitFor(() -> App.text(vail, R.id.regValiCountdown).startsWith("如29秒"));
		vail.countDown(0);
		assertTrue(resend.isEnabled());
		String first = ShopServer.lastSmsCode(number);
		App.offMainThread(() -> resend.performClick());
		assertFalse(resend.isEnabled());
		App.waitFor(() -> "发送成功".equals(App.toast()));
		App.type(vail, R.id.regVailTxt, ShopServer.lastSmsCode(number));
		App.click(vail, R.id.regLastBtn);
		assertEquals(RegSuccessActivity.class.getName(), App.waitForStart().getComponent().getClassName());
		assertNotNull(first);
	}

	@Test
	public void forgottenPasswordIsResetThroughTheCodeAndLogsIn() throws Exception {
		GetPwdActivity getPwd = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		App.type(getPwd, R.id.getpwdPhoneTxt, "13800000002");
		App.click(getPwd, R.id.getpwdPhoneBtn);
		GetPwdValiActivity vali = Robolectric.buildActivity(GetPwdValiActivity.class, App.nextStarted()).setup().get();
		vali.countDown(0);
		App.offMainThread(() -> App.click(vali, R.id.getPwdVailReSend));
		App.waitFor(() -> "发送成功".equals(App.toast()));
		assertFalse(vali.findViewById(R.id.getPwdVailReSend).isEnabled());
		App.type(vali, R.id.pwdVailTxt, ShopServer.lastSmsCode("13800000002"));
		App.offMainThread(() -> App.click(vali, R.id.getPwdLastBtn));
		GetPwdSuccessActivity success = Robolectric.buildActivity(GetPwdSuccessActivity.class, App.waitForStart())
				.setup().get();
		App.offMainThread(() -> App.click(success, R.id.getPwdSucGoShopListBtn));
		assertEquals(IwaimaiActivity.class.getName(), App.waitForStart().getComponent().getClassName());
		assertEquals(2, SharedPreferencesUtils.getUserId(App.context()));
	}

	@Test
	public void registerLinkResetsAUsedNumberAndTheLimitEndsTheReset() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		App.type(reg, R.id.editText1, "13800000003");
		App.offMainThread(() -> App.click(reg, R.id.reg_getPwd));
		Intent toVali = App.waitForStart();
		assertEquals(GetPwdValiActivity.class.getName(), toVali.getComponent().getClassName());
		assertEquals("13800000003", toVali.getStringExtra("phoneNum"));

		GetPwdActivity unknown = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		App.type(unknown, R.id.getpwdPhoneTxt, newNumber());
		App.click(unknown, R.id.getpwdPhoneBtn);
		assertEquals("该手机号未注册", App.toast());

		GetPwdActivity getPwd = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
		App.type(getPwd, R.id.getpwdPhoneTxt, "13800000003");
		App.click(getPwd, R.id.getpwdPhoneBtn);
		App.click(getPwd, R.id.getpwdPhoneBtn);
		App.nextStarted();
		App.nextStarted();
		App.click(getPwd, R.id.getpwdPhoneBtn);
		assertEquals(GetPwdFailActivity.class.getName(), App.nextStarted().getComponent().getClassName());
	}
}
