package com.jalvenex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.jalvenex.R;

/**
 * 从底部弹出的选性别菜单（布局 pop_set_sex）：选男或女回调 TopViewClicksex(1 或 2)，
 * 确定回调 sexbutton，取消回调 CancleViewClicksex 并关闭。点菜单外面也会关闭。
 */
public class SexDanPopWindowDialog implements View.OnClickListener {

	public interface PopWindowDialogClickListenerexitsex {
		/** 选了性别：1 男，2 女 */
		void TopViewClicksex(int picnumber);

		void MiddleViewClicksex();

		/** 取消 */
		void CancleViewClicksex();

		/** 确定 */
		void sexbutton();
	}

	private PopupWindow mPopupWindow;
	private PopWindowDialogClickListenerexitsex mListener;

	public SexDanPopWindowDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_set_sex, null);
		RadioGroup sexGroup = (RadioGroup) view.findViewById(R.id.sex_rg);
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.man_rb) {
					mListener.TopViewClicksex(1);
				} else if (checkedId == R.id.woman_rb) {
					mListener.TopViewClicksex(2);
				}
			}
		});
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

	public void setPopWindowDialogClickListener(PopWindowDialogClickListenerexitsex listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			mListener.sexbutton();
			break;
		case R.id.cancle:
			mListener.CancleViewClicksex();
			dismiss();
			break;
		}
	}
}
