package com.ixreno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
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
}
