/*
 * Binds a third-party sign-in to a shop account. The caller passes a type extra plus profile
 * extras, and the user enters an email and a password. onCreate copies the extras for that type
 * into fields and prefills the name box; the register button checks the input and calls
 * login_disanfang, which builds form parameters for that type and posts them on the shared thread
 * pool. On status 1 the worker stores the user id, head image, name and birthday in the mySP
 * preferences and messages mHandler, whose personlogin saves the cookie and finishes with a result
 * on the UI thread. Any other status, a null reply or a JSON error shows a bind-failure toast
 * instead.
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
import com.jalvenex.domain.LoginItem;
import com.jalvenex.json.JsonTool;
import com.jalvenex.tool.CookieUtil;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.Ids;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.StringHelper;
import com.jalvenex.tool.httpThreadPoolWrap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BangdingActivity extends FragmentActivity {
	private EditText username;
	private EditText email;
	private EditText password;
	private Button regest_btn;
	private Button back;
	private FrameLayout backfl;
	/**
	 * Profile values copied from Intent extras in onCreate; which of them are filled depends on
	 * type, and the others stay null and are not sent.
	 */
	String uid;
	String favourites_count;
	String location;
	String description;
	String verified;
	String friends_count;
	String gender;
	String screen_name;
	String statuses_count;
	String followers_count;
	String profile_image_url;
	String access_token;
	String openid;
	String type;
	String result_login;
	/**
	 * Created at field initialization, so JalvenexApplication.mContext must already be set when
	 * this activity is constructed.
	 */
	SharePreferenceUtil spf =new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
	/**
	 * Gets the reply status only on the success path; personlogin reads it back on the UI thread.
	 */
	LoginItem lit=new LoginItem();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String openId;
	String is_yellow_year_vip;
	String vip;
	String level;
	String yellow_vip_level;
	String city;
	String is_yellow_vip;
	String unionid;
	String province;
	String language;
	String nick;
	String faceImage_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disanfang);
		username=(EditText)findViewById(R.id.username);
		email=(EditText)findViewById(R.id.email);
		password=(EditText)findViewById(R.id.password);
		regest_btn=(Button)findViewById(R.id.regest_btn);
		back=(Button)findViewById(R.id.back);
		backfl=(FrameLayout)findViewById(R.id.backfl);

		Intent intent=getIntent();
		// type selects both which extras are read here and which parameter set login_disanfang
		// sends; any value other than the three handled leaves every profile field null.
		type=intent.getStringExtra("type");		

		if(type.equals("weixin")){			
			unionid=intent.getStringExtra("unionid");//分享唯一id
			openId=intent.getStringExtra("openId");//唯一标识用户的id
			province=intent.getStringExtra("province");
			language=intent.getStringExtra("language");
			gender=intent.getStringExtra("gender");
			nick=intent.getStringExtra("nick"); //用户昵称
			faceImage_url=intent.getStringExtra("faceImage_url");//用户头像
			// Prefills the name box with the nickname, but the box's text is never sent; only nick
			// is.
			username.setText(nick);
		}else if(type.equals("qq")){			
			is_yellow_year_vip=intent.getStringExtra("is_yellow_year_vip");
			vip=intent.getStringExtra("vip");
			level=intent.getStringExtra("level");
			yellow_vip_level=intent.getStringExtra("yellow_vip_level");
			screen_name=intent.getStringExtra("screen_name");//用户昵称
			profile_image_url=intent.getStringExtra("profile_image_url");//用户头像
			city=intent.getStringExtra("city");
			gender=intent.getStringExtra("gender");//用户性别
			province=intent.getStringExtra("province");
			access_token=intent.getStringExtra("access_token");
			// This branch reads the extra named openid, while the weixin branch reads openId; both
			// end up in the openId field.
			openId=intent.getStringExtra("openid");//唯一标识用户的id
			is_yellow_vip=intent.getStringExtra("is_yellow_vip");
			username.setText(screen_name);
		}else if(type.equals("weibo")){			
			uid=intent.getStringExtra("uid");
			favourites_count=intent.getStringExtra("favourites_count");
			location=intent.getStringExtra("location");//城市
			description=intent.getStringExtra("description");
			verified=intent.getStringExtra("verified");
			friends_count=intent.getStringExtra("friends_count");
			gender=intent.getStringExtra("gender");//用户性别
			screen_name=intent.getStringExtra("screen_name");//用户昵称
			statuses_count=intent.getStringExtra("statuses_count");
			followers_count=intent.getStringExtra("followers_count");
			profile_image_url=intent.getStringExtra("profile_image_url");//用户头像
			access_token=intent.getStringExtra("access_token");
			username.setText(screen_name);
	}
		
		regest_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each trimmed value must be longer than 5 characters, so "abc12" fails and
				// "abc123" passes; nothing checks the email format.
				if(email.getText().toString().trim().length()>5&&password.getText().toString().trim().length()>5){
				login_disanfang();
				}else{
					Toast.makeText(getApplicationContext(), "输入格式错误",Toast.LENGTH_SHORT).show();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		backfl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	private void login_disanfang(){
		Runnable bangding=new Runnable() {
			
			@Override
			public void run() {
				try {
				// All three types post to this one endpoint; only the parameter names and values
				// differ.
				String disanfangurl="https://www.shop.example/api/client/qq_bind/";
				List<NameValuePair> param=new ArrayList<NameValuePair>();
				if(type.equals("weixin")){
					param.add(new BasicNameValuePair("unionid", unionid));
					param.add(new BasicNameValuePair("openId", openId));
					param.add(new BasicNameValuePair("province", province));
					param.add(new BasicNameValuePair("language", language));
					param.add(new BasicNameValuePair("gender", gender));
					param.add(new BasicNameValuePair("email", email.getText().toString().trim()));
					param.add(new BasicNameValuePair("password", password.getText().toString().trim()));
					param.add(new BasicNameValuePair("nick",nick));					
				}else if(type.equals("qq")){
					param.add(new BasicNameValuePair("is_yellow_year_vip", is_yellow_year_vip));
					param.add(new BasicNameValuePair("vip", vip));
					param.add(new BasicNameValuePair("openId", openId));
					param.add(new BasicNameValuePair("accessToken", access_token));
					param.add(new BasicNameValuePair("level", level));
					param.add(new BasicNameValuePair("yellow_vip_level", yellow_vip_level));
					param.add(new BasicNameValuePair("nick", screen_name));
					param.add(new BasicNameValuePair("profile_image_url", profile_image_url));
					param.add(new BasicNameValuePair("city", city));
					param.add(new BasicNameValuePair("gender", gender));
					param.add(new BasicNameValuePair("is_yellow_vip", is_yellow_vip));					
					param.add(new BasicNameValuePair("province", province));
					param.add(new BasicNameValuePair("email", email.getText().toString().trim()));
					param.add(new BasicNameValuePair("password", password.getText().toString().trim()));
					}else if(type.equals("weibo")){
						param.add(new BasicNameValuePair("uid", uid));
						param.add(new BasicNameValuePair("favourites_count", favourites_count));
						param.add(new BasicNameValuePair("location", location));
						param.add(new BasicNameValuePair("description", description));
						param.add(new BasicNameValuePair("verified", verified));
						param.add(new BasicNameValuePair("friends_count", friends_count));
						param.add(new BasicNameValuePair("gender", gender));
						param.add(new BasicNameValuePair("nick", screen_name));
						param.add(new BasicNameValuePair("statuses_count", statuses_count));
						param.add(new BasicNameValuePair("followers_count", followers_count));
						param.add(new BasicNameValuePair("profile_image_url", profile_image_url));
						param.add(new BasicNameValuePair("accessToken", access_token));
						param.add(new BasicNameValuePair("email", email.getText().toString().trim()));
						param.add(new BasicNameValuePair("password", password.getText().toString().trim()));

					}
				// Goes through jkhtLogin rather than jkhtpost; a null return is treated as a
				// failure.
				result_login=HttpHelper.jkhtLogin(param,disanfangurl);
				System.out.println("result_login::"+result_login);
				if(result_login!=null){
					JSONTokener jsonParser = new JSONTokener(result_login);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					// org.json's getString also returns a numeric status as text, so a status sent
					// as the number 1 still matches "1".
					String status=person.getString("status");	
					if(status.equals("1")){
					JSONObject logindata=person.getJSONObject("data");
					// data must hold userId, faceImage_url, username and birthday; a missing key
					// throws JSONException after the earlier keys are already saved, and the bind
					// is then reported as failed.
					spf.setId(logindata.getString("userId"));
					spf.setHeadImage(logindata.getString("faceImage_url"));
						JsonTool.loginjson(result_login);
						spf.setName(logindata.getString("username"));
						String birthday=logindata.getString("birthday");
						// birthday comes as a unix timestamp
						if(birthday.length()>5){
							// Reached only for strings longer than 5 characters; "0" or an empty
							// value skips the conversion and leaves the stored birthday unchanged.
							long birthdaylong=Long.parseLong(birthday);
							long birthdaylong2=StringHelper.unixTimestampToJAVA(birthdaylong);
							spf.setBirthday(formatDateTime(birthdaylong2));
						}
						
					
					// Set before the message is sent, so personlogin sees "1" when it runs.
					lit.setStatus(status);				
					mHandler.sendEmptyMessage(Ids.Login_success_loginActivity);
					}else{
						mHandler.sendEmptyMessage(Ids.login_error);
					}
			      } else {
					mHandler.sendEmptyMessage(Ids.login_error);
			      }
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(Ids.login_error);
				}
				
			}
		};
		 httpThreadPoolWrap.getThreadPool().executeTask(bangding);
	}
	private String formatDateTime(long time) {
        // A zero time returns an empty string instead of formatting the epoch.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
	/**
	 * Created on the UI thread, so the toasts and finish calls in these cases run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {

			case Ids.Login_success_loginActivity:
				personlogin();
				break;
				
			case Ids.login_error:
				Toast.makeText(getApplicationContext(), "绑定失败，请检查您的邮箱密码是否正确", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private void personlogin(){
		// Always "1" on this path, because only the success branch sets lit and sends the success
		// message.
		if(lit.getStatus().equals("1")){
			Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
			SharePreferenceUtil spf=new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
			// Copies the value that CookieUtil holds under cookie into mySP.
			spf.setCookie(CookieUtil.getPreference("cookie"));
			// loginflag is -1 when absent. A value of 0 only finishes, with no result set. Every
			// other value, absent included, returns result code 1001 with an Intent naming
			// IndividualCenterFragment, because the first and last branches do the same thing.
			if(getIntent().getIntExtra("loginflag", -1)!=0&&getIntent().getIntExtra("loginflag", -1)!=-1){
				Intent intent =new Intent();
				intent.setClass(this,IndividualCenterFragment.class);
				setResult(1001, intent);
				finish();}
			else if(getIntent().getIntExtra("loginflag", -1)==0){
				finish();
			}else{
				Intent intent =new Intent();
				intent.setClass(this,IndividualCenterFragment.class);
				setResult(1001, intent);
				finish();}

		}else{
			Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
		}
	}
}
