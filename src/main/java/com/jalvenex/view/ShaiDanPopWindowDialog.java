package com.jalvenex.view;

import android.content.Context;
import android.view.View;

import com.jalvenex.R;

/**
 * 从底部弹出的选图菜单：拍照 / 从相册选择 / 取消（布局 pop_set_shai_dan）。
 * 点哪一项就回调监听器，由调用方决定是否关闭；取消还会自己关闭。
 */
public class ShaiDanPopWindowDialog extends BottomPopWindow implements View.OnClickListener {

	public interface PopWindowDialogClickListener {
		/** 拍照 */
		void TopViewClick();

		/** 从相册选择 */
		void MiddleViewClick();

		/** 取消 */
		void CancleViewClick();
	}

	private PopWindowDialogClickListener mListener;

	public ShaiDanPopWindowDialog(Context context) {
		super(context, R.layout.pop_set_shai_dan);
		view.findViewById(R.id.shot_photo).setOnClickListener(this);
		view.findViewById(R.id.select_photo).setOnClickListener(this);
		view.findViewById(R.id.cancle).setOnClickListener(this);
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
