/*
 * Shows a submitted order and lets the user pay for it. Both payment rows call pay, which hands
 * the order id and price to PayService. On a paid result, changeStatus posts status PAYED for the
 * order on a new thread. myhandler then shows the server message and closes with RESULT_OK when
 * the status is "1". initData must run before initView, because the view setup uses the typeface
 * and order fields that initData reads.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.pay.PayService;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.fontsHpler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单提交成功，选择支付方式付款
 */
public class OrderSuccessActivity extends Activity {

	/** 更改订单状态接口地址 */
	private String modifyorder = Configuration.host + "change_order_status/";

	private Typeface tf;
	private LinearLayout layout_root;
	private ImageView back;
	private FrameLayout backfl;
	private TextView title;
	private TextView tv_right;

	/** 订单号 */
	private TextView status_msg;
	/** 商品名称 */
	private TextView goodsinfo;
	/** 商品副标题 */
	private TextView goodsinfo1;
	/** 订单总价 */
	private TextView tv_allprice;
	/** 支付宝客户端支付 */
	private RelativeLayout alipayclient;
	/** 支付宝网页支付 */
	private RelativeLayout alipaywap;

	/**
	 * Shown only after payment succeeds, and dismissed by myhandler whatever the result.
	 */
	private ProgressDialog progress;

	/** 订单信息传递 */
	private String OrderId;
	private String infoTitle;
	private String infoSubTitle;
	/**
	 * Kept as a string for PayService and parsed as an integer only for display.
	 */
	private String prices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersuccess);
		initData();
		initView();
	}

	private void initData() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/font_f.ttf");
		Intent i = getIntent();
		OrderId = i.getStringExtra("OrderId");
		infoTitle = i.getStringExtra("infoTitle");
		infoSubTitle = i.getStringExtra("infoSubTitle");
		prices = i.getStringExtra("prices");
	}

	private void initView() {
		layout_root = (LinearLayout) findViewById(R.id.layout_root);
		back = (ImageView) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		title = (TextView) findViewById(R.id.title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		status_msg = (TextView) findViewById(R.id.status_msg);
		goodsinfo = (TextView) findViewById(R.id.goodsinfo);
		goodsinfo1 = (TextView) findViewById(R.id.goodsinfo1);
		tv_allprice = (TextView) findViewById(R.id.tv_allprice);
		alipayclient = (RelativeLayout) findViewById(R.id.alipayclient);
		alipaywap = (RelativeLayout) findViewById(R.id.alipaywap);
		fontsHpler.changeFonts(layout_root, this, tf);

		title.setText("订单支付");
		tv_right.setVisibility(View.GONE);
		status_msg.setText("订单号：" + OrderId);
		goodsinfo.setText(infoTitle);
		goodsinfo1.setText(infoSubTitle);
		// prices must hold an integer string; for example, "128" is formatted as 128 through
		// R.string.allprice.
		tv_allprice.setText(String.format(getResources().getString(R.string.allprice),
				Integer.parseInt(prices)));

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
		// The client and web rows share one listener, so both go through the same PayService call.
		View.OnClickListener payListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		};
		alipayclient.setOnClickListener(payListener);
		alipaywap.setOnClickListener(payListener);
	}

	/**
	 * 通过支付服务付款；付款成功后把订单状态改为 PAYED
	 */
	private void pay() {
		PayService.pay(this, OrderId, prices, new PayService.Callback() {
			@Override
			public void onResult(boolean paid, String message) {
				// The PayService message is shown in every case, paid or not.
				Toast.makeText(OrderSuccessActivity.this, message, Toast.LENGTH_SHORT).show();
				if (paid) {
					progress = ProgressDialog.show(OrderSuccessActivity.this, "提示",
							"正在提交...", false, false);
					// Runs on a plain thread so the network call stays off the main thread; the
					// reply comes back through myhandler.
					new Thread(changeStatus).start();
				}
			}
		});
	}

	Runnable changeStatus = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", OrderId));
			params.add(new BasicNameValuePair("status", "PAYED"));
			String response = HttpHelper.jkhtpost(params, modifyorder);
			// The message uses what 1001, with the server message as obj and the status in the
			// bundle, as myhandler expects.
			Message msg = myhandler.obtainMessage(1001, JsonListTool.parse(response));
			Bundle b = new Bundle();
			b.putString("status", JsonListTool.parse2(response));
			msg.setData(b);
			msg.sendToTarget();
		}
	};

	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the what check, so the dialog never stays up.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 1001:
				Toast.makeText(OrderSuccessActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				// Any status other than "1" keeps the page open so the user can read the message.
				if ("1".equals(msg.getData().getString("status"))) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
