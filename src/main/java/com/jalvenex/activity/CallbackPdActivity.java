/*
 * First step of a password reset: checks the entered phone number and asks the server whether that
 * account exists. A click on pdcb_bt validates the two fields on the UI thread. callbackone then
 * posts the account to the find-password endpoint on a pool thread and reports back through
 * mHandler with one of two message codes. On success the number is stored in the shared
 * preferences, where the second step reads it, and CallbackPdTwoActivity is started before this
 * screen finishes. On failure a toast is shown and the progress dialog is dismissed.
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
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.StringHelper;
import com.jalvenex.tool.httpThreadPoolWrap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 忘记密码第一步:获取手机号
 */
public class CallbackPdActivity extends FragmentActivity implements View.OnClickListener{	
	private Button back,pdcb_bt;
	private FrameLayout backfl;
	/**
	 * Shared with CallbackPdTwoActivity through the same "mySP" preference name; the phone number
	 * saved here is what the second step sends.
	 */
	SharePreferenceUtil spf = new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
    private EditText et_phonenumber ,emailcb_et;
    private ProgersssDialog dialog; 
    String result_re ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callbackpd);
		initView();
	}
	private void initView() {
		findViewById(R.id.pdcb_bt).setOnClickListener(this);	
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.backfl).setOnClickListener(this);
		findViewById(R.id.emailcb_et).setOnClickListener(this);
		findViewById(R.id.et_phonenumber).setOnClickListener(this);
		
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		backfl =(FrameLayout) findViewById(R.id.backfl);
		pdcb_bt =(Button) findViewById(R.id.pdcb_bt);
		emailcb_et =(EditText) findViewById(R.id.emailcb_et);
		back =(Button) findViewById(R.id.back);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backfl:
			CallbackPdActivity.this.finish();
			break;
		case R.id.back:
			CallbackPdActivity.this.finish();
			break;
		case R.id.pdcb_bt:
			// Only a valid phone number with an empty email field starts the request; otherwise
			// one of two toasts is chosen by whether the email field passes isEmail, and nothing
			// is sent.
			if(StringHelper.isPhone(et_phonenumber.getText().toString())&&emailcb_et.getText().toString().trim().length()==0){
				// The handler's failure branch dismisses this dialog, so it has to exist before
				// the request is queued.
				dialog=new ProgersssDialog(this);
				callbackone();
			}
			else if(StringHelper.isEmail(emailcb_et.getText().toString().trim())){
				Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.shoujihao_error), Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
		
	}
	 /**
	  * Written on the pool thread and then stored as the phone number once the server accepts it.
	  */
	 private String accountMessage;
	private void callbackone() {
		 final Runnable callbackone =new Runnable(){
				public void run() {
					try {
				    	accountMessage = et_phonenumber.getText().toString().trim();
				        String url = "https://www.shop.example/api/client/find_password/";
				        List<NameValuePair> param = new ArrayList<NameValuePair>();
				        param.add(new BasicNameValuePair("account", accountMessage));
				        // The reply is parsed as a JSON object; a reply that is not an object
				        // fails the cast and lands in the catch, which sends the same failure
				        // code.
				        result_re = HttpHelper.jkhtpost(param, url);
	                    JSONTokener jsonParser = new JSONTokener(result_re);
	                    JSONObject person = (JSONObject)jsonParser.nextValue();
	                    // Status "1" means the account exists; any other value, no answer or one
	                    // without "status" shows the error toast.
	                    if (person.getString("status").equals("1"))
	                    { 	                    	
	                    	mHandler.sendEmptyMessage(regest_sussec);
	                    	// Keeps the number for the next screen, which reads it for both the
	                    	// code request and the reset call.
	                    	spf.setPhoneNumber(accountMessage);

	                    }else{
	                    	mHandler.sendEmptyMessage(REGESTBT); 
	                    }
	                 
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(REGESTBT);
					}
				}
			};
		    // Runs the request off the UI thread; results return only through mHandler messages.
		    httpThreadPoolWrap.getThreadPool().executeTask(callbackone);
		
	}
	
	 /**
	  * Message codes posted from the pool thread; they only need to differ from each other within
	  * mHandler.
	  */
	 private static final int regest_sussec = 60; 
	 private static final int REGESTBT =61;
	 /**
	  * Created during field initialisation on the UI thread, so handleMessage runs there and may
	  * show toasts and start activities.
	  */
	 private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
			case regest_sussec:
				gopdagain();
				// This screen closes right after launching the second step.
				CallbackPdActivity.this.finish();
				break;
			case REGESTBT:
				Toast.makeText(getApplicationContext(), "邮箱地址错误或帐号不存在", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			default:
				
				break;
			}
			
		}

		private void gopdagain() {
			Intent intent = new Intent();
			intent.setClass(CallbackPdActivity.this, CallbackPdTwoActivity.class);
			startActivityForResult(intent, 323);	
		}
		
	};
	
}
