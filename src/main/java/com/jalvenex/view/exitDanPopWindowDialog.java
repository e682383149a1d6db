package com.jalvenex.view;

import android.content.Context;
import android.view.View;

import com.jalvenex.R;

/**
 * 从底部弹出的退出登录确认（布局 pop_set_tuichu）：上面的提示行回调 TopViewClick2，
 * "退出登录"回调 MiddleViewClick2，取消回调 CancleViewClick2 并关闭。
 */
public class exitDanPopWindowDialog extends BottomPopWindow implements View.OnClickListener {

	public interface PopWindowDialogClickListenerexit {
		/** 提示行（不退出） */
		void TopViewClick2();

		/** 退出登录 */
		void MiddleViewClick2();

		/** 取消 */
		void CancleViewClick2();
	}

	private PopWindowDialogClickListenerexit mListener;

	public exitDanPopWindowDialog(Context context) {
		super(context, R.layout.pop_set_tuichu);
		view.findViewById(R.id.title).setOnClickListener(this);
		view.findViewById(R.id.sure).setOnClickListener(this);
		view.findViewById(R.id.cancle).setOnClickListener(this);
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
