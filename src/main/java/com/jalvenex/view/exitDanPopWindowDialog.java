package com.jalvenex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvenex.R;

/**
 * 从底部弹出的退出登录确认（布局 pop_set_tuichu）：上面的提示行回调 TopViewClick2，
 * "退出登录"回调 MiddleViewClick2，取消回调 CancleViewClick2 并关闭。点菜单外面也会关闭。
 */
public class exitDanPopWindowDialog implements View.OnClickListener {

	public interface PopWindowDialogClickListenerexit {
		/** 提示行（不退出） */
		void TopViewClick2();

		/** 退出登录 */
		void MiddleViewClick2();

		/** 取消 */
		void CancleViewClick2();
	}

	private PopupWindow mPopupWindow;
	private PopWindowDialogClickListenerexit mListener;

	public exitDanPopWindowDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_set_tuichu, null);
		view.findViewById(R.id.title).setOnClickListener(this);
		view.findViewById(R.id.sure).setOnClickListener(this);
		view.findViewById(R.id.cancle).setOnClickListener(this);
		// 宽占满屏幕、高随内容；有背景才能点外面关闭
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public void setPopWindowDialogClickListener(PopWindowDialogClickListenerexit listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			mListener.TopViewClick2();
			break;
		case R.id.sure:
			mListener.MiddleViewClick2();
			break;
		case R.id.cancle:
			mListener.CancleViewClick2();
			dismiss();
			break;
		}
	}
}
