package com.jalvenex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the shop server, then the app from its manifest; prints what the first
 * screen shows and saves a screenshot to target/start.png. Run alone with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Activity main = App.launch();
		View root = main.getWindow().getDecorView();
		Thread.sleep(2000); // the pictures
		App.idle();
		System.out.println("First screen: " + main.getClass().getName());
		for (String text : App.texts(root)) {
			System.out.println("  " + text);
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/** Rows of the first shown list (the home tab's). */
	static int shownRows(View view) {
		if (view instanceof ListView && view.isShown()) {
			return ((ListView) view).getCount();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				int n = shownRows(group.getChildAt(i));
				if (n > 0) {
					return n;
				}
			}
		}
		return 0;
	}
}
