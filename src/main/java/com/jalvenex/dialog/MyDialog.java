/*
 * Shows a two-button confirmation dialog built from the dialog_order layout with a title from the
 * caller. Taps on its cancel and confirm buttons go to the listener passed at construction.
 */
package com.jalvenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvenex.R;

public class MyDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private String title;
	private TextView tv_title;
	private Button btn_no,btn_yes;
	private MyDialogListener myDialogListener;
	public interface MyDialogListener {
		public void cancleclick();
		public void sureclick();
	}
	/**
	 * The title is only applied in onCreate, so it is fixed when the dialog is first shown. The
	 * listener must be non-null, because onClick calls it without a check.
	 */
	public MyDialog(Context context,MyDialogListener myDialogListener,String title) {
		super(context);
		this.context=context;
		this.myDialogListener=myDialogListener;
		this.title=title;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order);
		tv_title=(TextView) findViewById(R.id.title);
		btn_no=(Button) findViewById(R.id.cancle);
		btn_yes=(Button) findViewById(R.id.sure);
		tv_title.setText(title);
		btn_no.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id. Neither branch dismisses the dialog, so the listener
		// must do that if it is wanted.
		switch (v.getId()) {
		case R.id.cancle:
			myDialogListener.cancleclick();
			break;
		case R.id.sure:
			myDialogListener.sureclick();
			break;
		default:
			break;
		}
	}
	
	
}
