/*
 * Covers the screens behind the mine tab: likes, messages, shows, subscriptions and feedback. Each
 * is reached by logging in a seeded account and tapping one of the tab's buttons. The tests drive
 * SwipeListView with touch events built by hand to check that a row opens, springs back and
 * closes. Helpers read data rows through the adapter, unwrapping the header wrapper, and find
 * shown rows by list position. Each test picks the account whose server data it changes or counts,
 * so tests do not disturb one another's totals.
 */
package com.jalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenex.activity.HomeFragmentDataInfo;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.view.SwipeListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My likes, my messages, my shows, my subscriptions and feedback, from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

	/** My likes (xiaomei, whose likes no one else counts on): a liked item is listed, opens, and a swipe deletes it. */
	@Test
	public void myLikesListsOpensAndSwipeDeletes() throws Exception {
		// The app is launched and logged in before any mine-tab screen is opened.
		Activity main = start("xiaomei", "mei12345");
		App.click(main.findViewById(R.id.ll_home));
		// The first ListView shown anywhere in the window, which is the current home tab's list.
		ListView home = shownList(main.getWindow().getDecorView());
		home.performItemClick(row(home, 2), 2, 2); // not the first item, which CatalogueTest likes as xiaomei
		Activity item = App.next(main);
		TextView itemTitle = (TextView) item.findViewById(R.id.info_title);
		App.waitFor("the item", () -> itemTitle.length() > 0);
		String title = itemTitle.getText().toString();
		App.click(item.findViewById(R.id.zan));
		// Either toast is accepted, because the item may already be liked on the server.
		App.waitFor("the like", () -> List.of("点赞成功", "您已经赞过了").contains(ShadowToast.getTextOfLatestToast()));

		// The likes screen is opened afresh, so it loads after the like above.
		Activity likes = open(main, R.id.us_love_bt);
		SwipeListView list = (SwipeListView) likes.findViewById(R.id.litview);
		App.waitFor("my likes", () -> titles(list, R.id.shop_title).contains(title));
		// The row's position in the adapter is also its list position, since the likes list is
		// read without a header here.
		int pos = titles(list, R.id.shop_title).indexOf(title);
		list.performItemClick(row(list, pos), pos, pos);
		Activity opened = App.next(likes);
		assertEquals(HomeFragmentDataInfo.class, opened.getClass());
		TextView openedTitle = (TextView) opened.findViewById(R.id.info_title);
		App.waitFor("the opened item", () -> title.equals(openedTitle.getText().toString()));

		View row = row(list, pos);
		// A drag to the left by the width of the right-hand view opens the row fully.
		swipe(list, row, list.getWidth() / 2, list.getWidth() / 2 - list.getRightViewWidth());
		assertEquals("the swipe shows the right-hand view", list.getRightViewWidth(), row.getScrollX());
		// The right-hand view is the delete button.
		App.click(row.findViewById(R.id.item_right));
		App.waitFor("the deletion", () -> !titles(list, R.id.shop_title).contains(title));
		// Once the row is gone the list view that showed it is back at scroll 0.
		assertEquals(0, row.getScrollX());

		Activity again = open(main, R.id.us_love_bt);
		// The loading dialog closes once the list is in, so its rows can be read.
		App.waitFor("the reload", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(titles((ListView) again.findViewById(R.id.litview), R.id.shop_title).contains(title));
	}

	/** My likes (duoduo): two rows deleted before either answer comes back each take their own row away. */
	@Test
	public void twoDeletesBeforeTheAnswersRemoveTheirOwnRows() throws Exception {
		Activity main = start("duoduo", "duo12345");
		SwipeListView list = (SwipeListView) open(main, R.id.us_love_bt).findViewById(R.id.litview);
		App.waitFor("my likes", () -> titles(list, R.id.shop_title).size() == 3);
		List<String> before = titles(list, R.id.shop_title);
		// Both buttons are looked up before either click, while all three rows still show.
		View first = row(list, 0).findViewById(R.id.item_right);
		View last = row(list, 2).findViewById(R.id.item_right);
		// The clicks follow each other with no looper run between them, so both requests are out
		// before either answer is handled.
		first.performClick();
		last.performClick();
		App.waitFor("both deletions", () -> titles(list, R.id.shop_title).size() == 1);
		// The first and third rows go, leaving only the middle one.
		assertEquals(List.of(before.get(1)), titles(list, R.id.shop_title));
	}

	/** SwipeListView: a short swipe springs back, an open row closes on a tap elsewhere, which opens nothing. */
	@Test
	public void swipeOpensOnlyPastHalfAndClosesOnAnotherTap() throws Exception {
		Activity main = start("jalvenex", "shop1234");
		Activity likes = open(main, R.id.us_love_bt);
		SwipeListView list = (SwipeListView) likes.findViewById(R.id.litview);
		App.waitFor("my likes", () -> titles(list, R.id.shop_title).size() > 1);
		View first = row(list, 0);
		// Every drag and tap starts at the horizontal middle of the list.
		int x = list.getWidth() / 2;
		// A drag of a third of the right view's width is under half of it: with a width of 120,
		// that is 40 px, so the row springs back.
		swipe(list, first, x, x - list.getRightViewWidth() / 3);
		assertEquals("a short swipe springs back", 0, first.getScrollX());
		swipe(list, first, x, x - list.getRightViewWidth());
		assertEquals(list.getRightViewWidth(), first.getScrollX());
		// A tap on the second row while the first is open.
		tap(list, x, mid(row(list, 1)));
		assertEquals("a tap elsewhere closes the open row", 0, first.getScrollX());
		// The static reference to the open row is cleared when it closes.
		assertNull(SwipeListView.mCurrentItemView);
		assertNull("and opens nothing", shadowOf(likes).getNextStartedActivity());
		// A second tap on the same row, now with nothing open, opens its item.
		tap(list, x, mid(row(list, 1)));
		assertEquals("a tap on a closed row opens its item", HomeFragmentDataInfo.class, App.next(likes).getClass());
	}

	/** My messages: the server's notifications, each once. */
	@Test
	public void myMessagesListsEachNotificationOnce() throws Exception {
		Activity main = start("jalvenex", "shop1234");
		Activity messages = open(main, R.id.us_news_bt);
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listview)).getRefreshableView();
		// Titles arrive after the list loads, so the wait is for at least one.
		App.waitFor("my messages", () -> titles(list, R.id.msg_title).size() > 0);
		List<String> titles = titles(list, R.id.msg_title);
		for (String t : List.of("欢迎使用", "订单已发货", "优惠券到账")) {
			// Each notification must show exactly once, not twice after a reload.
			assertEquals(titles.toString(), 1, Collections.frequency(titles, t));
		}
		// The subtitle is compared after trim, so spaces around the row text do not matter.
		assertTrue(titles(list, R.id.msg_subtitle).stream().anyMatch(t -> t.trim().equals("优惠码 SHOP20 可抵 20 元。")));
	}

	/** My messages with more than a page (duoduo): the list's end brings the next page under the first; an offline pull keeps them. */
	@Test
	public void myMessagesPageOnAtTheEnd() throws Exception {
		Activity main = start("duoduo", "duo12345");
		Activity messages = open(main, R.id.us_news_bt);
		PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.listview);
		// The first page is counted by subtitle: 20 rows.
		App.waitFor("the first page", () -> titles(pull.getRefreshableView(), R.id.msg_subtitle).size() == 20);
		App.pullOffline(pull);
		App.pullUp(pull);
		// The second page adds 2 under the first, giving 22.
		App.waitFor("the second page", () -> titles(pull.getRefreshableView(), R.id.msg_subtitle).size() == 22);
		// A set of the subtitles also has 22 entries, so no message repeats.
		assertEquals("each message once", 22, new HashSet<String>(titles(pull.getRefreshableView(), R.id.msg_subtitle)).size());
	}

	/** My shows: the user's own posts. */
	@Test
	public void myShowsListsTheUsersPosts() throws Exception {
		Activity main = start("jalvenex", "shop1234");
		Activity shows = open(main, R.id.us_pho_bt);
		ListView list = ((PullToRefreshListView) shows.findViewById(R.id.listview)).getRefreshableView();
		App.waitFor("my shows", () -> titles(list, R.id.mygroup_title).contains("上脚很舒服，推荐给大家"));
		// The no-data toast must not have shown for a user who has posts.
		assertFalse(ShadowToast.showedToast("没有数据"));
	}

	/** My subscriptions (xiaomei): a subscription switched on and off; the server keeps each switch. */
	@Test
	public void mySubscriptionsSwitchAndTheServerKeepsIt() throws Exception {
		Activity main = start("xiaomei", "mei12345");
		// The starting state is read from the server, so the test works whichever state the
		// account is in.
		boolean on = subscribed(open(main, R.id.us_my_subscription_bt), "晒单分享");
		// Two switches: on then off, or the reverse, which ends in the starting state.
		for (int i = 0; i < 2; i++) {
			Activity subs = open(main, R.id.us_my_subscription_bt);
			assertEquals(on, subscribed(subs, "晒单分享"));
			ListView list = (ListView) subs.findViewById(R.id.listview);
			int pos = titles(list, R.id.name).indexOf("晒单分享");
			// The button to tap depends on the state: the selected one turns it off, the
			// unselected one turns it on.
			App.click(row(list, pos).findViewById(on ? R.id.selectedSubs : R.id.unselectSubs));
			String said = on ? "已取消订阅" : "订阅成功";
			App.waitFor(said, () -> said.equals(ShadowToast.getTextOfLatestToast()));
			on = !on;
			// The same screen shows the new state without reloading.
			assertEquals("the row shows the switch", on, subscribed(subs, "晒单分享"));
		}
		// A freshly opened list shows the state the loop left.
		assertEquals("the server keeps it", on, subscribed(open(main, R.id.us_my_subscription_bt), "晒单分享"));
	}

	/** Feedback is sent and the screen closes; an empty one is refused and it stays. */
	@Test
	public void feedbackIsSentAndClosesAnEmptyOneIsRefused() throws Exception {
		Activity main = start("jalvenex", "shop1234");
		Activity feedback = open(main, R.id.yijian_bt);
		// A submit with an empty field is refused.
		App.click(feedback.findViewById(R.id.submit_bt));
		App.waitFor("the refusal", () -> "提交错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
		// The spinner shown for the refused submit has been dismissed.
		assertFalse("no spinner is left", ShadowDialog.getLatestDialog().isShowing());
		App.type(feedback, R.id.content_et, "希望多一些团购活动");
		App.click(feedback.findViewById(R.id.submit_bt));
		// A filled submit closes the screen once the server answers.
		App.waitFor("the feedback", feedback::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	/** The app started and logged in, once its tabs are built (they follow the home lists' load). */
	private static Activity start(String user, String password) throws Exception {
		Activity main = App.launch();
		// The same row wait that App.launch ends with, run again before logging in.
		App.waitFor("the home list", () -> Start.shownRows(main.getWindow().getDecorView()) > 1);
		App.login(main, user, password);
		return main;
	}

	/** Opens a row button of the mine tab: the activity it starts. */
	private static Activity open(Activity main, int button) throws Exception {
		// Each open starts from the mine tab, so its buttons are shown whichever tab was left
		// open.
		App.click(main.findViewById(R.id.ll_mine));
		App.click(main.findViewById(button));
		// The activity that the button started.
		return App.next(main);
	}

	/** Whether the named subscription's row shows "已订阅", once the list has loaded. */
	private static boolean subscribed(Activity subs, String name) {
		ListView list = (ListView) subs.findViewById(R.id.listview);
		// The list loads in the background, so the wait is until the named row is there.
		App.waitFor("my subscriptions", () -> titles(list, R.id.name).contains(name));
		View row = row(list, titles(list, R.id.name).indexOf(name));
		// The row is subscribed when its selectedSubs view is visible.
		return row.findViewById(R.id.selectedSubs).getVisibility() == View.VISIBLE;
	}

	/** The texts of the view with that id in each data row of the list. */
	private static List<String> titles(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// The header wrapper is unwrapped, so index i is a data row and matches the position that
		// row uses.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Every data row must have a TextView with that id, or the cast or the lookup fails.
			out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** The shown row of the list at that position. */
	private static View row(ListView list, int position) {
		// The looper runs first so the list's children reflect its latest data.
		App.idle();
		// getChildAt counts from the first shown row, and it gives null for a position that is off
		// screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static ListView shownList(View view) {
		// isShown is true only when the view and all its ancestors are visible. The first such
		// list in depth-first order is returned.
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView l = shownList(((ViewGroup) view).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** A horizontal drag across the row, as a finger makes it. */
	private static void swipe(ListView list, View row, int fromX, int toX) {
		// All points share the row's vertical middle, so the drag stays on that row.
		int y = mid(row);
		touch(list, MotionEvent.ACTION_DOWN, fromX, y);
		// Four equal steps: from 240 to 120 they land on 210, 180, 150 and 120.
		for (int i = 1; i <= 4; i++) {
			touch(list, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y);
		}
		touch(list, MotionEvent.ACTION_UP, toX, y);
		App.idle();
	}

	/** A finger's tap, and the time the list takes to answer it. */
	private static void tap(ListView list, int x, int y) {
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
		// The main looper's clock moves one second ahead, so delayed work the tap posted runs
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static int mid(View row) {
		return (row.getTop() + row.getBottom()) / 2;
	}

	/**
	 * Each event is new, with its down and event times both set to now, and it is recycled once
	 * the list has handled it.
	 */
	private static void touch(ListView list, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
