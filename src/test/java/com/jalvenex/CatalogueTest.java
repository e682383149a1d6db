/*
 * Launches the app against the shop server, then browses the home pager's tabs, opens items, likes
 * them, pages and replies to comments, and searches. Each check is on the titles and texts that
 * lists and pages show. Every test starts from App.launch, which resets the app's static state.
 * Lists are read through their adapters, so rows off screen count too. The last two tests call the
 * app's parsing, parcel and file helpers directly, without going through its screens. The expected
 * titles and counts are the data seeded on the server.
 */
package com.jalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvenex.activity.CommentListActivity;
import com.jalvenex.activity.HomeFragmentDataInfo;
import com.jalvenex.activity.JkhtPageTool;
import com.jalvenex.activity.SearchActivity;
import com.jalvenex.domain.SearchItem;
import com.jalvenex.domain.ShopInfoItem;
import com.jalvenex.domain.ShopItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.FileUtils;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browse the home tabs, open an item, its comments, search; against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/**
	 * The title of the first home-tab row. Several tests find and open that item by this title.
	 */
	private static final String KINDLE = "amazon 海外购 Kindle Paperwhite 限时直降";

	@Test
	public void browseSwitchesTabsPullsUpTheNextPageAndPullsDownToRefresh() throws Exception {
		Activity main = home();
		assertEquals(KINDLE, titles(shownList(main)).get(0));
		// title2 to title4 switch the pager's tabs. shownList then follows whichever page is
		// current.
		App.click(main.findViewById(R.id.title2));
		assertEquals("女式外套 羊毛大衣 闪购价", titles(shownList(main)).get(0));

		// 海淘 (infoType 2) starts at page 3; pulling up brings page 4, the last
		App.click(main.findViewById(R.id.title3));
		// The pull list is looked up again after the switch, because each pager page has its own
		// list.
		PullToRefreshListView tab = pullList(main);
		List<String> page3 = List.of("李宁 跑鞋 超轻十二代", "安踏 篮球鞋 汤普森同款", "百雀羚 水嫩补水套装", "立白 洗衣液 超值装", "得力 文具 办公套装");
		assertEquals(page3, titles(tab.getRefreshableView()));
		// An offline pull runs first. It has to fail with the toast and let go, or the pull that
		// follows would not load.
		App.pullOffline(tab);
		App.pullUp(tab);
		// Page 4 holds one item, so the wait is for the titles to grow from five to six.
		App.waitFor("page 4", () -> titles(tab.getRefreshableView()).size() > 5);
		List<String> more = new ArrayList<String>(page3);
		more.add("飞科 电动剃须刀");
		assertEquals(more, titles(tab.getRefreshableView()));
		App.pullUp(tab);
		// At the last page a pull-up brings no rows, and only the footer text changes.
		assertTrue(App.texts(tab).contains("没有更多数据了"));

		// 发现 (infoType 6) starts at page 4; pulling down reloads page 1, then pulling up brings page 2
		App.click(main.findViewById(R.id.title4));
		PullToRefreshListView found = pullList(main);
		assertEquals("晒单 兰蔻精华", titles(found.getRefreshableView()).get(4));
		// The refresh replaces the rows with page 1 rather than adding to them, so exactly five
		// titles remain.
		App.pullDown(found);
		App.waitFor("page 1", () -> titles(found.getRefreshableView()).get(0).equals("晒单 新百伦 996 上脚"));
		assertEquals(5, titles(found.getRefreshableView()).size());
		App.pullUp(found);
		// Page 2 is added under page 1, giving ten titles, with its first at index 5.
		App.waitFor("page 2", () -> titles(found.getRefreshableView()).size() == 10);
		assertEquals("晒单 李维斯 牛仔外套", titles(found.getRefreshableView()).get(5));
		assertEquals("晒单 iphone 6 开箱", titles(found.getRefreshableView()).get(9));
	}

	@Test
	public void anItemShowsItsBodyAndCountsAndALikeCountsOnce() throws Exception {
		Activity main = home();
		// A like needs a logged-in account, so one is logged in before opening the item.
		App.login(main, "xiaomei", "mei12345");
		App.click(main.findViewById(R.id.ll_home));
		ListView list = shownList(main);
		// The row's index among the data rows is used to compare the counts shown on the row with
		// those on the item page.
		int row = titles(list).indexOf(KINDLE);
		Activity info = open(main, KINDLE);
		assertEquals(texts(list, R.id.shop_zan_count).get(row), App.text(info, R.id.zancount));
		assertEquals(texts(list, R.id.shop_liuyan_count).get(row), App.text(info, R.id.comment_count));
		List<String> texts = App.texts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of(KINDLE, "小编", "亚马逊", "电子书阅读器跌至历史低价，支持中文菜单",
				"来自亚马逊的精选信息，价格随时变化，请以商家页面为准。", "去看看亚马逊。")));
		// the body: text, picture, text, picture, link; the pictures load and the link opens its page
		ViewGroup body = (ViewGroup) info.findViewById(R.id.info_container);
		// The body becomes one child view per part, in order, so picture views are at indexes 1
		// and 3 and the link is at index 4.
		assertEquals(5, body.getChildCount());
		// The pictures load in the background, so the wait is until both image views have a
		// drawable.
		App.waitFor("the body pictures", () -> ((ImageView) body.getChildAt(1)).getDrawable() != null
				&& ((ImageView) body.getChildAt(3)).getDrawable() != null);
		App.click(body.getChildAt(4));
		// The link tap starts a view intent for the item's address, which is read without starting
		// it.
		Intent link = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.shop.example/item/101", link.getDataString());

		// The like count is read from the screen so the test holds whatever count the server
		// already has.
		int likes = Integer.parseInt(App.text(info, R.id.zancount));
		App.click(info.findViewById(R.id.zan));
		App.waitFor("the like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// A like adds exactly one to the shown count.
		assertEquals("" + (likes + 1), App.text(info, R.id.zancount));
		App.click(info.findViewById(R.id.zan));
		App.waitFor("the second like", () -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// A second like is refused with its own toast and leaves the count as it was.
		assertEquals("" + (likes + 1), App.text(info, R.id.zancount));
		// A freshly opened page shows the new count, so the like was stored on the server and not
		// only on screen.
		assertEquals("" + (likes + 1), App.text(open(main, KINDLE), R.id.zancount));
	}

	@Test
	public void commentsComePageByPageAndAReplyShowsInTheList() throws Exception {
		Activity main = home();
		App.login(main, "jalvenex", "shop1234");
		App.click(main.findViewById(R.id.ll_home));
		Activity info = open(main, KINDLE);
		// The item page's comment count is later matched against the list's title and its full
		// length.
		int count = Integer.parseInt(App.text(info, R.id.comment_count));
		App.click(info.findViewById(R.id.comment_count));
		CommentListActivity comments = (CommentListActivity) App.next(info);
		PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.listview);
		ListView rows = list.getRefreshableView();
		// The first page holds ten comments.
		App.waitFor("the first page", () -> texts(rows, R.id.content).size() == 10);
		assertEquals("所有评论(" + count + ")", App.text(comments, R.id.title));
		App.pullOffline(list);
		App.pullUp(list);
		// The second page brings the rest, so the total then equals the count from the item page.
		App.waitFor("the second page", () -> texts(rows, R.id.content).size() == count);
		assertTrue("the list keeps its place", rows.getFirstVisiblePosition() > 0);
		assertTrue(texts(rows, R.id.content).contains("第一条评论"));

		View first = shownComment(rows);
		String name = ((TextView) first.findViewById(R.id.name)).getText().toString();
		App.click(first.findViewById(R.id.reply));
		// The reply box is a PopupWindow, found through the application shadow's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView reply = (TextView) popup.getContentView().findViewById(R.id.comment_info);
		// The box starts filled with @ and the commenter's name.
		assertEquals("@" + name, reply.getText().toString());
		// nanoTime makes the reply unique, so indexOf finds this reply and not an older one with
		// the same words.
		String mine = "@" + name + " 同问 " + System.nanoTime();
		reply.setText(mine);
		App.click(popup.getContentView().findViewById(R.id.send));
		// A sent reply goes to the top of the list, at index 0.
		App.waitFor("the reply in the list", () -> texts(rows, R.id.content).indexOf(mine) == 0);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!popup.isShowing());
		// The new top row carries the logged-in account's name.
		assertEquals("jalvenex", texts(rows, R.id.name).get(0));
	}

	@Test
	public void loggedOutALikeAndAReplyAreRefusedAndChangeNothing() throws Exception {
		Activity main = home();
		Activity info = open(main, KINDLE);
		// The count shown before the tap is kept to prove a refused like changes nothing.
		String likes = App.text(info, R.id.zancount);
		App.click(info.findViewById(R.id.zan));
		App.waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(likes, App.text(info, R.id.zancount));

		App.click(info.findViewById(R.id.comment_icon));
		Activity comments = App.next(info);
		ListView rows = ((PullToRefreshListView) comments.findViewById(R.id.listview)).getRefreshableView();
		App.waitFor("the first page", () -> texts(rows, R.id.content).size() == 10);
		List<String> before = texts(rows, R.id.content);
		// The current adapter object is kept, because a send sets a new adapter on the list even
		// when it is refused; that change is what signals the reload.
		Object shown = rows.getAdapter();
		App.click(shownComment(rows).findViewById(R.id.reply));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.comment_info)).setText("路过");
		// The toast count proves exactly one toast follows the send.
		int toasts = ShadowToast.shownToastCount();
		App.click(popup.findViewById(R.id.send));
		App.waitFor("the reload", () -> rows.getAdapter() != shown);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The reload brings back the same comments, so nothing was posted.
		assertEquals(before, texts(rows, R.id.content));
	}

	@Test
	public void searchBySuggestionThenByTypedKeywordShowsEachOwnResultsAndOpensOne() throws Exception {
		Activity main = home();
		App.click(main.findViewById(R.id.search));
		SearchActivity search = (SearchActivity) App.next(main);
		ListView suggestions = (ListView) search.findViewById(R.id.searchtitle);
		// The first suggestion is read from the suggestion list's adapter.
		assertEquals("amazon", suggestions.getAdapter().getItem(0));
		// Tapping a suggestion runs the search for it.
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		ListView results = ((PullToRefreshListView) search.findViewById(R.id.litview)).getRefreshableView();
		App.waitFor("the results", () -> titles(results).size() == 3);
		assertEquals(List.of(KINDLE, "amazon 日本站 象印保温杯", "晒单 amazon Kindle"), titles(results));
		// Once results show, the suggestion list is no longer shown.
		assertTrue(!suggestions.isShown());

		searchFor(search, "Clarks");
		// The wait is on a title that only the new results have, because until they arrive the
		// list still shows the first search's three.
		App.waitFor("the second results", () -> titles(results).contains("Clarks 女士芭蕾鞋"));
		assertEquals(List.of("Clarks 男士沙漠靴 经典款", "Clarks 女士芭蕾鞋", "晒单 Clarks 沙漠靴"), titles(results));

		// Position 1 is the second result row.
		results.performItemClick(results.getChildAt(1), 1, 1);
		HomeFragmentDataInfo info = (HomeFragmentDataInfo) App.next(search);
		App.waitFor("the item", () -> App.text(info, R.id.info_title).length() > 0);
		assertEquals("Clarks 女士芭蕾鞋", App.text(info, R.id.info_title));
		assertEquals("平底舒适，通勤必备", App.text(info, R.id.info_sub));
	}

	@Test
	public void everySearchPagesFromItsOwnFirstPageAndAnEmptyOneShowsNoRows() throws Exception {
		Activity main = home();
		App.click(main.findViewById(R.id.search));
		Activity search = App.next(main);
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.litview);
		// Two rounds of the same keyword: the second search must start again from page 0, not
		// carry on from the page the first one reached.
		for (int round = 0; round < 2; round++) {
			searchFor(search, "晒单");
			// The first page holds 20 titles.
			App.waitFor("page 0", () -> titles(list.getRefreshableView()).size() == 20);
			App.pullOffline(list);
			App.pullUp(list);
			// The second page adds one, giving 21.
			App.waitFor("page 1", () -> titles(list.getRefreshableView()).size() == 21);
			assertTrue("the list keeps its place", list.getRefreshableView().getFirstVisiblePosition() > 0);
			assertEquals("晒单 双立人刀具", titles(list.getRefreshableView()).get(20));
			App.pullUp(list);
			// At the end a pull-up adds no rows, and the footer says there is no more data.
			assertTrue(App.texts(list).contains("没有更多数据了"));
		}
		searchFor(search, "没有这种东西");
		// A search with no hits leaves the list with no titles but still shows the footer text.
		App.waitFor("no results", () -> titles(list.getRefreshableView()).isEmpty());
		assertTrue(App.texts(list).contains("没有更多数据了"));
	}

	/** The item page's rules: each body is counted on its own, image addresses stay whole, a search item's fields cross an intent. */
	@Test
	public void bodyCountsImageAddressesAndSearchItemParcel() throws Exception {
		// Comma-separated parts: one holds an image, two are plain text and one is text with a
		// link, so the counts are 1, 2 and 1.
		String body = "正文,[attach]1,去看看<a>[店](u)<a>。,尾";
		// Every pass must give the same counts, so no count may carry over from an earlier call.
		for (int i = 0; i < 2; i++) {
			assertEquals(1, JkhtPageTool.getImageAllnumber(body));
			assertEquals(2, JkhtPageTool.getOnlyTextNumber(body));
			assertEquals(1, JkhtPageTool.getTextSrcNumber(body));
		}

		// Launching starts the server and resets the configuration that jkhtpost uses.
		App.launch();
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("id", "101"));
		JSONObject answer = new JSONObject(HttpHelper.jkhtpost(form, Configuration.SHOP_INFO));
		// In each image array, index 0 is the id and index 3 is the address.
		JSONArray images = answer.getJSONObject("data").getJSONArray("infoImages_url");
		String plain = images.getJSONArray(0).getString(3);
		String comma = plain + "?size=640,480";
		// An extra image with id 9 and sizes 640 and 480 is added, and its address itself contains
		// a comma.
		images.put(new JSONArray().put(9).put(640).put(480).put(comma));
		ShopInfoItem item = JsonListTool.parseHoneDataInfo(answer.toString(), RuntimeEnvironment.getApplication(), true);
		// The address map is keyed by image id as a string, and the plain address comes back
		// unchanged.
		assertEquals(plain, item.getMapImageUrl().get(images.getJSONArray(0).getString(0)));
		// The address with the comma comes back whole, not cut at the comma.
		assertEquals(comma, item.getMapImageUrl().get("9"));
		// The size map holds 640,480 for id 9.
		assertEquals("640,480", item.getMapImageSize().get("9"));

		SearchItem found = new SearchItem();
		found.setInfoFrom_url("https://www.shop.example/item/101");
		found.setInfoCategory_id("3");
		found.setInfoType_id("0");
		found.setInfoType_name("精选");
		Parcel parcel = Parcel.obtain();
		found.writeToParcel(parcel, 0);
		// The position is rewound to 0 so reading starts where writing began.
		parcel.setDataPosition(0);
		// A SearchItem parcel is read back through ShopItem.CREATOR, so the two classes must write
		// and read these four fields in the same order.
		ShopItem read = (ShopItem) ShopItem.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(Arrays.asList("https://www.shop.example/item/101", "3", "0", "精选"),
				Arrays.asList(read.getInfoFrom_url(), read.getInfoCategory_id(), read.getInfoType_id(), read.getInfoType_name()));
	}

	/** The saved home lists are read back without leaving their file open. */
	@Test
	public void savedListsAreReadWithoutKeepingTheFileOpen() throws Exception {
		// The card must read as mounted, or the save and the reads have no directory to use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.externalSaveFile("home", "data9", "[]");
		// Twenty reads: if each read left a stream open, several descriptors would point at the
		// file afterwards.
		for (int i = 0; i < 20; i++) {
			assertEquals("[]", FileUtils.externalReadFile("home", "data9"));
			// externalReadImg returns an array of two for this file.
			assertEquals(2, FileUtils.externalReadImg("home", "data9").length);
		}
		// toRealPath resolves any symlinks, so the path can be compared with the targets of the
		// descriptor links.
		Path saved = new File(Environment.getExternalStorageDirectory(), "jalvenex/home/data9").toPath().toRealPath();
		// /proc/self/fd lists this JVM's open descriptors as links to their files, so this check
		// needs a Linux system.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertEquals(0, fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(saved);
				} catch (IOException e) {
					return false; // closed meanwhile
				}
			}).count());
		}
	}

	// ---- helpers

	private static Activity home() throws Exception {
		Activity main = App.launch();
		View root = main.getWindow().getDecorView();
		// The same row wait that App.launch ends with, run again on the window's root view.
		App.waitFor("the home list", () -> Start.shownRows(root) > 1);
		return main;
	}

	/** Types the keyword and taps the search icon. */
	private static void searchFor(Activity search, String keyword) {
		// The search screen's keyword field has the id content.
		App.type(search, R.id.content, keyword);
		App.click(search.findViewById(R.id.search));
	}

	/** Taps the home tab's row with that title and waits for the item page to load. */
	private static Activity open(Activity main, String title) throws Exception {
		ListView list = shownList(main);
		// Header rows come first in the list's positions, so the title's index among the data rows
		// is shifted by their count.
		int position = list.getHeaderViewsCount() + titles(list).indexOf(title);
		// getChildAt counts from the first shown row, so the position is made relative to it, and
		// the row must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Activity info = App.next(main);
		// The page loads its item in the background, so the wait is until its title has text.
		App.waitFor("the item", () -> App.text(info, R.id.info_title).length() > 0);
		return info;
	}

	/** The pull list on the home pager's current page (pages sit side by side, one pager width each). */
	private static PullToRefreshListView pullList(Activity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pager pages sit side by side, and the current page's left edge is its index times
			// the pager width: width 480 and item 2 gives 960.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return find(pager.getChildAt(i));
			}
		}
		throw new AssertionError("no page at " + pager.getCurrentItem());
	}

	private static ListView shownList(Activity main) {
		return pullList(main).getRefreshableView();
	}

	/**
	 * Depth-first search of the page's views. It returns the first PullToRefreshListView found, or
	 * null if there is none.
	 */
	private static PullToRefreshListView find(View view) {
		if (view instanceof PullToRefreshListView) {
			return (PullToRefreshListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			PullToRefreshListView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first comment row on screen. */
	private static View shownComment(ListView rows) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Only comment rows have a reply button, so header and footer rows are passed over.
			if (rows.getChildAt(i).findViewById(R.id.reply) != null) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no comment row shows");
	}

	/** The item titles that the list's rows show (header and footer rows have none). */
	private static List<String> titles(ListView list) {
		return texts(list, R.id.shop_title);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Goes over the adapter, not the shown children, so off-screen rows count. Each row view
		// is built anew with no view to reuse.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			// Rows without a view of that id, such as headers and footers, are left out.
			if (text != null) {
				out.add(text.getText().toString());
			}
		}
		return out;
	}
}
