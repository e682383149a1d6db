/*
 * Collects a shipping address in a form and posts it as a new address or, when the intent extra
 * "info" equals "edit", as an edit of the AddressItem passed in "addressinfo". The area field is
 * filled from CityListActivity through request and result code 1000. On submit, splitArea cuts the
 * area back into province and city. SaveTask runs the POST off the main thread, shows the server's
 * message, and on status "1" returns RESULT_OK and closes. initView must run before initData,
 * because initData writes into the views that initView finds.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.domain.AddressItem;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.fontsHpler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新增或编辑收货地址
 */
public class AddressAddActivity extends Activity {

	/** 新增地址接口地址 */
	private String addurl = Configuration.host + "add_address/";
	/** 编辑地址接口地址 */
	private String editurl = Configuration.host + "edit_address/";

	private Typeface tf;
	private LinearLayout layout_root;
	private ImageView back;
	private FrameLayout backfl;
	private TextView title;
	private TextView tv_right;

	/** 收货人 */
	private EditText receivername;
	/** 电话 */
	private EditText receiverphone;
	/** 所在地区，点击选择 */
	private TextView area;
	/** 街道地址 */
	private EditText street;
	/** 邮编 */
	private EditText postcode;
	/** 身份证号 */
	private EditText idadd;
	private Button submit;

	/**
	 * Shown when a save starts and dismissed in SaveTask.onPostExecute. It is not cancelable, so
	 * the user cannot start a second save while one is running.
	 */
	private ProgressDialog progress;

	/** 编辑时传来的地址 */
	private boolean isEdit;
	/**
	 * Set only in edit mode. Its address_id is sent so the server updates that record instead of
	 * adding a new one.
	 */
	private AddressItem addressItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressadd);
		initView();
		initData();
	}

	private void initView() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/font_f.ttf");
		layout_root = (LinearLayout) findViewById(R.id.layout_root);
		back = (ImageView) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		title = (TextView) findViewById(R.id.title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		receivername = (EditText) findViewById(R.id.receivername);
		receiverphone = (EditText) findViewById(R.id.receiverphone);
		area = (TextView) findViewById(R.id.area);
		street = (EditText) findViewById(R.id.street);
		postcode = (EditText) findViewById(R.id.postcode);
		idadd = (EditText) findViewById(R.id.idadd);
		submit = (Button) findViewById(R.id.submit);
		fontsHpler.changeFonts(layout_root, this, tf);
		tv_right.setVisibility(View.GONE);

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
		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(AddressAddActivity.this, CityListActivity.class);
				// Request code 1000 is matched in onActivityResult, together with result code
				// 1000.
				startActivityForResult(i, 1000);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Postcode and ID number may stay empty. Name, phone, area and street must all
				// hold non-blank text, or nothing is sent.
				if (receivername.getText().toString().trim().length() == 0
						|| receiverphone.getText().toString().trim().length() == 0
						|| area.getText().toString().trim().length() == 0
						|| street.getText().toString().trim().length() == 0) {
					Toast.makeText(AddressAddActivity.this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
					return;
				}
				progress = ProgressDialog.show(AddressAddActivity.this, "提示", "正在保存...", false, false);
				// Splitting here reverses the joining done in initData, so an unchanged edited
				// address is sent back with the same province and city.
				String[] pc = splitArea(area.getText().toString().trim());
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				if (isEdit) {
					param.add(new BasicNameValuePair("address_id", addressItem.getAddress_id() + ""));
				}
				param.add(new BasicNameValuePair("name", receivername.getText().toString().trim()));
				param.add(new BasicNameValuePair("mobile", receiverphone.getText().toString().trim()));
				param.add(new BasicNameValuePair("province", pc[0]));
				param.add(new BasicNameValuePair("city", pc[1]));
				param.add(new BasicNameValuePair("address", street.getText().toString().trim()));
				param.add(new BasicNameValuePair("postcode", postcode.getText().toString().trim()));
				param.add(new BasicNameValuePair("idcard", idadd.getText().toString().trim()));
				new SaveTask(param).execute();
			}
		});
	}

	private void initData() {
		Intent i = getIntent();
		// Any other value, or a missing extra, means add mode.
		isEdit = "edit".equals(i.getStringExtra("info"));
		if (isEdit) {
			title.setText("编辑地址");
			addressItem = (AddressItem) i.getSerializableExtra("addressinfo");
			receivername.setText(addressItem.getName());
			receiverphone.setText(addressItem.getMobile());
			// Province and city are joined without a separator; splitArea recovers them on submit.
			area.setText(addressItem.getProvince() + addressItem.getCity());
			street.setText(addressItem.getAddress());
			postcode.setText(addressItem.getPostcode());
			// An ID number of 0 is treated as absent, so the field stays blank instead of showing
			// "0".
			if (addressItem.getIdcard() != 0) {
				idadd.setText(addressItem.getIdcard() + "");
			}
		} else {
			title.setText("新增地址");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CityListActivity 返回 1000，extra "address" 为省市区名称
		if (requestCode == 1000 && resultCode == 1000) {
			area.setText(data.getStringExtra("address"));
		}
	}

	/**
	 * 地区文字拆成省和市：省到"省"、"自治区"、"行政区"或直辖市的"市"为止，其余为市
	 */
	private String[] splitArea(String text) {
		// The order matters because "省" is tried before "市". So "广东省深圳市" splits at index 3 into
		// "广东省" and "深圳市", where trying "市" first would leave the whole text as the province.
		// "北京市朝阳区" has no "省" and splits after "市" into "北京市" and "朝阳区".
		String[] ends = { "省", "自治区", "行政区", "市" };
		for (String end : ends) {
			int i = text.indexOf(end);
			if (i >= 0) {
				i = i + end.length();
				return new String[] { text.substring(0, i), text.substring(i) };
			}
		}
		// With no marker found, the whole text becomes the province and the city is empty.
		return new String[] { text, "" };
	}

	private class SaveTask extends AsyncTask<Void, Void, String[]> {
		private List<NameValuePair> param;

		public SaveTask(List<NameValuePair> param) {
			this.param = param;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// isEdit picks the endpoint; the same parameter list goes to either one.
			String rel = HttpHelper.jkhtpost(param, isEdit ? editurl : addurl);
			// Index 0 holds the status from parse2 and index 1 the message from parse;
			// onPostExecute reads them in that order.
			return new String[] { JsonListTool.parse2(rel), JsonListTool.parse(rel) };
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			// A null message is treated as a network failure.
			if (result[1] != null) {
				Toast.makeText(AddressAddActivity.this, result[1], Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddressAddActivity.this,
						getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
			}
			if ("1".equals(result[0])) {
				// AddressManagerActivitiy 收到请求码 101 的结果后重新加载列表
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
