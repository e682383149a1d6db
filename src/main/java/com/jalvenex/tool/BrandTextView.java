/*
 * TextView that sets its typeface from the app's font asset when it is created; all three
 * constructors run init, so views made in code and views inflated from layouts both get the font.
 */
package com.jalvenex.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's own font (assets/fonts/font_f.ttf), as the other screens set it through
 * fontsHpler; used for title bars.
 */
public class BrandTextView extends TextView {

	public BrandTextView(Context context) {
		super(context);
		init(context);
	}

	public BrandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BrandTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The typeface is created anew from the assets for each view, not shared between views.
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/font_f.ttf"));
	}
}
