package com.ixreno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixreno.db.MemberDAO;
import com.ixreno.iwaimai.BaseActivityGroup;
import com.ixreno.iwaimai.IwaimaiActivity;
import com.ixreno.iwaimai.R;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;

/** Test support: the server replacement, a signed-in user, the tab host, waiting and looking. */
public final class App {

	private App() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the server replacement where R.string.server_url points. */
	public static void startServer() throws Exception {
		ShopServer.start(Uri.parse(context().getString(R.string.server_url)).getPort());
		if (!(ProxySelector.getDefault() instanceof MainThreadWatch)) {
			ProxySelector.setDefault(new MainThreadWatch(ProxySelector.getDefault()));
		}
	}

	/** A step of a test. */
	public interface Step {
		void run() throws Exception;
	}

	/** Notes the path of each connection the app opens on the main thread (java.net asks it first). */
	private static final class MainThreadWatch extends ProxySelector {
		static final List<String> paths = new ArrayList<String>();
		private final ProxySelector system;

		MainThreadWatch(ProxySelector system) {
			this.system = system;
		}

		@Override
		public List<Proxy> select(URI uri) {
			if (Looper.getMainLooper().isCurrentThread()) {
				synchronized (paths) {
					paths.add(uri.getPath());
				}
			}
			return system.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
			system.connectFailed(uri, address, e);
		}
	}

	/**
	 * Runs action and fails if the app meanwhile went to the server on the main thread, where a
	 * phone freezes or throws; the visit log (/mobilelog.do) of a page that opens is let be.
	 */
	public static void offMainThread(Step action) throws Exception {
		synchronized (MainThreadWatch.paths) {
			MainThreadWatch.paths.clear();
		}
		action.run();
		synchronized (MainThreadWatch.paths) {
			for (String path : MainThreadWatch.paths) {
				if (!path.equals("/mobilelog.do")) {
					throw new AssertionError("on the main thread: " + MainThreadWatch.paths);
				}
			}
		}
	}

	/** Stores user as the signed-in user, as the login does. */
	public static void signIn(int id, String username, String realname, String phone) throws Exception {
		SharedPreferencesUtils.setUser(context(), new JSONObject().put("id", id).put("username", username)
				.put("realname", realname).put("phone", phone).put("primaryphone", phone));
	}

	/** Signs in the seed's demo user with its two addresses, as the login does, and opens the main tabs. */
	public static IwaimaiActivity openMain() throws Exception {
		startServer();
		signIn(1, "demo", "张三", "13800000001");
		MemberDAO members = new MemberDAO(context());
		members.delMember();
		members.insertOrUpdate(11, "家", "中关村大街1号", 39.9836, 116.3161, 101, 39.9836, 116.3161, 1);
		members.insertOrUpdate(12, "公司", "望京SOHO T1", 39.9967, 116.4808, 102, 39.9967, 116.4808, 1);
		SharedPreferencesUtils.clearCart(context());
		// A finger on a phone: in touch mode no list selects its loading footer by itself.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		Intent intent = new Intent(context(), IwaimaiActivity.class).putExtra("userId", 1);
		IwaimaiActivity main = Robolectric.buildActivity(IwaimaiActivity.class, intent).setup().get();
		idle();
		return main;
	}

	/** Chooses tab index on the radio bar, as a tap does. */
	public static ActivityGroup tab(IwaimaiActivity main, int index) {
		RadioGroup radios = main.findViewById(R.id.main_radio);
		((RadioButton) radios.findViewWithTag("radio_button" + index)).performClick();
		idle();
		return (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The page a tab shows now. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T page(ActivityGroup group) {
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens a page in a tab's group, as the app's pages do. */
	public static <T extends Activity> T open(ActivityGroup group, Class<T> page, Intent intent) {
		((BaseActivityGroup) group).switchActivity(page.getSimpleName(),
				intent.setClass(context(), page), -1, -1);
		idle();
		return page(group);
	}

	/** Taps row position of a list, as a finger does. */
	public static void tapRow(ListView list, int position) {
		idle();
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Runs what is due on the main looper, frames (layout) included. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** Runs the main looper until done answers true, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
	public static void press(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown under view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(k)));
			}
		}
		return out;
	}

	/** The next activity started from anywhere in the app. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next activity started from anywhere in the app. */
	public static Intent waitForStart() throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Runs the main looper for half a second, time for answers that change nothing to come. */
	public static void settle() throws Exception {
		for (int k = 0; k < 25; k++) {
			Thread.sleep(20);
			idle();
		}
	}
}
