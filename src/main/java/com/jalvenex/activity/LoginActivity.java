/*
 * Signs a user in with a user name and password, or through a third-party platform. Password login
 * checks for input and a network, shows a ProgersssDialog, and runs login on the shared thread
 * pool. The worker parses the response, writes the account into spf, and sends login_sussec or
 * login_error to mHandler, which dismisses the dialog on the main thread. Third-party sign-in
 * hands the profile to BangdingActivity and waits for result 1001 under BANGDING_REQUEST. Both
 * successful paths end with setResult(1001) and finish.
 */
package com.jalvenex.activity;

import android.content.Intent;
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
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.json.JsonTool;
import com.jalvenex.signin.ThirdPartySignIn;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.CookieUtil;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.StringHelper;
import com.jalvenex.tool.httpThreadPoolWrap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登录: user name and password to Configuration.login, or a third-party sign-in that goes on to
 * BangdingActivity. A successful login stores the account in the "mySP" preferences as
 * BangdingActivity does and finishes with result 1001, which IndividualCenterFragment refreshes
 * on.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * These are the handler message codes. login_error is the default, so any path that does not
	 * reach success ends in the error branch.
	 */
	private static final int login_sussec = 0x30;
	private static final int login_error = 0x31;
	/** BangdingActivity answers 1001 once the third-party account is bound and logged in. */
	private static final int BANGDING_REQUEST = 1001;

	private EditText username;
	private EditText password;
	private Button login_btn;
	private Button back;
	private FrameLayout backfl;
	private ProgersssDialog dialog;
	/**
	 * The raw response text, written by the worker thread.
	 */
	String result_login;
	/**
	 * Built on JalvenexApplication.mContext rather than on this activity.
	 */
	SharePreferenceUtil spf = new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
	/**
	 * Used by formatDateTime to turn the birthday into a year-month-day string.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login_btn = (Button) findViewById(R.id.login_btn);
		back = (Button) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		login_btn.setOnClickListener(this);
		back.setOnClickListener(this);
		backfl.setOnClickListener(this);
		findViewById(R.id.register_button).setOnClickListener(this);
		findViewById(R.id.forgetpd_bt).setOnClickListener(this);
		findViewById(R.id.qq_iv).setOnClickListener(this);
		findViewById(R.id.weibo_iv).setOnClickListener(this);
		findViewById(R.id.weixin_iv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the register and forgot-password branches; the other branches
		// ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
		case R.id.backfl:
			finish();
			break;
		case R.id.login_btn:
			if (username.getText().toString().trim().length() == 0
					|| password.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			} else if (NetworkProberUtil.isNetworkActivity(this)) {
				// Created before login so that mHandler can dismiss it on either outcome.
				dialog = new ProgersssDialog(LoginActivity.this);
				login();
			} else {
				Toast.makeText(this, getResources().getString(R.string.not_found_net),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_button:
			intent.setClass(this, RegestActivity.class);
			startActivity(intent);
			break;
		case R.id.forgetpd_bt:
			intent.setClass(this, CallbackPdActivity.class);
			startActivity(intent);
			break;
		case R.id.qq_iv:
			ThirdPartySignIn.signIn(this, ThirdPartySignIn.QQ, signInCallback);
			break;
		case R.id.weibo_iv:
			ThirdPartySignIn.signIn(this, ThirdPartySignIn.WEIBO, signInCallback);
			break;
		case R.id.weixin_iv:
			ThirdPartySignIn.signIn(this, ThirdPartySignIn.WEIXIN, signInCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * The third-party profile goes to BangdingActivity as extras under the keys it reads, with
	 * "type" the platform and "loginflag" passed on from the mine tab.
	 */
	ThirdPartySignIn.Callback signInCallback = new ThirdPartySignIn.Callback() {
		@Override
		public void onComplete(String platform, Map<String, String> profile) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, BangdingActivity.class);
			intent.putExtra("type", platform);
			for (Map.Entry<String, String> e : profile.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
			// Defaults to -1 when this activity was started without "loginflag".
			intent.putExtra("loginflag", getIntent().getIntExtra("loginflag", -1));
			startActivityForResult(intent, BANGDING_REQUEST);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 第三方绑定登录成功,登录页也关闭
		if (requestCode == BANGDING_REQUEST && resultCode == 1001) {
			// The data from BangdingActivity is passed back unchanged to this activity's caller.
			setResult(1001, data);
			finish();
		}
	}

	/**
	 * Posts username and password through jkhtLogin, which keeps the session cookie. On status
	 * "1" the account is stored as BangdingActivity stores it; any other status posts the
	 * server's info.
	 */
	private void login() {
		Runnable re = new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("username", username.getText().toString().trim()));
				param.add(new BasicNameValuePair("password", password.getText().toString().trim()));
				result_login = HttpHelper.jkhtLogin(param, Configuration.login);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// Preset to failure with a generic message, so a null response or a JSONException
				// still produces a login_error message.
				msg.what = login_error;
				bundle.putString("info", "登录失败");
				try {
					if (result_login != null) {
						JSONTokener jsonParser = new JSONTokener(result_login);
						JSONObject person = (JSONObject) jsonParser.nextValue();
						// getString throws JSONException when "status" is missing, which also ends
						// in the generic failure.
						String status = person.getString("status");
						if (status.equals("1")) {
							JSONObject logindata = person.getJSONObject("data");
							spf.setId(logindata.getString("userId"));
							spf.setHeadImage(logindata.getString("faceImage_url"));
							// coin and score
							JsonTool.loginjson(result_login);
							spf.setName(logindata.getString("username"));
							spf.setPhoneNumber(logindata.getString("mobile"));
							spf.setGender(logindata.getString("gender"));
							String birthday = logindata.getString("birthday");
							// birthday comes as a unix timestamp
							if (birthday.length() > 5) {
								long birthdaylong = StringHelper.unixTimestampToJAVA(Long
										.parseLong(birthday));
								// formatDateTime yields an empty string if the converted value is
								// 0.
								spf.setBirthday(formatDateTime(birthdaylong));
							} else {
								// no birthday: none left over from an earlier account
								spf.setBirthday("");
							}
							// Set only after every field above was read; a missing field throws
							// first and leaves the failure code.
							msg.what = login_sussec;
						} else {
							bundle.putString("info", person.getString("info"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		};
		httpThreadPoolWrap.getThreadPool().executeTask(re);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty string instead of the epoch date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case login_sussec:
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
				// The cookie kept by jkhtLogin is copied into the same preferences as the account.
				spf.setCookie(CookieUtil.getPreference("cookie"));
				// Result 1001 is what callers watch for; an empty Intent is enough.
				setResult(1001, new Intent());
				finish();
				break;
			case login_error:
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), msg.getData().getString("info"),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
