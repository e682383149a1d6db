/*
 * Registration screen: collects username, mobile, password twice, email and a code, checks them
 * and posts them from a pool thread, then reports the outcome through mHandler on the main thread.
 * The get-code button starts a 60-second TimeCount that locks it and shows the seconds left, while
 * postcode asks RegestaTool for a code for the entered number. The register button queues regest
 * and then creates the progress dialog that the handler dismisses. A reply status of "1" closes
 * the activity.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.domain.LoginItem;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.tool.StringHelper;
import com.jalvenex.tool.httpThreadPoolWrap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegestActivity extends Activity implements View.OnClickListener{
	private static final int REGESTBT = 0x1f;
	private static final int regest_sussec = 0x20;
	private static final int CHECKDOWNIF = 0x1e;
	private static final int PasswordEoor = 0x21;
	private static final int phoneEoor = 0x22;
	private static final int regest_error = 0x23;
	
	private Button back;
	private FrameLayout backfl;
	private TextView regest;
	private EditText username;
	private EditText password;
	private EditText email;
	private EditText mobile;
	private EditText code;
	private EditText pdagain;
	private Button regest_btn;
	String status;
	String result_re;
	private TimeCount time;
	
	private Button getcode_bt;
	
	
	private ProgersssDialog dialog;
	
	LoginItem lit=new LoginItem();
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. Every
	 * case dismisses the progress dialog.
	 */
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Sent by regest when the phone number fails StringHelper.isPhone or the trimmed
			// username is empty.
			case REGESTBT:
				Toast.makeText(RegestActivity.this.getApplicationContext(),
						"请完善注册信息", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case regest_sussec:
				
				Toast.makeText(RegestActivity.this.getApplicationContext(),
						"注册成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
				break;
			// Sent when the trimmed password is shorter than 6 characters or differs from the
			// trimmed pdagain text.
			case PasswordEoor:
				
				Toast.makeText(RegestActivity.this.getApplicationContext(),
						"密码小于6位或两次输入密码不一样", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case regest_error:
				
				// The bundle's info is put there by regest for a refusal or by regestError, so
				// this case always finds it.
				String info=msg.getData().getString("info").toString();
				
				ToastResult(info);
				dialog.dismiss();
				break;
			

			}
			
		}
			
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regest);
		// 60000 ms in all, ticking every 1000 ms; onTick shows whole seconds left, so 45000 ms
		// remaining reads "45秒".
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		
		initView();
		// TimeCount's callbacks use this field; the timer is started only from this button's
		// click, so it is set before any tick.
		getcode_bt=(Button) findViewById(R.id.getcode_bt);
		getcode_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The countdown starts before the network check. A valid number therefore locks
				// the button even when no request is sent; "发送成功" shows only when one is.
				if(StringHelper.isPhone(mobile.getText().toString().trim())){
					time.start();
	
			if (NetworkProberUtil.isNetworkActivity(RegestActivity.this)) {
					
				postcode();
			Toast.makeText(RegestActivity.this.getApplicationContext(),
					"发送成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							RegestActivity.this,
							getResources().getString(
									R.string.not_found_net), Toast.LENGTH_SHORT).show();
				}
				}else{
					Toast.makeText(RegestActivity.this.getApplicationContext(),
							"请检查您的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backfl:
			finish();
			break;
		case R.id.back:
			finish();
			break;
		// regest only queues the task, and the handler's messages run on this main thread after
		// this click returns, so the dialog exists before any case dismisses it.
		case R.id.regest_btn:
			
			if (NetworkProberUtil.isNetworkActivity(RegestActivity.this)) {
				regest();
				dialog = new ProgersssDialog(RegestActivity.this);
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.not_found_net), Toast.LENGTH_SHORT).show();
			}

			break;


		default:
			break;
		}

	}
	
	private void initView(){
		username=(EditText) this.findViewById(R.id.username);
		password=(EditText) this.findViewById(R.id.password);
		mobile=(EditText) this.findViewById(R.id.mobile);
		email=(EditText) this.findViewById(R.id.email);
		code=(EditText) this.findViewById(R.id.code);
		pdagain=(EditText) this.findViewById(R.id.pdagain);
		
		back = (Button) this.findViewById(R.id.back);
		back = (Button) this.findViewById(R.id.back);
		backfl = (FrameLayout) this.findViewById(R.id.backfl);
		findViewById(R.id.backfl).setOnClickListener(this);
		findViewById(R.id.regest_btn).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		
	}
	/**
	 * Each tick makes the get-code button unclickable and shows the seconds left; finishing
	 * restores the label and lets it be clicked again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcode_bt.setText("获取");
			getcode_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getcode_bt.setClickable(false);
			getcode_bt.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	/**
	 * Runs the code request on the shared thread pool; the mobile text is read on that thread
	 * without trimming, unlike the check in the click handler.
	 */
	private void postcode(){
		getcode_bt.setEnabled(true);
		Runnable t = new Runnable() {
			
			@Override
			public void run() {
				RegestaTool.getcode(mobile.getText().toString());
				
			}
		};
		httpThreadPoolWrap.getThreadPool().executeTask(t);
	
	}
	/**
	 * Checks and submits on a pool thread, in order: phone format, non-empty username, then
	 * password length and match with pdagain; the first failure sends its message code and nothing
	 * is posted. Only when all pass are the five trimmed fields sent.
	 */
	private void regest() {

		Runnable re = new Runnable() {

			@Override
			public void run() {
				if(!StringHelper.isPhone(mobile.getText().toString())){
					mHandler.sendEmptyMessage(REGESTBT);
				}else if(username.getText().toString().trim().length()==0){
					
					mHandler.sendEmptyMessage(REGESTBT);
				}else if(password.getText().toString().trim().length()<6||
						!password.getText().toString().trim().equals(pdagain.getText().toString().trim())){
					mHandler.sendEmptyMessage(PasswordEoor);
				}else{
				
		
				String url = "https://www.shop.example/api/client/register/";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("username",username.getText().toString().trim()));
				param.add(new BasicNameValuePair("mobile",mobile.getText().toString().trim()));	
				param.add(new BasicNameValuePair("password",password.getText().toString().trim()));	
				param.add(new BasicNameValuePair("email",email.getText().toString().trim()));
				param.add(new BasicNameValuePair("code",code.getText().toString().trim()));		
				try {
					
					result_re = HttpHelper.jkhtpost(param,url);
					// A failed request answers null: the user is told, as for a refusal.
					if (result_re == null) {
						regestError(getResources().getString(R.string.not_found_net));
						return;
					}
					   JSONTokener jsonParser = new JSONTokener(result_re);
					   JSONObject person= (JSONObject)jsonParser.nextValue() ;			   
					   String status= person.getString("status");
					   String info= person.getString("info");
					   Bundle bundle = new Bundle();
					   Message msg=new Message();
					
					// Status "1" is success: lit keeps the status and the handler shows a fixed
					// toast and finishes; any other status passes the server's info text to be
					// shown.
					if(status.equals("1")||status=="1"){
						lit.setStatus(status)	;					
						msg.what=regest_sussec;
						bundle.putString("info", info);
						msg.setData(bundle);
					mHandler.sendMessage(msg);
					}else{
						msg.what=regest_error;
						bundle.putString("info", info);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					    
					    
					}
					catch (JSONException e)
					{
					   e.printStackTrace();  
					   // an answer without status or info: the user is told, as for a refusal
					   regestError("注册失败");
					}
					
							
			}
			}
		};
		httpThreadPoolWrap.getThreadPool().executeTask(re);

	}
	/** Hands the handler a failure with the text to show, as regest() does for a refusal. */
	private void regestError(String info) {
		Message msg = new Message();
		msg.what = regest_error;
		Bundle bundle = new Bundle();
		bundle.putString("info", info);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel(); // the countdown holds this screen's button
	}

	/**
	 * Short toast with the given text, used for refusal and failure messages.
	 */
	private void ToastResult(String result){
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}
	
}
