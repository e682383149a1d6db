package com.jalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalvenex.activity.MainFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its manifest and shows the home tabs with the server's lists. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheBottomBarTabsAndTheServersHomeList() throws Exception {
		Activity main = App.launch();
		assertEquals(MainFragment.class, main.getClass());
		View root = main.getWindow().getDecorView();
		List<String> texts = App.texts(root);
		assertTrue(texts.toString(), texts.containsAll(List.of("首页", "频道", "我的", "最新", "精选", "海淘", "发现")));
		assertTrue(texts.toString(), texts.contains("amazon 海外购 Kindle Paperwhite 限时直降"));

		// started again while the lists are loaded (from another screen): the saved lists and the tabs show
		Activity again = App.start(new Intent(main, MainFragment.class));
		assertTrue(App.texts(again.getWindow().getDecorView()).contains("amazon 海外购 Kindle Paperwhite 限时直降"));
		App.click(again.findViewById(R.id.ll_mine));
		assertTrue(again.findViewById(R.id.login_bt).isShown());
	}
}
