/*
 * Lets a logged-in user change their password. onClick checks the three fields in order: the old
 * password must not be empty, and the new one must have at least 6 characters and match the
 * repeat. If the network is up, it creates the progress dialog and calls pdupdate. pdupdate reads
 * the fields on the UI thread and sends them from a pool thread. The reply comes back to mHandler
 * as an update_result message, and mHandler dismisses the dialog and either keeps the screen or
 * closes it.
 */
package com.jalvenex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.json.JsonTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.tool.httpThreadPoolWrap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码 (logged in): old password, new password and the new one again, sent through
 * JsonTool.pdUpdate (change_password/ with the session cookie).
 */
public class PdRetrieveActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The what code that connects the worker's reply to the case in mHandler.
	 */
	private static final int update_result = 0x40;
	private EditText oldpd_et;
	private EditText newpd_et;
	private EditText newpdagain_et;
	private Button submit_bt;
	private Button back;
	private FrameLayout backfl;
	private ProgersssDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdretrieve);
		initView();
	}

	private void initView() {
		oldpd_et = (EditText) findViewById(R.id.oldpd_et);
		newpd_et = (EditText) findViewById(R.id.newpd_et);
		newpdagain_et = (EditText) findViewById(R.id.newpdagain_et);
		submit_bt = (Button) findViewById(R.id.submit_bt);
		back = (Button) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		submit_bt.setOnClickListener(this);
		back.setOnClickListener(this);
		backfl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.backfl:
			finish();
			break;
		case R.id.submit_bt:
			// The fields are trimmed, so a password of spaces counts as empty. For example,
			// "12345" fails with 5 characters, and "123456" fails against a repeat of "123457".
			String newpd = newpd_et.getText().toString().trim();
			if (oldpd_et.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
			} else if (newpd.length() < 6
					|| !newpd.equals(newpdagain_et.getText().toString().trim())) {
				Toast.makeText(this, "密码小于6位或两次输入密码不一样", Toast.LENGTH_SHORT).show();
			} else if (NetworkProberUtil.isNetworkActivity(this)) {
				// The dialog must exist before pdupdate starts, because mHandler dismisses it when
				// the reply arrives.
				dialog = new ProgersssDialog(this);
				pdupdate();
			} else {
				Toast.makeText(this, getResources().getString(R.string.not_found_net),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * pdUpdate answers only the server's info (null when there is no readable answer); it is
	 * handed to mHandler as msg.obj.
	 */
	private void pdupdate() {
		// The EditTexts are read here on the UI thread. The final list is then all the Runnable
		// needs from the views.
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("oldpassword", oldpd_et.getText().toString().trim()));
		param.add(new BasicNameValuePair("newpassword", newpd_et.getText().toString().trim()));
		param.add(new BasicNameValuePair("repassword", newpdagain_et.getText().toString().trim()));
		Runnable re = new Runnable() {
			@Override
			public void run() {
				String info = JsonTool.pdUpdate(param);
				// mHandler was made with the no-argument constructor on the main thread, so this
				// message lands back on the UI thread, where Toast and finish() may run.
				mHandler.obtainMessage(update_result, info).sendToTarget();
			}
		};
		httpThreadPoolWrap.getThreadPool().executeTask(re);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case update_result:
				dialog.dismiss();
				// Without an answer the screen stays so the user can try again; with one, the
				// server's info says what happened and the screen closes.
				if (msg.obj == null) {
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
