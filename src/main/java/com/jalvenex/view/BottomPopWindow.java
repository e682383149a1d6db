/*
 * Base for the bottom menus: the constructor inflates the layout into view and wraps it in a
 * PopupWindow, and subclasses wire their buttons on view, then show or dismiss the menu through
 * the two methods.
 */
package com.jalvenex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvenex.R;

/**
 * 三个底部弹出菜单共用的 PopupWindow：宽占满屏幕、高随内容，从底部滑入；点菜单外面会关闭。
 */
abstract class BottomPopWindow {

	private final PopupWindow mPopupWindow;

	/** 菜单的布局 layout 由 view 持有，子类在上面找按钮。 */
	protected final View view;

	protected BottomPopWindow(Context context, int layout) {
		view = LayoutInflater.from(context).inflate(layout, null);
		// The last argument makes the window focusable, so it takes key events such as back while
		// it is open.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景才能点外面关闭
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Sets the slide-in and slide-out animations used when the menu is shown and dismissed.
		mPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
