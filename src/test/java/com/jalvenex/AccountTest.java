package com.jalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvenex.activity.BangdingActivity;
import com.jalvenex.activity.CallbackPdTwoActivity;
import com.jalvenex.activity.MyInformationActivity;
import com.jalvenex.activity.PdRetrieveActivity;
import com.jalvenex.pic.ShowImageActivityOnly;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the mine tab (register, log in, passwords, sign-in, avatar, profile, clear cache), against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String PASS = "pass1234";
	private static final Random RND = new Random();

	@Test
	public void registerWithTheSmsCodeLogInAndLogOut() throws Exception {
		Activity main = App.launch();
		String name = registerAndLogIn(main);
		assertEquals(name, App.text(main, R.id.username_tv));
		assertEquals("金币:0", App.text(main, R.id.coin_tv));
		assertEquals("积分:0", App.text(main, R.id.score_tv));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.login_bt).getVisibility());

		logOut(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_bt).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.username_tv).getVisibility());
	}

	@Test
	public void thirdPartySignInBindsAndLogsIn() throws Exception {
		Activity main = App.launch();
		Activity login = openLogin(main);
		App.click(login.findViewById(R.id.qq_iv));
		Activity bind = App.next(login);
		assertEquals(BangdingActivity.class, bind.getClass());
		String nick = App.text(bind, R.id.username);
		assertTrue(nick, nick.startsWith("qq"));
		App.type(bind, R.id.email, "b" + mobile() + "@mail.example");
		App.type(bind, R.id.password, PASS);
		App.click(bind.findViewById(R.id.regest_btn));
		App.waitFor("the bind", bind::isFinishing);
		back(login, bind);
		assertTrue(login.isFinishing());
		back(main, login);
		assertEquals(nick, App.text(main, R.id.username_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.exit_bt).getVisibility());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		Activity main = App.launch();
		Activity login = openLogin(main);
		String[] user = register(login);
		App.click(login.findViewById(R.id.forgetpd_bt));
		Activity one = App.next(login);
		App.type(one, R.id.et_phonenumber, user[1]);
		App.click(one.findViewById(R.id.pdcb_bt));
		App.waitFor("the account check", one::isFinishing);
		Activity two = App.next(one);
		assertEquals(CallbackPdTwoActivity.class, two.getClass());
		String old = ShopServer.smsCode(user[1]);
		App.click(two.findViewById(R.id.getcode_bt));
		App.waitFor("a new code", () -> !old.equals(sms(user[1])));
		App.type(two, R.id.code, sms(user[1]));
		App.type(two, R.id.password, "fresh999");
		App.type(two, R.id.pdagain, "fresh999");
		App.click(two.findViewById(R.id.regest_btn));
		App.waitFor("the reset", two::isFinishing);
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

		App.type(login, R.id.password, PASS); // the old one no longer works
		App.type(login, R.id.username, user[0]);
		App.click(login.findViewById(R.id.login_btn));
		App.waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(main, login, user[0], "fresh999");
		assertEquals(user[0], App.text(main, R.id.username_tv));
	}

	@Test
	public void changePasswordWhenLoggedIn() throws Exception {
		Activity main = App.launch();
		String name = registerAndLogIn(main);
		App.click(main.findViewById(R.id.us_password_bt));
		Activity change = App.next(main);
		assertEquals(PdRetrieveActivity.class, change.getClass());
		App.type(change, R.id.oldpd_et, PASS);
		App.type(change, R.id.newpd_et, "other777");
		App.type(change, R.id.newpdagain_et, "other777");
		App.click(change.findViewById(R.id.submit_bt));
		App.waitFor("the change", change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		Activity again = App.launch();
		App.login(again, name, "other777");
		assertEquals(name, App.text(again, R.id.username_tv));
	}

	@Test
	public void dailySignInAddsCoinsAndScoreOnce() throws Exception {
		Activity main = App.launch();
		String name = registerAndLogIn(main);
		TextView sign = (TextView) main.findViewById(R.id.sigin_bt);
		assertEquals("签到", sign.getText().toString());
		App.click(sign);
		App.waitFor("the sign-in", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("金币:5", App.text(main, R.id.coin_tv));
		assertEquals("积分:10", App.text(main, R.id.score_tv));
		assertEquals("已签到", sign.getText().toString());

		App.click(sign);
		App.waitFor("the second answer", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("金币:5", App.text(main, R.id.coin_tv));
		assertEquals("已签到", sign.getText().toString());
		Activity again = App.launch(); // the server kept them
		App.login(again, name, PASS);
		assertEquals("金币:5", App.text(again, R.id.coin_tv));
		assertEquals("积分:10", App.text(again, R.id.score_tv));
		logOut(again);
		App.login(again, "xiaomei", "mei12345"); // each account on the phone has its own day
		assertEquals("签到", App.text(again, R.id.sigin_bt));
		logOut(again);
		App.login(again, name, PASS);
		assertEquals("已签到", App.text(again, R.id.sigin_bt));
	}

	@Test
	public void avatarFromTheGalleryAndTheCameraIsUploadedAndKept() throws Exception {
		Phone.gallery(2);
		Activity main = App.launchWithoutTheAppFolder();
		String name = registerAndLogIn(main);
		SharePreferenceUtil spf = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "mySP");
		String seeded = spf.getHeadImage();
		assertTrue(seeded, seeded.contains("/uploads/face")); // the user's own address from the start

		App.click(main.findViewById(R.id.loginhand));
		pickFromGallery(main, 1);
		App.waitFor("the gallery upload", () -> !spf.getHeadImage().equals(seeded));
		String fromGallery = spf.getHeadImage();

		App.click(main.findViewById(R.id.loginhand));
		popupItem(R.id.shot_photo);
		Phone.camera(main);
		App.waitFor("the camera upload", () -> !spf.getHeadImage().equals(fromGallery));
		String fromCamera = spf.getHeadImage();
		assertNotEquals(seeded, fromCamera);
		assertEquals("the second upload sends the shot alone", 1, Configuration.listStr.size());

		App.login(App.launch(), name, PASS); // the server's answer carries the new face
		assertEquals(fromCamera, spf.getHeadImage());
	}

	@Test
	public void profileSetsBirthdayGenderAndPicture() throws Exception {
		Phone.gallery(2);
		Activity main = App.launchWithoutTheAppFolder();
		String name = registerAndLogIn(main);
		SharePreferenceUtil spf = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "mySP");
		String face = spf.getHeadImage();
		App.click(main.findViewById(R.id.us_person_info_bt));
		Activity info = App.next(main);
		assertEquals(MyInformationActivity.class, info.getClass());
		assertEquals("未设置", App.text(info, R.id.bdaytime_tv));
		App.click(info.findViewById(R.id.devliver_tv));
		assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());

		App.click(info.findViewById(R.id.bdaytime_tv));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1995, 2, 8);
		App.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("1995-3-8", App.text(info, R.id.bdaytime_tv));
		App.click(info.findViewById(R.id.devliver_tv));
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		App.click(info.findViewById(R.id.relayoutsex));
		popupItem(R.id.woman_rb);
		popupItem(R.id.sure);
		assertEquals("女", App.text(info, R.id.xingbie_tv));
		App.click(info.findViewById(R.id.identity2));
		pickFromGallery(info, 0);

		App.click(info.findViewById(R.id.devliver_tv));
		App.waitFor("the upload", info::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertNotEquals("a new address, so the new picture loads", face, spf.getHeadImage());
		assertFalse("the server serves the upload there", Arrays.equals(
				Files.readAllBytes(Paths.get("stubs/server/img/face.png")), new URL(spf.getHeadImage()).openStream().readAllBytes()));
		assertEquals("女", spf.getGender());
		assertEquals("1995-3-8", spf.getBirthday());

		App.login(App.launch(), name, PASS); // what the server kept
		assertEquals("女", spf.getGender());
		assertEquals("1995-03-08", spf.getBirthday());
	}

	/** An empty camera shot or a picked file that is no picture leaves the avatar and the profile screen as they were. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesThatDoNotDecodeChangeNothing() throws Exception {
		Phone.gallery(1);
		Phone.corrupt(1);
		Activity main = App.launch();
		registerAndLogIn(main);
		String face = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "mySP").getHeadImage();
		App.click(main.findViewById(R.id.loginhand));
		popupItem(R.id.shot_photo);
		Phone.camera(main, false);
		App.click(main.findViewById(R.id.loginhand));
		pickFromGallery(main, 0);

		App.click(main.findViewById(R.id.us_person_info_bt));
		Activity info = App.next(main);
		App.click(info.findViewById(R.id.identity2));
		popupItem(R.id.shot_photo);
		Phone.camera(info, false);
		App.click(info.findViewById(R.id.identity2));
		pickFromGallery(info, 0);
		assertFalse(info.isFinishing());
		assertEquals(face, new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "mySP").getHeadImage());
	}

	@Test
	public void clearCacheEmptiesTheImageCachesAndTheSavedHomeLists() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = App.launch();
		App.login(main, "jalvenex", "shop1234");
		File home = new File(Environment.getExternalStorageDirectory(), "jalvenex/home");
		ImageLoader images = ImageLoader.getInstance();
		App.waitFor("the caches", () -> home.list().length > 0 && !images.getMemoryCache().keys().isEmpty()
				&& images.getDiskCache().getDirectory().list().length > 0);
		App.click(main.findViewById(R.id.us_clear_bt));
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, home.list().length);
		assertTrue(images.getMemoryCache().keys().isEmpty());
		assertEquals(0, images.getDiskCache().getDirectory().list().length);
	}

	@Test
	public void refusalsShowTheirMessageAndStopTheSpinner() throws Exception {
		Activity main = App.launch();
		Activity login = openLogin(main);
		App.type(login, R.id.username, "jalvenex");
		App.type(login, R.id.password, "wrong-one");
		App.click(login.findViewById(R.id.login_btn));
		App.waitFor("the login refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		App.click(login.findViewById(R.id.register_button));
		Activity reg = App.next(login);
		String mobile = mobile();
		fillRegister(reg, "", mobile, PASS);
		App.click(reg.findViewById(R.id.regest_btn));
		refused("请完善注册信息");
		fillRegister(reg, "u" + mobile, mobile, "12345");
		App.click(reg.findViewById(R.id.regest_btn));
		refused("密码小于6位或两次输入密码不一样");
		fillRegister(reg, "u" + mobile, mobile, PASS);
		App.click(reg.findViewById(R.id.getcode_bt));
		App.type(reg, R.id.code, ShopServer.smsCode(mobile) + "9");
		App.click(reg.findViewById(R.id.regest_btn));
		refused("验证码错误");
		ShopServer.stop(); // the server can't be reached
		App.click(reg.findViewById(R.id.regest_btn));
		refused(reg.getString(R.string.not_found_net));
		ShopServer.start();
		assertFalse(reg.isFinishing());

		App.click(login.findViewById(R.id.forgetpd_bt));
		Activity one = App.next(login);
		App.type(one, R.id.et_phonenumber, mobile); // never registered
		App.click(one.findViewById(R.id.pdcb_bt));
		refused("邮箱地址错误或帐号不存在");
		App.type(one, R.id.et_phonenumber, "13800138000");
		App.click(one.findViewById(R.id.pdcb_bt));
		App.waitFor("the account check", one::isFinishing);
		Activity two = App.next(one);
		App.type(two, R.id.password, "abc");
		App.type(two, R.id.pdagain, "abc");
		App.click(two.findViewById(R.id.regest_btn));
		refused("密码小于6位或两次输入密码不一样");
		App.type(two, R.id.code, "x");
		App.type(two, R.id.password, "never-set");
		App.type(two, R.id.pdagain, "never-set");
		App.click(two.findViewById(R.id.regest_btn));
		refused("重置失败");
	}

	// ---- the user's hands

	private static Activity openLogin(Activity main) throws Exception {
		App.click(main.findViewById(R.id.ll_mine));
		App.click(main.findViewById(R.id.login_bt));
		return App.next(main);
	}

	/** Registers a fresh account from the login screen; answers {name, mobile}. */
	private static String[] register(Activity login) throws Exception {
		App.click(login.findViewById(R.id.register_button));
		Activity reg = App.next(login);
		String mobile = mobile();
		fillRegister(reg, "u" + mobile, mobile, PASS);
		App.click(reg.findViewById(R.id.getcode_bt));
		App.type(reg, R.id.code, ShopServer.smsCode(mobile));
		App.click(reg.findViewById(R.id.regest_btn));
		App.waitFor("the registration", reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		return new String[] {"u" + mobile, mobile};
	}

	/** Registers a fresh account from the mine tab and logs in with it; answers its name. */
	private static String registerAndLogIn(Activity main) throws Exception {
		Activity login = openLogin(main);
		String name = register(login)[0];
		logIn(main, login, name, PASS);
		return name;
	}

	private static void fillRegister(Activity reg, String name, String mobile, String password) {
		App.type(reg, R.id.username, name);
		App.type(reg, R.id.mobile, mobile);
		App.type(reg, R.id.password, password);
		App.type(reg, R.id.pdagain, password);
	}

	private static void logIn(Activity main, Activity login, String name, String password) {
		App.type(login, R.id.username, name);
		App.type(login, R.id.password, password);
		App.click(login.findViewById(R.id.login_btn));
		App.waitFor("the login", login::isFinishing);
		back(main, login);
	}

	private static void logOut(Activity main) {
		App.click(main.findViewById(R.id.exit_bt));
		popupItem(R.id.sure);
	}

	/** The toast says why, and no progress spinner is left turning. */
	private static void refused(String message) {
		App.waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertFalse("the spinner stays after: " + message, spinner != null && spinner.isShowing());
		ShadowToast.reset();
	}

	private static void popupItem(int id) {
		App.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
	}

	/** From the open picture popup: the single picker, the picture at that position, and its answer back to parent. */
	private static void pickFromGallery(Activity parent, int position) throws Exception {
		popupItem(R.id.select_photo);
		Activity picker = App.next(parent);
		assertEquals(ShowImageActivityOnly.class, picker.getClass());
		pick(picker, position);
		App.click(picker.findViewById(R.id.sure));
		back(parent, picker);
	}

	private static void pick(Activity picker, int position) {
		App.idle();
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		App.click(grid.getChildAt(position).findViewById(R.id.id_item_image));
	}

	/** Hands child's result to parent for the request that started child, as the system does. */
	private static void back(Activity parent, Activity child) {
		App.idle();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		App.idle();
	}

	private static String sms(String mobile) {
		try {
			return ShopServer.smsCode(mobile);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static String mobile() {
		return "137" + (10000000 + RND.nextInt(90000000));
	}
}
