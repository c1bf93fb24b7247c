package com.belrimex.koudaikamen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.util.LocalData;
import com.belrimex.util.MediaManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Db;
import stubserver.StubServer;

/** Test-side helpers: the stand-in server, the server setting, and opening screens as the app does. */
public final class AppRun {
	private static StubServer server;

	private AppRun() {
	}

	/** Starts the stand-in server once (127.0.0.1, a free port) and points the app at it. */
	public static StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("app.server", server.url());
		return server;
	}

	/** Stores a login for phone (registered in the stand-in server if new), as a returning user has it. */
	public static RegAndLogInfo storeLogin(String phone) {
		Db db = server().db();
		Db.User u = db.byPhone(phone);
		if (u == null) {
			db.register(phone, "123456", "user" + phone.substring(phone.length() - 4));
			u = db.byPhone(phone);
		}
		RegAndLogInfo login = new RegAndLogInfo();
		login.setToken(u.token);
		login.setUserid(u.id);
		login.setIsComplete("1");
		LocalData.getInstance().setUserLoginInfo(login);
		return login;
	}

	/**
	 * Starts each test as a new process would: forgets the caches that outlive a test's Application
	 * (LocalData's singleton, the sound player) and lets the next server() start with the seed only.
	 */
	public static void resetProcess() throws Exception {
		if (server != null) {
			server.stop();
			server = null;
		}
		MediaManager.release();
		Field f = LocalData.class.getDeclaredField("localData");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Runs the main looper until done() holds or timeoutMs passed (replies arrive on other threads);
	 * the looper's clock moves on with real time, so delayed messages run when they are due.
	 */
	public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for ms of real time. */
	public static void idleFor(long ms) {
		waitFor(() -> false, ms);
	}

	/** Opens an activity with the intent its caller sends, as the system would. */
	public static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The launcher's intent, resolved from the manifest. */
	public static Intent launcherIntent() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The next activity that `from` started, or null. */
	public static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Follows started activities from `start` for up to ms of real time; answers the last screen reached. */
	public static Activity follow(Activity start, long ms) {
		Activity current = start;
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idleFor(50);
			Intent next = nextStarted(current);
			if (next != null && next.getComponent() != null) {
				current = open(next);
			}
		}
		return current;
	}

	/** A plain account of what a screen shows: activity, title, views with ids and texts, dialogs, toast. */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder();
		sb.append("Screen: ").append(a.getClass().getName()).append('\n');
		describe(a.getWindow().getDecorView(), sb, 1);
		if (a instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
				if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
					sb.append("Dialog fragment ").append(f.getClass().getSimpleName()).append(":\n");
					describe(((DialogFragment) f).getDialog().getWindow().getDecorView(), sb, 1);
				}
			}
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("Dialog:\n");
			describe(d.getWindow().getDecorView(), sb, 1);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			sb.append("Toast: ").append(toast).append('\n');
		}
		return sb.toString();
	}

	private static void describe(View v, StringBuilder sb, int depth) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (v.getId() != View.NO_ID && v.getId() != 0) {
			try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				id = "";
			}
		}
		String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
			sb.append(v.getClass().getSimpleName());
			if (!id.isEmpty()) {
				sb.append(" #").append(id);
			}
			if (!text.isEmpty()) {
				sb.append(" \"").append(text.replace('\n', ' ')).append('"');
			}
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), sb, depth + 1);
			}
		}
	}

	/** Fires a SwipeRefreshLayout's refresh listener, as a pull-to-refresh does. */
	public static void pull(SwipeRefreshLayout srl) {
		try {
			Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
