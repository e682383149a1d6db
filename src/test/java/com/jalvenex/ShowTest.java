/*
 * Tests the picture show flow end to end. The middle button's popup leads to the gallery picker
 * (ShowImageActivity) or the camera, and the chosen pictures become tiles in
 * ShanDanDevliverActivity's grid. Publishing posts them to the shop server, whose get_my_list
 * answer is then read back. Before each test Phone.gallery(7) gives the picker seven photos. The
 * helpers act as the user on popups and grids and idle the main looper before reading a grid,
 * which holds the pictures plus a trailing "+" tile until six pictures fill it.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalvenex.activity.ShanDanDevliverActivity;
import com.jalvenex.pic.ShowImageActivity;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Post a picture show from the middle button, by the gallery picker and the camera. */
@RunWith(RobolectricTestRunner.class)
public class ShowTest {

	@Before
	public void phone() throws Exception {
		// Seven photos let a test try a seventh pick past the limit of six.
		Phone.gallery(7);
	}

	@Test
	public void galleryThenPlusCameraAndGalleryThenLongPressAndPublishStoresTheShow() throws Exception {
		Activity main = App.launchWithoutTheAppFolder();
		App.login(main, "jalvenex", "shop1234");
		App.click(main.findViewById(R.id.ll_search));
		popupItem(R.id.select_photo);
		Activity picker = App.next(main);
		assertEquals(ShowImageActivity.class, picker.getClass());
		// Picker cells 0 and 1; sure hands them back to main, which opens the show screen.
		pick(picker, 0, 1);
		App.click(picker.findViewById(R.id.sure));
		App.result(main, picker);
		Activity show = App.next(main);
		assertEquals(ShanDanDevliverActivity.class, show.getClass());
		assertEquals(3, tiles(show)); // two pictures and the "+"

		// The last tile is the "+", which opens the popup again from the show screen.
		plus(show);
		popupItem(R.id.shot_photo);
		// Phone plays the camera, writing the shot where the app asked.
		Phone.camera(show);
		assertEquals(4, tiles(show));

		plus(show);
		popupItem(R.id.select_photo);
		picker = App.next(show);
		// Cell 2 this time, so the show holds four pictures and the "+".
		pick(picker, 2);
		App.click(picker.findViewById(R.id.sure));
		App.result(show, picker);
		assertEquals(5, tiles(show));

		longPress(show, 0); // the first gallery picture goes
		assertEquals(4, tiles(show));

		String title = "晒单 " + new Random().nextInt(1000000);
		App.type(show, R.id.title_et, title);
		App.type(show, R.id.content, "三张图片的晒单");
		App.click(show.findViewById(R.id.devliver));
		// Publishing answers with a toast; the wait is on its text.
		App.waitFor("the publish answer", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject post = myShow(title);
		assertNotNull("the server lists the new show", post);
		assertEquals("三张图片的晒单", post.getString("infoSubTitle"));
		// 3 = 2 from the gallery + 1 from the camera + 1 from the gallery - 1 long-pressed.
		assertEquals("the pictures left on the screen were sent", "3", post.getString("infoNumber"));

		App.click(show.findViewById(R.id.back)); // a new show starts with none of these
		App.click(main.findViewById(R.id.ll_search));
		popupItem(R.id.select_photo);
		picker = App.next(main);
		// Cell 1 was picked for the first show; a null colour filter means it is not marked as
		// picked now.
		assertNull("no earlier pick stays chosen", cell(picker, 1).getColorFilter());
		pick(picker, 4, 5, 6);
		App.click(picker.findViewById(R.id.sure));
		App.result(main, picker);
		show = App.next(main);
		// Cells 4, 5 and 6 give three pictures and the "+".
		assertEquals(4, tiles(show));
		App.type(show, R.id.title_et, " "); // blank to the server: its refusal shows and the spinner stops
		App.type(show, R.id.content, "又一个晒单");
		App.click(show.findViewById(R.id.devliver));
		App.waitFor("the refusal", () -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		App.type(show, R.id.title_et, title + " 二");
		// Reset so the wait below needs a new success toast, not the first publish's.
		ShadowToast.reset();
		App.click(show.findViewById(R.id.devliver));
		App.waitFor("the second publish", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// 3 again, not 6: none of the first show's pictures went with the second.
		assertEquals("only its own pictures were sent", "3", myShow(title + " 二").getString("infoNumber"));
		ShopServer.stop(); // no answer: said so, and the spinner stops
		try {
			App.click(show.findViewById(R.id.devliver));
			// A final copy for the lambda, since show was reassigned.
			Activity shown = show;
			App.waitFor("the failure", () -> shown.getString(R.string.not_found_net).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ShopServer.start();
		}
		App.click(show.findViewById(R.id.backfl));
		assertTrue(Configuration.listStr.isEmpty() && Configuration.mSelectedImage.isEmpty());
	}

	@Test
	public void pickerAndPublishRefusalsAndLongPressBranches() throws Exception {
		// Not logged in. Each refusal below is read at once with no wait, so it comes from the
		// screen itself.
		Activity main = App.launch();
		App.click(main.findViewById(R.id.ll_search));
		popupItem(R.id.shot_photo);
		Phone.camera(main);
		Activity show = App.next(main);
		assertEquals(ShanDanDevliverActivity.class, show.getClass());
		// One camera shot and the "+".
		assertEquals(2, tiles(show));

		// The checks run in order: title, then content, then at least three pictures; each refusal
		// is read before the next field is filled.
		App.click(show.findViewById(R.id.devliver));
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		App.type(show, R.id.title_et, "标题");
		App.click(show.findViewById(R.id.devliver));
		assertEquals("请输入晒单内容", ShadowToast.getTextOfLatestToast());
		App.type(show, R.id.content, "内容");
		App.click(show.findViewById(R.id.devliver));
		assertEquals("请至少添加3张图片", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // the copies go to the app's own files
		plus(show);
		popupItem(R.id.select_photo);
		Activity picker = App.next(show);
		// Six picks reach the limit; the seventh only brings a toast.
		pick(picker, 0, 1, 2, 3, 4, 5);
		ShadowToast.reset();
		pick(picker, 6);
		assertEquals("最多只能选择6张图片", ShadowToast.getTextOfLatestToast());
		assertNull("the seventh stays unpicked", cell(picker, 6).getColorFilter());
		App.click(picker.findViewById(R.id.sure));
		App.result(show, picker);
		assertEquals("six pictures fill the grid, no \"+\"", 6, tiles(show));
		assertTrue(new File(show.getFilesDir(), "IMG_01.jpg").exists());
		// Kept to check that removing a later tile leaves the first view in place.
		ImageView first = (ImageView) grid(show).getChildAt(0);

		longPress(show, 5); // a full grid frees a slot: the "+" comes back
		assertEquals(6, tiles(show));
		longPress(show, 5); // the "+" itself stays
		assertEquals(6, tiles(show));
		// Removing the picture at 1 leaves four pictures and the "+"; tile 0 is still the same
		// view object.
		longPress(show, 1);
		assertEquals(5, tiles(show));
		assertSame(first, grid(show).getChildAt(0));

		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)); // not back: the show stays
		assertFalse(show.isFinishing());
		assertEquals(5, tiles(show));
	}

	/** An empty camera shot or a picked file that is no picture is left out; the show still adds pictures. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesThatDoNotDecodeAreLeftOut() throws Exception {
		// IMG_01 and IMG_02 are spoiled; the native graphics mode makes decoding real, so they
		// fail to decode.
		Phone.corrupt(1);
		Phone.corrupt(2);
		Activity main = App.launch();
		App.click(main.findViewById(R.id.ll_search));
		popupItem(R.id.shot_photo);
		// The camera hands back RESULT_OK without writing a file.
		Phone.camera(main, false);
		// The capture request is still the next started activity, so nothing was started after it.
		assertEquals("no show opens after the camera", MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

		App.click(main.findViewById(R.id.ll_search));
		popupItem(R.id.select_photo);
		Activity picker = App.next(main);
		// Cell 0 is expected not to decode, so the show opens with only the "+".
		pick(picker, 0);
		App.click(picker.findViewById(R.id.sure));
		App.result(main, picker);
		Activity show = App.next(main);
		assertEquals("only the \"+\"", 1, tiles(show));
		plus(show);
		// The "+" still opens the popup when there are no pictures.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		popupItem(R.id.shot_photo);
		Phone.camera(show, false);
		assertEquals(1, tiles(show));
		plus(show);
		popupItem(R.id.select_photo);
		picker = App.next(show);
		// Of cells 1 and 2, one is expected to decode and the other not.
		pick(picker, 1, 2);
		App.click(picker.findViewById(R.id.sure));
		App.result(show, picker);
		assertEquals("the good one and the \"+\"", 2, tiles(show));
	}

	// ---- the user's hands

	private static void popupItem(int id) {
		// The latest popup window is the one the last click opened; the item is found in its
		// content view.
		View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
		App.click(item);
	}

	private static GridView grid(Activity show) {
		// Idles first so the grid reflects the last change before it is read.
		App.idle();
		return (GridView) show.findViewById(R.id.grv_content);
	}

	private static int tiles(Activity show) {
		// Tiles are the grid's children: the pictures plus the "+" when it shows.
		return grid(show).getChildCount();
	}

	private static void plus(Activity show) {
		GridView grid = grid(show);
		// Clicks the last tile, where the "+" sits.
		int last = grid.getChildCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		App.idle();
	}

	private static void longPress(Activity show, int position) {
		GridView grid = grid(show);
		// The long-click listener is called directly with the tile at that position.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
		App.idle();
	}

	private static ImageView cell(Activity picker, int position) {
		App.idle();
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		// The picture's ImageView inside the picker cell; a null colour filter on it is what the
		// tests read as unpicked.
		return (ImageView) grid.getChildAt(position).findViewById(R.id.id_item_image);
	}

	private static void pick(Activity picker, int... positions) {
		for (int p : positions) {
			// Cells are clicked in the given order, each after an idle.
			App.click(cell(picker, p));
		}
	}

	// ---- the host's part

	// ---- the server's side

	/** The user's show with that title, as get_my_list/ answers it with the app's session cookie. */
	private static JSONObject myShow(String title) throws Exception {
		// Page 1 with count 100, so the new show is on the one page read.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("page", "1"));
		form.add(new BasicNameValuePair("count", "100"));
		JSONArray data = new JSONObject(HttpHelper.jkhtpost(form, "http://www.shop.example/api/client/get_my_list/")).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			// Matched by exact title, which the random number keeps to this run's show; null when
			// no show has that title.
			if (data.getJSONObject(i).getString("infoTitle").equals(title)) {
				return data.getJSONObject(i);
			}
		}
		return null;
	}
}
