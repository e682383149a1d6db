/*
 * Drives the app through Robolectric against the separate shop server process. Each test logs in a
 * seeded user and walks the screens by clicking views. It then waits on toasts, list rows or
 * server request lines, and checks both what the screen shows and what the server received.
 * ShopServer.requests() is the shared record: a test notes its size first and then searches only
 * the lines after it with served(). The helpers find rows by the texts they show, so a row must be
 * laid out as a child of its list to be found.
 */
package com.jalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenex.activity.OrderSuccessActivity;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.pay.PayService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group buys, my group orders and addresses, against the shop server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OrderTest {

	/** Seeded group buy 1004: 69 yuan, at most 5 a user (jalvenex has bought 2). */
	private static final String RICE = "五常大米 团购";
	/**
	 * Rows in my group orders are looked up by this subtitle rather than by RICE.
	 */
	private static final String RICE_SUB = "10kg 家庭装，两件起更划算";

	/**
	 * Traces the counts: jalvenex already holds 2 of the 5 allowed, so 6 is refused and 3 (2 + 3 =
	 * 5) is accepted at 3 × 69 = 207. The SHOP20 code then brings the payment screen to 187. After
	 * paying through the test billing switch it finds the order in my group orders, reloads the
	 * list after an offline pull, and opens the order screen with the server stopped.
	 */
	@Test
	public void groupBuyOrdersTheOpenedItemAndPayingStaysUnpaid() throws Exception {
		// Two gallery photos, rows 1 and 2 in Phone's MediaImages, so idPhoto can hand pictures 1
		// and 2 back for the two ID card sides.
		Phone.gallery(2);
		Activity main = App.launch();
		App.login(main, "jalvenex", "shop1234");
		// Requests from here on are this test's; overHttps searches only past this index.
		int from = ShopServer.requests().size();
		App.click(main.findViewById(R.id.ll_channel));
		// The group buy list lives in the fragment tagged "1"; list() unwraps its
		// PullToRefreshListView to the inner ListView.
		ListView list = list(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("1").getView(), R.id.litview);
		// The rows arrive from the server asynchronously, so the row is looked up only once it
		// shows.
		App.waitFor("the group buys", () -> row(list, RICE) != null);
		View item = row(list, RICE);
		assertTrue(App.texts(item).toString(), App.texts(item).containsAll(List.of("¥69", "¥99")));
		int position = list.getPositionForView(item);
		// The position doubles as the id argument; the click opens the group buy's detail screen.
		list.performItemClick(item, position, position);
		Activity info = App.next(main);
		// Waits on gou_mai being enabled rather than on a fixed delay, since the details come back
		// from the server.
		App.waitFor("the group buy", () -> info.findViewById(R.id.gou_mai).isEnabled());
		assertTrue(App.texts(info.getWindow().getDecorView()).containsAll(List.of(RICE, "参团价：￥69")));
		App.click(info.findViewById(R.id.gou_mai));

		Activity order = App.next(info);
		// The default address is fetched when the order screen opens; until it arrives the name
		// field is empty.
		App.waitFor("the default address", () -> App.text(order, R.id.name).length() > 0);
		assertEquals("张三", App.text(order, R.id.name));
		// The default address must have come over https.
		overHttps(from, "get_default_address");
		idPhoto(order, R.id.identity1, 1); // the ID card's two sides, from the gallery
		idPhoto(order, R.id.identity2, 2);
		// After jian the count reads 1, and five clicks on jia then take it to 6.
		App.click(order.findViewById(R.id.jian));
		assertEquals("1", App.text(order, R.id.count));
		for (int i = 0; i < 5; i++) {
			App.click(order.findViewById(R.id.jia));
		}
		assertEquals("6", App.text(order, R.id.count));
		// 6 × 69 = 414, formatted through the allprice string resource so the check follows its
		// wording.
		assertEquals(order.getString(R.string.allprice, 6 * 69), App.text(order, R.id.allprice));
		// 6 plus the 2 already bought passes the limit of 5, so this submit is refused with a
		// toast.
		App.click(order.findViewById(R.id.submit));
		App.waitFor("the refusal", () -> "每人限购5件".equals(toast()));
		// Down to 3: 2 + 3 = 5 meets the limit exactly, and the total reads 3 × 69 = 207.
		for (int i = 0; i < 3; i++) {
			App.click(order.findViewById(R.id.jian));
		}
		assertEquals(order.getString(R.string.allprice, 3 * 69), App.text(order, R.id.allprice));
		App.click(order.findViewById(R.id.submit));
		// A created order turns the submit button into the pay button, which is the signal to wait
		// on.
		App.waitFor("the order", () -> "去付款".equals(App.text(order, R.id.submit)));
		// The success toast is compared with its trailing space, exactly as the app shows it.
		assertEquals("成功参团 ", toast());
		// An unknown code is refused; SHOP20 then answers 20 off.
		App.type(order, R.id.et_content, "NOPE");
		App.click(order.findViewById(R.id.btn_use));
		App.waitFor("the coupon refusal", () -> "优惠码无效".equals(toast()));
		App.type(order, R.id.et_content, "SHOP20");
		App.click(order.findViewById(R.id.btn_use));
		App.waitFor("the coupon", () -> "20".equals(toast()));
		// Reset so the next wait cannot pass on the earlier "20" toast; the answer must be a new
		// toast.
		ShadowToast.reset();
		App.click(order.findViewById(R.id.btn_use)); // the same code again takes no more off
		App.waitFor("the second coupon answer", () -> "20".equals(toast()));
		// With the order made, submit now leads to the payment screen.
		App.click(order.findViewById(R.id.submit));

		Activity pay = App.next(order);
		assertEquals(OrderSuccessActivity.class, pay.getClass());
		assertTrue(App.text(pay, R.id.status_msg).matches("订单号：\\d+"));
		// 207 - 20 = 187: the payment screen shows the total after the coupon.
		assertEquals(pay.getString(R.string.allprice, 3 * 69 - 20), App.text(pay, R.id.tv_allprice));
		// alipayclient answers with the unavailable-service toast and leaves the screen open, the
		// order unpaid.
		App.click(pay.findViewById(R.id.alipayclient));
		assertEquals("支付服务暂不可用，订单未支付", toast());
		assertFalse(pay.isFinishing());
		// a paid answer (only a test sets the billing stand-in so) sets the order PAYED on the server
		PayService.setPaidForTest(true);
		// The switch is static, so it is reset in finally and a failure here does not leave later
		// tests paying.
		try {
			App.click(pay.findViewById(R.id.alipaywap));
			// A paid answer finishes the payment screen.
			App.waitFor("the payment", pay::isFinishing);
		} finally {
			PayService.setPaidForTest(false);
		}

		// the server holds the paid order for the group buy that was opened
		order.finish();
		info.finish();
		Activity mine = myOrders(main);
		ListView orders = list(mine.getWindow().getDecorView(), R.id.listview);
		// The paid order shows as awaiting shipment with count 3 and 207, the price before the
		// coupon.
		assertNotNull(row(orders, RICE_SUB, "等待发货", "3", "207"));
		mine.finish();

		// the group buys: a pull without network lets go, so the next pull reloads them
		PullToRefreshListView buys = (PullToRefreshListView) list.getParent();
		App.pullOffline(buys);
		// Lines after this index belong to the reload.
		int reload = ShopServer.requests().size();
		App.pullDown(buys);
		// The trailing space keeps page=1 from matching page=10 or later; the reload asks for page
		// 1 of count 5 again.
		App.waitFor("the reload", () -> served(reload).stream().anyMatch(l -> l.contains("/get_list/count=5&infoType=10&page=1 ")));

		// the server can't be reached from the order screen: it asks for a receiver, it shows none empty
		list.setSelection(0);
		App.idle();
		View again = row(list, RICE);
		list.performItemClick(again, list.getPositionForView(again), 0);
		Activity info2 = App.next(main);
		App.waitFor("the group buy", () -> info2.findViewById(R.id.gou_mai).isEnabled());
		// Stopped before gou_mai so the order screen's address request fails; finally starts a
		// fresh server from its seed for the tests after.
		ShopServer.stop();
		try {
			App.click(info2.findViewById(R.id.gou_mai));
			Activity offline = App.next(info2);
			// Lets the failed address request run its course before the screen is checked.
			App.afterTasks();
			assertTrue(offline.findViewById(R.id.receiverinfo).isShown());
			assertFalse(offline.findViewById(R.id.receiverinfo1).isShown());
		} finally {
			ShopServer.start();
		}
	}

	/** Taps an ID card side, picks the gallery's picture n, and plays the crop app's answer: the side shows it. */
	private static void idPhoto(Activity order, int side, int n) {
		App.click(order.findViewById(side));
		// Tapping a side opens a chooser dialog whose item 1 is the gallery.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the tap offers the camera and the gallery", choice);
		shadowOf(choice).clickOnItem(1); // 从手机相册选择
		App.idle();
		// The pick request must be ACTION_PICK; its answer is the content uri with id n, the row
		// Phone.gallery inserted for IMG_0n.
		ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(order).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n)));
		// The app then asks for a crop of the file under DCIM/Camera it found for that uri; the
		// answer carries a 160 × 100 bitmap as the data extra.
		ShadowActivity.IntentForResult crop = shadowOf(order).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertTrue(crop.intent.getDataString(), crop.intent.getDataString().contains("DCIM/Camera/IMG_0"));
		shadowOf(order).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888)));
		// The side's ImageView holds a drawable once the crop answer is taken.
		assertNotNull(((ImageView) order.findViewById(side)).getDrawable());
	}

	/** My group orders with more than two pages (duoduo): after a pull down the list's end brings the second page, not the third. */
	@Test
	public void myGroupOrdersPullDownThenPageOn() throws Exception {
		Activity main = App.launch();
		App.login(main, "duoduo", "duo12345");
		Activity mine = myOrders(main);
		ListView orders = list(mine.getWindow().getDecorView(), R.id.listview);
		PullToRefreshListView pull = (PullToRefreshListView) orders.getParent();
		// duoduo's first page is 10 rows; count() leaves out the footer.
		App.waitFor("the first page", () -> count(orders) == 10);
		App.pullOffline(pull);
		// The adapter before the reload, kept to see the reload replace it.
		Object shown = orders.getAdapter();
		App.pullDown(pull);
		App.waitFor("the reload", () -> orders.getAdapter() != shown);
		Object reloaded = orders.getAdapter();
		// The pull up adds the next page under the first 10, so the wait is for 20 rows.
		App.pullUp(pull);
		App.waitFor("the second page", () -> count(orders) == 20);
		assertSame("the page goes under the first in the same list, which keeps its place", reloaded, orders.getAdapter());
	}

	/**
	 * Checks the rows' payorsee button per status: it toggles the logistics panel on a checked
	 * order and opens payment on an unpaid one. A long-press deletion is refused for a paid order
	 * and done for an unpaid one.
	 */
	@Test
	public void myGroupOrdersPayShowLogisticsAndDelete() throws Exception {
		Activity main = App.launch();
		App.login(main, "jalvenex", "shop1234");
		Activity mine = myOrders(main);
		ListView orders = list(mine.getWindow().getDecorView(), R.id.listview);
		// Rows before any deletion, to check that the refusal keeps this count and the deletion
		// takes one off.
		int count = count(orders);

		View checked = row(orders, "查看物流");
		View logistics = checked.findViewById(R.id.rl_fastmail);
		// The logistics panel starts hidden; payorsee shows it with the tracking number, and a
		// second click hides it again.
		assertEquals(View.GONE, logistics.getVisibility());
		App.click(checked.findViewById(R.id.payorsee));
		assertTrue(App.texts(logistics).contains("SF1234567890"));
		App.click(checked.findViewById(R.id.payorsee));
		assertEquals(View.GONE, logistics.getVisibility());

		View waiting = row(orders, "等待付款");
		// The row's total, parsed as an int, must be what the payment screen formats through
		// allprice.
		String total = ((TextView) waiting.findViewById(R.id.allprice)).getText().toString();
		App.click(waiting.findViewById(R.id.payorsee));
		Activity pay = App.next(mine);
		assertEquals(OrderSuccessActivity.class, pay.getClass());
		assertEquals(pay.getString(R.string.allprice, Integer.parseInt(total)), App.text(pay, R.id.tv_allprice));
		// alipaywap without the billing switch fails and the order stays unpaid.
		App.click(pay.findViewById(R.id.alipaywap));
		assertEquals("支付服务暂不可用，订单未支付", toast());
		pay.finish();

		// a paid order may not be deleted: it stays, with the server's message
		confirmDelete(row(orders, "等待发货"));
		App.waitFor("the refusal", () -> "不能删除此订单".equals(toast()));
		// Read after the refusal toast, so the count reflects the server's answer.
		assertEquals(count, count(orders));

		confirmDelete(row(orders, "等待付款"));
		// The deletion reloads the list, one row shorter.
		App.waitFor("the reload", () -> count(orders) == count - 1);
		assertEquals("删除成功", toast());
	}

	/**
	 * Adds an address through the form and area picker, edits it, makes it default and deletes it,
	 * then checks that the address calls went over https.
	 */
	@Test
	public void addressesAddEditSetDefaultAndDelete() throws Exception {
		Activity main = App.launch();
		App.login(main, "jalvenex", "shop1234");
		// Requests after this are the ones overHttps checks.
		int from = ShopServer.requests().size();
		// A random name from 1000 to 9999 picks this test's row out of any other address rows.
		String name = "收货人" + (1000 + new Random().nextInt(9000));
		Activity manager = addresses(main);
		// The seeded address of 张三 shows once the list has loaded.
		App.waitFor("the addresses", () -> address(manager, "张三") != null);

		// devliver_tv opens the empty form.
		App.click(manager.findViewById(R.id.devliver_tv));
		Activity add = App.next(manager);
		App.type(add, R.id.receivername, name);
		App.type(add, R.id.receiverphone, "13700001111");
		App.type(add, R.id.street, "天河路 1 号");
		// Province, city and district: the area text joins them with no separator.
		pickArea(add, "广东省", "广州市", "天河区");
		assertEquals("广东省广州市天河区", App.text(add, R.id.area));
		save(manager, add);
		// The new address is not the default, so its row offers 设为默认.
		App.waitFor("the new address", () -> address(manager, name) != null);
		assertTrue(App.texts(address(manager, name)).containsAll(List.of("13700001111", "天河路 1 号", "设为默认")));

		App.click(address(manager, name).findViewById(R.id.edit));
		Activity edit = App.next(manager);
		assertEquals(name, App.text(edit, R.id.receivername));
		assertEquals("广东省广州市天河区", App.text(edit, R.id.area));
		App.type(edit, R.id.street, "建国路 2 号");
		// Here the middle step 市辖区 is left out of the area text: 北京市 followed by 朝阳区.
		pickArea(edit, "北京市", "市辖区", "朝阳区");
		assertEquals("北京市朝阳区", App.text(edit, R.id.area));
		save(manager, edit);
		// The name alone would match the row from before the edit; the new street shows the edited
		// one has come back.
		App.waitFor("the edited address", () -> address(manager, name) != null
				&& App.texts(address(manager, name)).contains("建国路 2 号"));

		// After the toast the screen is closed and opened again, so the default mark is read from
		// a fresh list.
		App.click(address(manager, name).findViewById(R.id.setdefault));
		App.waitFor("the new default", () -> "设置成功".equals(toast()));
		manager.finish();
		Activity again = addresses(main);
		App.waitFor("the addresses", () -> address(again, name) != null);
		assertTrue(App.texts(address(again, name)).contains("默认地址"));
		// The seeded address, found by its phone, is no longer the default.
		assertFalse(App.texts(address(again, "13800138000")).contains("默认地址"));

		App.click(address(again, name).findViewById(R.id.delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the row to leave the list after the confirm dialog's positive button.
		App.waitFor("the deletion", () -> address(again, name) == null);
		assertEquals("删除成功", toast());
		// All three calls must have gone over https since the start.
		overHttps(from, "get_address_list", "set_default_address", "delete_address");
	}

	/**
	 * Deletes all of xiaomei's addresses, so the order screen has no default to show and the order
	 * is refused.
	 */
	@Test
	public void withoutAnAddressTheOrderAsksForOneAndTheLastDeletedLeavesAnEmptyList() throws Exception {
		Activity main = App.launch();
		App.login(main, "xiaomei", "mei12345");
		Activity manager = addresses(main);
		// xiaomei may start with or without addresses, so either the empty view or some row ends
		// the wait.
		App.waitFor("the addresses", () -> manager.findViewById(R.id.addressnull).isShown() || rowCount(manager) > 0);
		App.click(manager.findViewById(R.id.devliver_tv));
		Activity add = App.next(manager);
		// The refusal is read at once with no wait: an empty form is stopped on the screen.
		App.click(add.findViewById(R.id.submit));
		assertEquals("请填写完整的收货信息", toast());
		App.type(add, R.id.receivername, "小美");
		App.type(add, R.id.receiverphone, "13900001111");
		App.type(add, R.id.street, "南山路 3 号");
		// Two names only: the picker finishes after the city here, giving 广东省东莞市.
		pickArea(add, "广东省", "东莞市");
		assertEquals("广东省东莞市", App.text(add, R.id.area));
		save(manager, add);
		App.waitFor("the new address", () -> address(manager, "南山路 3 号") != null);
		// delete every address: the last deletion leaves the empty view and no row
		while (!manager.findViewById(R.id.addressnull).isShown()) {
			// Each pass deletes the first row and waits for one fewer row, or for the empty view
			// once the last one goes.
			int n = rowCount(manager);
			App.click(((ViewGroup) manager.findViewById(R.id.alladdress)).getChildAt(0).findViewById(R.id.delete));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.waitFor("the deletion", () -> rowCount(manager) < n || manager.findViewById(R.id.addressnull).isShown());
		}
		assertTrue(manager.findViewById(R.id.addressnull).isShown());
		assertNull(address(manager, "南山路 3 号"));
		manager.finish();

		// no default address: the order screen asks for a receiver and the server refuses the order
		App.click(main.findViewById(R.id.ll_channel));
		// The same group buy list lookup as in the buying test.
		ListView list = list(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("1").getView(), R.id.litview);
		App.waitFor("the group buys", () -> row(list, RICE) != null);
		View item = row(list, RICE);
		list.performItemClick(item, list.getPositionForView(item), 0);
		Activity info = App.next(main);
		App.waitFor("the group buy", () -> info.findViewById(R.id.gou_mai).isEnabled());
		App.click(info.findViewById(R.id.gou_mai));
		Activity order = App.next(info);
		// No address comes back to wait on, so the wait is for the AsyncTask pool to have no
		// running task.
		App.waitFor("the default address answer", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		assertTrue(order.findViewById(R.id.receiverinfo).isShown());
		assertFalse(order.findViewById(R.id.receiverinfo1).isShown());
		// Submitting without a receiver is refused and the button keeps its label, so no order was
		// made.
		App.click(order.findViewById(R.id.submit));
		App.waitFor("the refusal", () -> "请填写收货人信息".equals(toast()));
		assertEquals("提交订单", App.text(order, R.id.submit));
	}

	/** Waits until the shop server has had, since its line from, a request over https to each endpoint. */
	private static void overHttps(int from, String... endpoints) {
		// Each endpoint must appear as a line starting with the POST https prefix; the slash and
		// space after the name keep one endpoint from matching a longer one.
		App.waitFor("the requests over https", () -> Arrays.stream(endpoints)
				.allMatch(e -> served(from).stream().anyMatch(l -> l.startsWith("POST https /api/client/" + e + "/ "))));
	}

	/** The shop server's lines since its line from. */
	private static List<String> served(int from) {
		// Copied, then cut at from; from stays within the size because the list only grows, and
		// stop() leaves it in place.
		List<String> all = new ArrayList<String>(ShopServer.requests());
		return all.subList(from, all.size());
	}

	private static Activity myOrders(Activity main) throws Exception {
		// ll_mine opens the mine tab and us_bulk_bt my group orders; the wait is for at least one
		// row.
		App.click(main.findViewById(R.id.ll_mine));
		App.click(main.findViewById(R.id.us_bulk_bt));
		Activity mine = App.next(main);
		ListView orders = list(mine.getWindow().getDecorView(), R.id.listview);
		App.waitFor("the orders", () -> rows(orders).size() > 0);
		return mine;
	}

	private static Activity addresses(Activity main) throws Exception {
		// Unlike myOrders it does not wait; callers wait for the rows they need.
		App.click(main.findViewById(R.id.ll_mine));
		App.click(main.findViewById(R.id.us_address_bt));
		return App.next(main);
	}

	/** Taps the names in CityListActivity, province first, and hands its answer back. */
	private static void pickArea(Activity form, String... names) throws Exception {
		// The area field opens the city list.
		App.click(form.findViewById(R.id.area));
		Activity city = App.next(form);
		ListView list = (ListView) city.findViewById(android.R.id.list);
		for (String name : names) {
			// Idles before each tap so the list shows the next level, and after it so the last tap
			// can finish the picker.
			App.idle();
			View row = row(list, name);
			list.performItemClick(row, list.getPositionForView(row), 0);
			App.idle();
		}
		// The picker must finish on its own after the last name.
		assertTrue(city.isFinishing());
		// Its result is handed to the form before the form is used again.
		App.result(form, city);
	}

	private static void save(Activity manager, Activity form) {
		// Waits for the form to finish after the save, then hands its result to the address
		// manager.
		App.click(form.findViewById(R.id.submit));
		App.waitFor("the save", form::isFinishing);
		App.result(manager, form);
	}

	/**
	 * Hands child's result to parent (App.result peeks the newest activity started for a result
	 * anywhere, which is not parent's once child itself started one).
	 */
	private static void confirmDelete(View row) {
		// A long press on an order row shows the delete confirmation; its title is checked before
		// sure is clicked.
		row.performLongClick();
		App.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除该订单吗？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		App.click(dialog.findViewById(R.id.sure));
	}

	private static int rowCount(Activity manager) {
		ViewGroup all = (ViewGroup) manager.findViewById(R.id.alladdress);
		// 0 when alladdress is not found.
		return all == null ? 0 : all.getChildCount();
	}

	/** The shown address row holding that text. */
	private static View address(Activity manager, String text) {
		// Rows are searched in order; the first holding the text wins, and null comes back if none
		// does.
		ViewGroup all = (ViewGroup) manager.findViewById(R.id.alladdress);
		for (int i = 0; i < rowCount(manager); i++) {
			if (App.texts(all.getChildAt(i)).contains(text)) {
				return all.getChildAt(i);
			}
		}
		return null;
	}

	private static ListView list(View root, int id) {
		// The id names the PullToRefreshListView; the inner ListView carries the rows and the
		// adapter.
		return ((com.jalvenex.listview.PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static int count(ListView list) {
		// Footers excluded: 10 items and a loading footer give getCount 11 and count 10.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** The shown item rows of the list (not its footer). */
	private static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		// Only laid-out children are seen. A child's adapter position is the first visible
		// position plus its index, and those at or past the item count are footers. With first
		// visible 8, three children and 10 items, positions 8 and 9 are kept and 10 is dropped.
		int items = list.getCount() - list.getFooterViewsCount();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getFirstVisiblePosition() + i < items) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}

	/** The shown row holding all these texts. */
	private static View row(ListView list, String... texts) {
		for (View row : rows(list)) {
			// All texts must be in one row, so a set such as subtitle, status, count and total
			// picks out one order.
			if (App.texts(row).containsAll(List.of(texts))) {
				return row;
			}
		}
		return null;
	}

	private static String toast() {
		// Null when no toast has shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}
}
