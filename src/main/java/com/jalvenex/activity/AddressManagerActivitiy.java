/*
 * Shows the signed-in user's saved delivery addresses as one inflated row each, and lets the user
 * add, edit, delete or choose a default address through the shop's client API. onCreate starts
 * GetDataTask, which posts the stored user id in the background and hands the parsed list to
 * initData on the UI thread to rebuild the rows. Delete and set-default requests run on plain
 * threads and report back through myhandler with what codes 1002 and 1001; a delete triggers a
 * fresh GetDataTask. Add and edit open AddressAddActivity with request code 101 and reload the
 * list on return. The progress field always points at the latest dialog, and address_id plus
 * cb_defaulthm track which row is currently the default.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.domain.AddressItem;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.fontsHpler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddressManagerActivitiy extends Activity {
	private Typeface tf;
	private LinearLayout addressnull;
	private LinearLayout alladdress;
	private TextView title;
	private TextView tv_right;
	private ImageView back;
	private FrameLayout backfl;
	private ImageView goadd;
	/**
	 * All three endpoints are posted to through HttpHelper.jkhtpost as form parameters: the list
	 * call sends userId, set-default sends id, and delete sends address_id.
	 */
	private String addressurl="https://www.shop.example/api/client/get_address_list/";
	private String setdefaulturl="https://www.shop.example/api/client/set_default_address/";
	private String deleteaddress="https://www.shop.example/api/client/delete_address/";
	/**
	 * Maps each address id, as a string, to its row's default CheckBox so the previous default can
	 * be unchecked when another row is picked; each initData call fills it again.
	 */
	private HashMap<String, View>cb_defaulthm=new HashMap<String, View>();
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressmanager);
		initView();
	   // Shown before the network check, so it is dismissed either in the offline branch below or
	   // in GetDataTask.onPostExecute.
	   progress=ProgressDialog.show(AddressManagerActivitiy.this, "提示", "正在加载", false, true);
		if(NetworkProberUtil. isNetworkActivity(this)){
		new GetDataTask().execute();}else{
			Toast.makeText(AddressManagerActivitiy.this, this.getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
			progress.dismiss();
		}
	
	}
	private void initView() {
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/font_f.ttf");
		addressnull=(LinearLayout)findViewById(R.id.addressnull);
		title=(TextView)findViewById(R.id.title);
		tv_right=(TextView)findViewById(R.id.devliver_tv);
		back=(ImageView)findViewById(R.id.back);
		backfl=(FrameLayout)findViewById(R.id.backfl);
		Typeface.createFromAsset(this.getAssets(), "fonts/font_f.ttf");
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(AddressManagerActivitiy.this, AddressAddActivity.class);
				startActivityForResult(i, 101);
			}
		});
		backfl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		goadd=(ImageView)findViewById(R.id.goadd);
		goadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(AddressManagerActivitiy.this, AddressAddActivity.class);
				startActivityForResult(intent, 101);
				
			}
		});
	}
	private void initData(List<AddressItem>results){
		alladdress=(LinearLayout)findViewById(R.id.alladdress);
		// Removes the old rows first, so a reload after add, edit or delete replaces the list
		// instead of appending to it; an empty result leaves the container empty.
		alladdress.removeAllViewsInLayout();
		for (final AddressItem addressItem : results) {
			View view=LayoutInflater.from(this).inflate(R.layout.layout_address,null);
			final CheckBox cb_default=(CheckBox)view.findViewById(R.id.setdefault);
			final TextView tip_address=(TextView)view.findViewById(R.id.tip_address);
			TextView username=(TextView)view.findViewById(R.id.username);
			TextView userphone=(TextView)view.findViewById(R.id.userphone);
			TextView addresscontent=(TextView)view.findViewById(R.id.addresscontent);
			ImageView edit=(ImageView)view.findViewById(R.id.edit);
			ImageView delete=(ImageView)view.findViewById(R.id.delete);
			
			username.setText(addressItem.getName());
			userphone.setText(addressItem.getMobile());
			addresscontent.setText(addressItem.getAddress());
			// Keyed by the id as a string, matching the lookup in the checked-change listener.
			this.cb_defaulthm.put(addressItem.getAddress_id()+"", cb_default);
			// setChecked runs here before the listener below is attached, so marking the server's
			// default row sends no set-default request; address_id records that row so a later
			// pick can uncheck it.
			if("YES".equals(addressItem.getIs_default())){
				cb_default.setChecked(true);
				tip_address.setText("默认地址");
				address_id=addressItem.getAddress_id();
			}
			cb_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						tip_address.setText("默认地址");
						// uncheck the previous default address
						if(address_id!=0){
							// Unchecking the old box re-enters that row's listener with isChecked
							// false, which only resets its label and sends nothing.
							CheckBox v=(CheckBox)cb_defaulthm.get(address_id+"");
							v.setChecked(false);
						}
						// Must be updated before the thread starts, because defaultThread reads
						// the address_id field rather than a captured value.
						address_id=addressItem.getAddress_id();
						progress=ProgressDialog.show(AddressManagerActivitiy.this, "提示", "正在加载", false, true);
						new Thread(defaultThread).start();
					}else{
						// A user unchecking the current default only changes its label; no request
						// goes to the server.
						tip_address.setText("设为默认");
					}
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(AddressManagerActivitiy.this).setMessage("确定删除地址吗?").
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progress=ProgressDialog.show(AddressManagerActivitiy.this, "提示", "正在删除...", false, true);
							new Thread(
									new Runnable() {
										
										@Override
										public void run() {
											List<NameValuePair>param=new ArrayList<NameValuePair>();
											param.add(new BasicNameValuePair("address_id", addressItem.getAddress_id()+""));
											// The parsed reply text becomes the toast text, and
											// what 1002 makes myhandler reload the list.
											String rel = HttpHelper.jkhtpost(param,deleteaddress);
											String data=JsonListTool.parse(rel);
											Message msg=myhandler.obtainMessage(1002, data);
											msg.sendToTarget();
										}
									}
									).start();
						}
					}).setNeutralButton("取消", null).show();
				}
			});
			edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent();
					i.setClass(AddressManagerActivitiy.this, AddressAddActivity.class);
					// Passes info as "edit" and the whole AddressItem under addressinfo; request
					// code 101 makes onActivityResult reload the list.
					i.putExtra("info", "edit");
					Bundle bundle = new Bundle();  
					bundle.putSerializable("addressinfo", addressItem);
					i.putExtras(bundle);
					startActivityForResult(i, 101);
				}
			});
			alladdress.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		fontsHpler.changeFonts(alladdress, this, tf);
		
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return under request code 101 reloads, whatever resultCode is, so backing out of the
		// add screen also fetches the list again, with no progress dialog.
		switch (requestCode) {
		case 101:
			new GetDataTask().execute();
			break;

		default:
			break;
		}
	}
	private class GetDataTask extends AsyncTask<Void, Void, List<AddressItem>> {

		@Override
		protected List<AddressItem> doInBackground(Void... params) {
			// Reads the user id from the same mySP store that BangdingActivity writes after a
			// successful bind.
			SharePreferenceUtil spu=new SharePreferenceUtil(AddressManagerActivitiy.this, "mySP");
			List<NameValuePair>param=new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", spu.getId()));
			String rel=HttpHelper.jkhtpost(param, addressurl);
			return JsonListTool.parseAddressInfo(rel, AddressManagerActivitiy.this, true);
		}

		@Override
		protected void onPostExecute(List<AddressItem> result) {
			super.onPostExecute(result);
			// Also covers the reload from onActivityResult, where no new dialog was shown.
			if(null!=progress&&progress.isShowing())
			{
				progress.dismiss();
			}
			// Both branches rebuild the rows so an emptied list also clears stale ones; only the
			// empty-state view's visibility differs.
			if(result.size()>0){
				addressnull.setVisibility(View.GONE);
				initData(result);
		   }else{
			   addressnull.setVisibility(View.VISIBLE);
			   initData(result);
		   }
		}

	}
	/**
	 * Id of the row currently marked as default, 0 when none is known; the checkbox listeners and
	 * defaultThread share it.
	 */
	private int address_id;
	/**
	 * One reused Runnable: each start posts the address_id value current when it runs, then sends
	 * the parsed reply to myhandler as what 1001.
	 */
	Runnable defaultThread=new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair>param=new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("id", address_id+""));
			String rel = HttpHelper.jkhtpost(param, setdefaulturl);
			String result=JsonListTool.parse(rel);
			Message msg=myhandler.obtainMessage(1001,result);
			msg.sendToTarget();
		}
	};
	/**
	 * Created on the UI thread, so messages from the worker threads are handled there and may
	 * touch views and dialogs.
	 */
	Handler myhandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or not, is shown as a toast and the running dialog is closed
			// before the code is acted on.
			Toast.makeText(AddressManagerActivitiy.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			if(null!=progress&&progress.isShowing())
			{
				progress.dismiss();
			}
			switch (msg.what) {
			case 1002:
				progress=ProgressDialog.show(AddressManagerActivitiy.this, "提示", "正在加载", false, true);
				new GetDataTask().execute();
				break;
			case 1001:
				// When this screen was opened with flag orderactivity, any set-default reply
				// returns RESULT_OK to the caller and closes the screen; otherwise it stays open.
				if("orderactivity".equals(AddressManagerActivitiy.this.getIntent().getStringExtra("flag"))){
				      Intent intent=new Intent(AddressManagerActivitiy.this, OrderActivity.class);
				      setResult(Activity.RESULT_OK, intent);
				      finish();
			}
				break;
			default:
				break;
			}
		}
		
	};
}
