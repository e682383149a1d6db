/*
 * Applies one typeface to a whole view tree by depth-first recursion over the children.
 */
package com.jalvenex.tool;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 字体工具
 */
public class fontsHpler {

	/**
	 * Sets tf on every TextView (buttons and edit boxes too) under root, at any depth.
	 */
	public static void changeFonts(ViewGroup root, Activity act, Typeface tf) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(tf);
			} else if (v instanceof ViewGroup) {
				// Recurses into nested groups; a TextView is handled above and is never searched
				// for children.
				changeFonts((ViewGroup) v, act, tf);
			}
		}
	}
}
