/*
 * The 我的订阅 screen. When the network is up, onCreate starts GetDataTask, which fetches the list in
 * the background and swaps it into subslist. SubsAdapter draws one row per entry and binds each
 * row's two buttons to changeSubs. changeSubs remembers the item and the wanted state in
 * changingItem and changingSubs, then posts to change_subscription/ on a new thread. myhandler
 * applies that state only when the server reports success. The load dialog and the submit dialog
 * share the progress field.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.SubscriptionItem;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的订阅: lists the subscriptions of the logged-in user and switches one on or off. Each row
 * shows the "已订阅" button when isSubs is 1 (a tap unsubscribes) and the "订阅" button when it
 * is 0 (a tap subscribes).
 */
public class SubscriptionActivity extends Activity {
	/**
	 * Both endpoints are built from Configuration.host when the activity is created.
	 */
	private String subslisturl = Configuration.host + "get_subscription_list/";
	private String changesubsurl = Configuration.host + "change_subscription/";
	/**
	 * The what code for replies from changeSubs, handled in myhandler.
	 */
	private static final int change_result = 1001;

	private ListView listview;
	private Button back;
	private FrameLayout backfl;
	private ProgressDialog progress;
	/**
	 * Starts empty, so the adapter draws no rows until GetDataTask replaces this list.
	 */
	private List<SubscriptionItem> subslist = new ArrayList<SubscriptionItem>();
	private SubsAdapter adapter;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		JalvenexApplication app = (JalvenexApplication) getApplication();
		mImageLoader = app.getmImageLoader();
		options = app.setOptions();
		initView();
		if (NetworkProberUtil.isNetworkActivity(this)) {
			// The load dialog can be cancelled. Cancelling only hides it; the task keeps running.
			progress = ProgressDialog.show(SubscriptionActivity.this, "提示", "正在加载", false, true);
			new GetDataTask().execute();
		} else {
			Toast.makeText(this, getResources().getString(R.string.not_found_net),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		back = (Button) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		back.setOnClickListener(close);
		backfl.setOnClickListener(close);
		adapter = new SubsAdapter();
		listview.setAdapter(adapter);
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<SubscriptionItem>> {

		@Override
		protected List<SubscriptionItem> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Sends an empty parameter list; which user's list comes back is left to jkhtpost.
			String rel = HttpHelper.jkhtpost(param, subslisturl);
			if (rel == null) {
				// A failed request becomes an empty list, so onPostExecute shows "暂无订阅" instead of
				// handling null.
				return new ArrayList<SubscriptionItem>();
			}
			return JsonListTool.parseSubscriptionInfo(rel, SubscriptionActivity.this, true);
		}

		@Override
		protected void onPostExecute(List<SubscriptionItem> result) {
			super.onPostExecute(result);
			if (null != progress && progress.isShowing()) {
				progress.dismiss();
			}
			if (result.size() == 0) {
				Toast.makeText(SubscriptionActivity.this, "暂无订阅", Toast.LENGTH_SHORT).show();
			}
			// SubsAdapter reads this field on every call, so replacing the list and notifying is
			// enough to redraw.
			subslist = result;
			adapter.notifyDataSetChanged();
		}
	}

	/** The entry being switched and the isSubs asked for, kept until the answer comes. */
	private SubscriptionItem changingItem;
	private int changingSubs;

	/**
	 * Sends the item's id and the wanted isSubs (0 or 1) on a worker thread. The item and its row
	 * change only when the server answers status "1"; the server's info is shown either way.
	 */
	private void changeSubs(SubscriptionItem item, int isSubs) {
		changingItem = item;
		changingSubs = isSubs;
		// This dialog cannot be cancelled, so no second row can be tapped while a change is
		// pending. That keeps changingItem and changingSubs tied to the request in flight.
		progress = ProgressDialog.show(SubscriptionActivity.this, "提示", "正在提交", false, false);
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("id", item.getId()));
		param.add(new BasicNameValuePair("isSubs", isSubs + ""));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String rel = HttpHelper.jkhtpost(param, changesubsurl);
				// obj is the server's message from parse, and null makes the handler show "提交失败".
				// arg1 becomes 1 only when parse2 reads the status "1".
				Message msg = myhandler.obtainMessage(change_result, JsonListTool.parse(rel));
				msg.arg1 = "1".equals(JsonListTool.parse2(rel)) ? 1 : 0;
				msg.sendToTarget();
			}
		}).start();
	}

	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case change_result:
				if (null != progress && progress.isShowing()) {
					progress.dismiss();
				}
				if (msg.arg1 == 1) {
					// The remembered item is updated in place. Because it is the same object held
					// in subslist, notifyDataSetChanged redraws that row with its other button.
					changingItem.setIsSubs(changingSubs);
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(SubscriptionActivity.this,
						msg.obj == null ? "提交失败" : (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private class SubsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subslist.size();
		}

		@Override
		public Object getItem(int position) {
			return subslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SubscriptionActivity.this).inflate(
						R.layout.layout_subscription, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			Button selectedSubs = (Button) convertView.findViewById(R.id.selectedSubs);
			Button unselectSubs = (Button) convertView.findViewById(R.id.unselectSubs);
			// The item is captured per bind. Listeners are set again on every call, so a recycled
			// row never keeps the previous entry's item.
			final SubscriptionItem item = subslist.get(position);
			name.setText(item.getName());
			// url_h is taken as the highlighted icon of a subscribed entry, url as the plain one.
			if (item.getIsSubs() == 1) {
				mImageLoader.displayImage(item.getUrl_h(), image, options);
				selectedSubs.setVisibility(View.VISIBLE);
				unselectSubs.setVisibility(View.GONE);
			} else {
				mImageLoader.displayImage(item.getUrl(), image, options);
				selectedSubs.setVisibility(View.GONE);
				unselectSubs.setVisibility(View.VISIBLE);
			}
			selectedSubs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "已订阅" button asks for 0, which unsubscribes.
					changeSubs(item, 0);
				}
			});
			unselectSubs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "订阅" button asks for 1, which subscribes.
					changeSubs(item, 1);
				}
			});
			return convertView;
		}
	}
}
