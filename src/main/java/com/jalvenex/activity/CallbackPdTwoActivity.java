/*
 * Second step of the password reset: sends a verification code to the number saved by the first
 * step, then submits a new password together with that code. getcode_bt starts a 60-second
 * countdown and queues the code request on a pool thread through RegestaTool. regest_btn runs
 * againpd, which checks the two password fields and posts mobile, password and code to the modify
 * endpoint. Results return to the UI thread as one of three message codes in mHandler; on success
 * it sets result code 1001 and finishes. TimeCount relabels the button each second and is
 * cancelled in onDestroy.
 */
package com.jalvenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.httpThreadPoolWrap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CallbackPdTwoActivity extends FragmentActivity implements View.OnClickListener {
	private Button regest_btn,back,getcode_bt;
	private EditText password,code,pdagain;
	private FrameLayout backfl;
	SharePreferenceUtil spf = new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
	private ProgersssDialog dialog; 
	String result_re ;
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdcbtwo);
		 // 60000 ms in total with a tick every 1000 ms, so the button counts down from about 60
		 // seconds; it is created before the listener that starts it.
		 time = new TimeCount(60000, 1000);
		initView();
		 getcode_bt =(Button) findViewById(R.id.getcode_bt);
		getcode_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a network present, the countdown starts, the code request is queued and the
				// "sent" toast appears at once, before any reply and whatever its outcome.
				if (NetworkProberUtil.isNetworkActivity(CallbackPdTwoActivity.this)) {
					time.start();
					postcode();
					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							CallbackPdTwoActivity.this,
							CallbackPdTwoActivity.this.getResources().getString(
									R.string.not_found_net), Toast.LENGTH_SHORT)
							.show();
				}
				
			}
		});
	}
		

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel(); // the countdown holds this screen's button
	}

	private void postcode() {
		// Enabled state stays on; repeat taps are blocked instead by TimeCount through
		// setClickable.
		getcode_bt.setEnabled(true);
		Runnable getcode = new Runnable() {

			@Override
			public void run() {
				// Uses the number the first step stored; the outcome of getcode is not checked
				// here.
				RegestaTool.getcode(spf.getPhoneNumber());
			}
		};
		httpThreadPoolWrap.getThreadPool().executeTask(getcode);
		
	}
	private void initView() {
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.back).setOnClickListener(this);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		findViewById(R.id.backfl).setOnClickListener(this);
		regest_btn = (Button) findViewById(R.id.regest_btn);
		findViewById(R.id.regest_btn).setOnClickListener(this);
		password=(EditText) findViewById(R.id.password);
		findViewById(R.id.password).setOnClickListener(this);
		code=(EditText) findViewById(R.id.code);
		findViewById(R.id.password).setOnClickListener(this);
		pdagain = (EditText) findViewById(R.id.pdagain);
		findViewById(R.id.pdagain).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backfl:
			CallbackPdTwoActivity.this.finish();
			break;
		case R.id.back:
			CallbackPdTwoActivity.this.finish();
			break;
		case R.id.regest_btn:
			if (NetworkProberUtil.isNetworkActivity(CallbackPdTwoActivity.this)) {
						// Both failure branches of mHandler dismiss this dialog, so it is created
						// before againpd queues the work.
						dialog=new ProgersssDialog(this);
						againpd();
			} else {
				Toast.makeText(this, getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
			    }
				
			break;
		default:
			break;
		}

	}

	private void againpd() {
		
		final Runnable re = new Runnable() {
			public void run() {
				
			 // Checked on the pool thread against trimmed text: "abc12" (5 characters) or two
			 // different entries send PasswordEoor and no request is made, while "abc123" typed
			 // twice goes on to the server.
			 if( password.getText().toString().trim().length()<6 || !password.getText().toString().trim().equals(pdagain.getText().toString().trim())){	
				mHandler.sendEmptyMessage(PasswordEoor);
		                }
				else
				{
					try {
						String url = "https://www.shop.example/api/client/find_password_modify/";
				        List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("mobile",spf.getPhoneNumber()));
						param.add(new BasicNameValuePair("password",password.getText().toString().trim()));
						param.add(new BasicNameValuePair("code",code.getText().toString().trim()));
						result_re = HttpHelper.jkhtpost(param, url);
				  JSONTokener jsonParser = new JSONTokener(result_re); 
				   JSONObject  person = (JSONObject)jsonParser.nextValue();
				   System.out.println("person::"+person);
				   // Status "1" counts as success; any other value sends regest_erro.
				   if(person.getString("status").equals("1"))
				   {
					   	mHandler.sendEmptyMessage(regest_sussec);
				   }else
				   {
					   mHandler.sendEmptyMessage(regest_erro); 
				   }		  
						} catch (Exception e) {
							// no answer, or one without status: the reset failed
							e.printStackTrace();
							mHandler.sendEmptyMessage(regest_erro);
						}
				}
			}
		};
		httpThreadPoolWrap.getThreadPool().executeTask(re);
	}
	/**
	 * Three distinct codes posted from the pool thread and matched in mHandler.
	 */
	private static final int PasswordEoor = 73; 
	private static final int regest_erro = 71;  
	private static final int regest_sussec = 72; 
	/**
	 * Created on the UI thread at field initialisation, so every branch below runs there.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case regest_sussec:
				Toast.makeText(getApplicationContext(), "重置成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CallbackPdTwoActivity.this, IndividualCenterFragment.class);
				// Hands result code 1001 back to the screen that started this one for a result,
				// then closes.
				setResult(1001,intent); 
				CallbackPdTwoActivity.this.finish();
				break;
			case PasswordEoor:
				Toast.makeText(getApplicationContext(), "密码小于6位或两次输入密码不一样", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case regest_erro:
				Toast.makeText(getApplicationContext(), "重置失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	 /**
	  * Inner, not static, so its callbacks can reach getcode_bt on the running screen.
	  */
	 class TimeCount extends CountDownTimer {     
         public TimeCount(long millisInFuture, long countDownInterval) {     
             super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔     
         }     
         @Override     
         public void onFinish() {//计时完毕时触发     
        	 getcode_bt.setText("获取");
        	 // Makes the button tappable again after onTick has kept it unclickable for the whole
        	 // countdown.
        	 getcode_bt.setClickable(true);

         }     
         @Override     
         public void onTick(long millisUntilFinished){//计时过程显示     
        	 getcode_bt.setClickable(false);
        	 // Integer division drops the remainder, so 45999 ms left shows "45秒".
        	 getcode_bt.setText(millisUntilFinished /1000 +"秒");      
         }      
            
     } 
}
