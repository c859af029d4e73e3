package com.ixreno.iwaimai;

import static org.junit.Assert.*;

import android.content.Intent;

import com.ixreno.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheLoginForm() throws Exception {
		App.startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(login.isFinishing());
		assertTrue(App.texts(login.getWindow().getDecorView()).containsAll(
				java.util.Arrays.asList("登录", "手机注册", "忘记密码？", "新浪微博登录", "QQ登录")));
	}

	@Test
	public void startWithAStoredUserGoesToTheMainTabs() throws Exception {
		App.startServer();
		App.signIn(1, "demo", "张三", "13800000001");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = App.nextStarted();
		assertEquals(IwaimaiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("userId", 0));
		assertTrue(login.isFinishing());
		IwaimaiActivity main = Robolectric.buildActivity(IwaimaiActivity.class, next).setup().get();
		App.idle();
		assertTrue(App.page(App.tab(main, 0)) instanceof MemberListActivity);
	}
}
