/*
 * Drives the app under Robolectric the way a user would. launch starts the shop server, resets the
 * static Configuration state that a new process would have, resolves the manifest's launcher
 * intent and waits until the home list has rows. Tests then move between activities with next and
 * result, which read the shadow's started-activity queue and hand results back to the parent. They
 * act through click, type and the pull helpers. Every helper ends by running the main looper.
 * Network work runs on background threads, so callers use waitFor or afterTasks before asserting
 * on anything a tap started.
 */
package com.jalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.Configuration;

import java.io.File;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: start the app from its manifest against the shop server and drive it as a user. */
public final class App {

	/** Starts the server, then the launcher activity that the manifest names, as in a new process. */
	public static Activity launch() throws Exception {
		// The server has to be up before the activity is created, because the wait below needs the
		// home lists it serves.
		ShopServer.start();
		// Static fields outlive each test in the shared JVM, so they are reset before any activity
		// reads them.
		freshProcess();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("the manifest names a launcher activity", intent);
		Activity main = start(intent);
		// the loading dialog covers the screen until the home lists are in
		waitFor("the home list", () -> Start.shownRows(main.getWindow().getDecorView()) > 1);
		return main;
	}

	/** Launches while the SD card is out, so the card has no app folder yet; then the card is in. */
	public static Activity launchWithoutTheAppFolder() throws Exception {
		// The card is put back only after launch has returned, which is after the home list shows,
		// so everything done during start-up sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity main = launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return main;
	}

	/** The app's process-wide state as a new process has it (tests share one JVM). */
	private static void freshProcess() {
		// Each value here is what the next launch must find: the flag is cleared, the counters
		// restart and every collection is emptied or replaced.
		Configuration.isStart = false;
		Configuration.allList.clear();
		// The counters start at 1, 1, 3 and 4. CatalogueTest relies on the third tab starting at
		// page 3 and the fourth at page 4.
		Configuration.DATA_COUNT1 = 1;
		Configuration.DATA_COUNT2 = 1;
		Configuration.DATA_COUNT3 = 3;
		Configuration.DATA_COUNT4 = 4;
		Configuration.mSelectedImage.clear();
		Configuration.mSelected.clear();
		// These two get new lists instead of being cleared, so any object still holding the old
		// list from an earlier test keeps it unchanged.
		Configuration.addImageView = new ArrayList<ImageView>();
		Configuration.listStr = new ArrayList<File>();
	}

	/** Builds the activity that the intent names and takes it to resumed. */
	public static Activity start(Intent intent) throws Exception {
		// The class is looked up by the name in the intent's component, and asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start, resume and visible, so its views are
		// laid out when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that from started last. */
	public static Activity next(Activity from) throws Exception {
		// The looper runs first, so a click's queued work has started its activity before the
		// queue is read.
		idle();
		// Each call takes the next intent off the queue, so a second next for the same start finds
		// nothing and fails the assert.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		return start(intent);
	}

	/** Ends child with its result and hands that result to parent, as the system does. */
	public static void result(Activity parent, Activity child) {
		idle();
		// The child's own intent is how the shadow finds the request code the parent used, so
		// child must have been built from the intent that next returned.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Logs in from the mine tab through LoginActivity with a seeded account of the server. */
	public static void login(Activity main, String username, String password) throws Exception {
		// The login button sits on the mine tab, so that tab is opened first.
		click(main.findViewById(R.id.ll_mine));
		click(main.findViewById(R.id.login_bt));
		Activity login = next(main);
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		click(login.findViewById(R.id.login_btn));
		// LoginActivity finishes only after the server's answer, so waiting on isFinishing also
		// waits for its result code to be set.
		waitFor("the login", login::isFinishing);
		result(main, login);
	}

	/**
	 * Runs every task already posted to the main looper that is due now. It does not move the
	 * looper's clock forward.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the AsyncTasks started so far have run (they run one after another) and hands their results over. */
	public static void afterTasks() {
		// A marker runnable on the serial executor can only run after every task queued before it,
		// because that executor runs its tasks one at a time, in order.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor("the tasks", () -> done.getCount() == 0);
		// The tasks post their results to the main looper, and this idle delivers them.
		idle();
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The 30-second limit uses wall-clock time, because the background threads being waited on
		// run in real time.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// The looper runs before each check, so results posted from background threads land
			// before the condition is read.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling goes on until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	public static void click(View view) {
		assertNotNull(view);
		// performClick calls the click listener directly, with no touch events, so it fires even
		// where a touch would land on another view.
		view.performClick();
		idle();
	}

	/** The texts of the shown TextViews under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank labels do not shift the positions of the others.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Children are visited depth first, in child order, which gives the on-screen reading
		// order of the layout tree.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The text the view with that id shows. */
	public static String text(Activity activity, int id) {
		// Throws ClassCastException if the view with that id is not a TextView, and
		// NullPointerException if there is none.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Drags the list up until its last row (the load footer) shows: the list then asks for the next
	 * page if it has more. A page that has already come in ends the pull too, so it asks once.
	 */
	public static void pullUp(PullToRefreshListView pull) {
		// The rows are counted on the inner ListView, whose count includes the header and footer
		// rows.
		ListView list = pull.getRefreshableView();
		// At most 50 drags. Each one moves from 20 px above the bottom to 20 px below the top, so
		// with a height of 800 it covers 760 px.
		for (int i = 0; i < 50; i++) {
			int rows = list.getCount();
			drag(pull, pull.getHeight() - 20, 20);
			// The loop stops when the row count changed during the drag (a page came in) or when
			// the last position, the footer, is on screen.
			if (list.getCount() != rows || list.getLastVisiblePosition() >= list.getCount() - 1) {
				return;
			}
		}
		throw new AssertionError("the list did not reach its end");
	}

	/** Pulls the list, which is at its top, down by more than its refresh header and lets go. */
	public static void pullDown(PullToRefreshListView pull) {
		// A pull-down refreshes only when the list sits at its top, so that is asserted first.
		assertEquals(0, pull.getRefreshableView().getFirstVisiblePosition());
		drag(pull, 20, pull.getHeight() - 20);
	}

	/** A finger drag from y0 to y1 that rests before it lifts (so no fling). */
	private static void drag(View view, float y0, float y1) {
		// All the events share one down time t. The moves span 200 ms, then the finger holds at y1
		// until 500 ms and lifts at 600 ms, so the speed at lift is near zero.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps. From y0 = 780 to y1 = 20, each step moves up 76 px, so step 5 is at
			// 400.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y1, 0));
		idle();
	}

	/**
	 * Pulls the list down, then up, with the phone's network off, and scrolls back to its top: each
	 * pull says so and lets go, so the next one loads.
	 */
	public static void pullOffline(PullToRefreshListView pull) {
		// The active network is saved so it can be put back. With null, the app finds no
		// connection.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			pullDown(pull);
			// The no-network toast shows that the pull was handled and turned down.
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_found_net), ShadowToast.getTextOfLatestToast());
			pullUp(pull);
		} finally {
			// The network is restored even if an assert above fails, so later tests have a
			// connection.
			shadowOf(cm).setActiveNetworkInfo(on);
		}
		// Back to the top, so a later pullDown's first-position assert holds.
		pull.getRefreshableView().setSelection(0);
		idle();
	}

	/** The text typed into the view with that id. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
