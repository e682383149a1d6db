package com.jalvenex.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.jalvenex.R;

/**
 * 从底部弹出的选性别菜单（布局 pop_set_sex）：选男或女回调 TopViewClicksex(1 或 2)，
 * 确定回调 sexbutton，取消回调 CancleViewClicksex 并关闭。
 */
public class SexDanPopWindowDialog extends BottomPopWindow implements View.OnClickListener {

	public interface PopWindowDialogClickListenerexitsex {
		/** 选了性别：1 男，2 女 */
		void TopViewClicksex(int sex);

		void MiddleViewClicksex();

		/** 取消 */
		void CancleViewClicksex();

		/** 确定 */
		void sexbutton();
	}

	private PopWindowDialogClickListenerexitsex mListener;

	public SexDanPopWindowDialog(Context context) {
		super(context, R.layout.pop_set_sex);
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
