package com.jalvenex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvenex.R;

/**
 * 从底部弹出的选图菜单：拍照 / 从相册选择 / 取消（布局 pop_set_shai_dan）。
 * 点哪一项就回调监听器，由调用方决定是否关闭；取消还会自己关闭。点菜单外面也会关闭。
 */
public class ShaiDanPopWindowDialog implements View.OnClickListener {

	public interface PopWindowDialogClickListener {
		/** 拍照 */
		void TopViewClick();

		/** 从相册选择 */
		void MiddleViewClick();

		/** 取消 */
		void CancleViewClick();
	}

	private PopupWindow mPopupWindow;
	private PopWindowDialogClickListener mListener;

	public ShaiDanPopWindowDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_set_shai_dan, null);
		view.findViewById(R.id.shot_photo).setOnClickListener(this);
		view.findViewById(R.id.select_photo).setOnClickListener(this);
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

	public void setPopWindowDialogClickListener(PopWindowDialogClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shot_photo:
			mListener.TopViewClick();
			break;
		case R.id.select_photo:
			mListener.MiddleViewClick();
			break;
		case R.id.cancle:
			mListener.CancleViewClick();
			dismiss();
			break;
		}
	}
}
