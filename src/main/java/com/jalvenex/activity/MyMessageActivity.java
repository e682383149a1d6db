/*
 * Shows the user's notification messages in a pull-to-refresh list that is fetched page by page
 * from a server. onCreate starts a GetDataTask for page 1. The task posts the page and count in
 * the background and parses the reply into MyMsgItem objects. On the UI thread it merges them into
 * msglist and calls initListView, which binds or refreshes MyMsgAdapter and wires pull-down (page
 * 1 again) and pull-up (page pageIndex) to new tasks. The adapter locks its image loader while the
 * list scrolls and unlocks it for the visible rows when scrolling stops.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.MyMsgItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.view.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyMessageActivity extends Activity{
	private PullToRefreshListView pulltorefresh;//listView
	private ListView mListView;//listView
	private ImageView back;//返回按钮
	private FrameLayout backfl;
	/**
	 * This is the single backing list, and the adapter holds this same reference; page 1 clears it
	 * and later pages append to it.
	 */
	private List<MyMsgItem> msglist = new ArrayList<MyMsgItem>();//消息集合
	private JalvenexApplication app;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Next page for pull-up. It stays at its default of 0 until a result with more than 5 items
	 * arrives, then becomes the requested page plus one.
	 */
	private int pageIndex;//页码
	private MyMsgAdapter mAdapter;
	private String msglisturl = "http://www.shop.example/api/client/get_notification_list/";
	private TextView title;
	private TextView tv_right;
	private ProgersssDialog dialog;
	/**
	 * A result with 5 items or fewer ends paging. A result with more than 5 sets pageIndex to the
	 * page after it, whatever page size was asked for.
	 */
	private static final int mLoadDataCount = 5;
	/**
	 * Used only from the UI thread, through setLastUpdateTime, so the one SimpleDateFormat
	 * instance is never formatting two values at once.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm"); //刷新时间显示格式
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		initView();
		dialog = new ProgersssDialog(MyMessageActivity.this);
		
		// onCreate never calls initListView itself, so the list view is first set up when this
		// page-1 task finishes.
		new GetDataTask().execute(1);
	}
	/**
	 * Only binds the back controls. Each finished task calls this again, which replaces the same
	 * two click listeners.
	 */
	private void initView() {
		pulltorefresh = (PullToRefreshListView) findViewById(R.id.listview);
		back = (ImageView) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		backfl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}
	/*
	 * 初始化listview，设置监听器
	 */
	private void initListView() {
		pulltorefresh.setPullLoadEnabled(false);
		pulltorefresh.setScrollLoadEnabled(true);
		pulltorefresh.setShowHead(true);
		mListView = pulltorefresh.getRefreshableView();
		// set anew for a first page; a later page refreshes it, so the list keeps its place
		if (mAdapter == null) {
			// The constructor also registers the adapter's scroll callbacks on pulltorefresh, so
			// each new adapter brings its own image-loading hook.
			mAdapter = new MyMsgAdapter(this, mListView, msglist);
			mListView.setAdapter(mAdapter);
		}
		// Runs for both new and kept adapters. It is passed the same msglist reference the adapter
		// already has, so in effect it only triggers notifyDataSetChanged.
		mAdapter.onRefrash(msglist);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
			
		});
		// Set again on every finished task. When there is no network, each branch shows a toast
		// and ends its own pull animation, so the header or footer does not stay spinning.
		pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(NetworkProberUtil.isNetworkActivity(MyMessageActivity.this)){
		            // Pull-down always restarts from page 1, and msglist is cleared when that
		            // reply arrives.
		            new GetDataTask().execute(1);
		  		}else{
		  			Toast.makeText(MyMessageActivity.this,getResources().getString(R.string.not_found_net) , Toast.LENGTH_SHORT).show();
		  			pulltorefresh.onPullDownRefreshComplete();
		  		}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(NetworkProberUtil.isNetworkActivity(MyMessageActivity.this)){
		            // Pull-up sends pageIndex: the page after the last one of more than 5 items.
		            new GetDataTask().execute(pageIndex);
		  		}else{
		  			Toast.makeText(MyMessageActivity.this,getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
		  			pulltorefresh.onPullUpRefreshComplete();
		  		}
			}
		});
		setLastUpdateTime();
	}
	/*
	 * 设置listview Header 栏的下拉框的信息
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pulltorefresh.setLastUpdatedLabel(text);
	}
	/**
	 * 0 maps to an empty label; the only caller passes the current time, so the format branch is
	 * the one taken.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	private class GetDataTask extends AsyncTask<Integer, Void, List<MyMsgItem>>{
		// the page this task asks for; a task started meanwhile has its own
		private int pIndex;//下拉上拉标志位
		@Override
		protected List<MyMsgItem> doInBackground(Integer... params) {
			// Stored for onPostExecute, which runs later on the UI thread and needs to know which
			// page came back.
			pIndex = params[0];
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Sends the page as text with a fixed page size of 20, while the paging test in
			// onPostExecute compares against 5.
			param.add(new BasicNameValuePair("page", params[0]+""));
			param.add(new BasicNameValuePair("count", "20"));
			List<MyMsgItem> msgs = null;
			// A null reply leaves msgs null, which onPostExecute treats as the end of paging
			// without touching msglist.
			String rel = HttpHelper.jkhtpost(param, msglisturl);
			if (rel!=null) {
				msgs = JsonListTool.parseMyMsgList(rel, MyMessageActivity.this, true);
			}
			return msgs;
		}
		
		@Override
		protected void onPostExecute(List<MyMsgItem> result) {
			super.onPostExecute(result);
			initView();
			int size = 0;
			boolean hasMoreData = true;
			// Example: page 1 returns 20 items, so 5 >= 20 is false, pageIndex becomes 2 and
			// msglist is replaced by those 20. Page 2 then returns 4, so hasMoreData turns false,
			// pageIndex stays 2, and the 4 are appended to make 24.
			if (result != null) {
				if (mLoadDataCount >= result.size()) {
					hasMoreData = false;
				} else {
					pageIndex = pIndex + 1;
				}
				if(pIndex==1){
					msglist.clear();
				}
				msglist.addAll(result);
				size = result.size();
			} else {
				hasMoreData = false;
			}
			// Dropping the adapter makes initListView build and set a new one for every page-1
			// result. On a null page-1 reply, msglist keeps its older items.
			if (pIndex == 1) {
				mAdapter = null;
			}
			initListView();
			// Both completions are called because this task may have been started by either a
			// pull-down or a pull-up.
			pulltorefresh.onPullDownRefreshComplete();
			pulltorefresh.onPullUpRefreshComplete();
			pulltorefresh.setHasMoreData(hasMoreData);
			setLastUpdateTime();
			dialog.dismiss();
		}
	}
	/**
	 * Binds msglist rows to layout_mymsg views and gates image loading by scroll state through
	 * SyncImageLoader.
	 */
	private class MyMsgAdapter extends BaseAdapter {
		private Context context;
		private ListView listview;
		private List<MyMsgItem> messagelist;
		private SyncImageLoader syncImageLoader;
		private boolean flag;
		private int lvIndext = 0;
		/**
		 * Touch-scroll and fling lock the loader; going idle hands it the visible range and
		 * unlocks it.
		 */
		PullToRefreshListView.OnPullListView mOnPullListView = new PullToRefreshListView.OnPullListView() {

			@Override
			public void scrollStateTouchScroll(int lvIndex) {
				syncImageLoader.lock();
				lvIndext = lvIndex;
			}

			@Override
			public void scrollStateIdle(int scrolled) {
				loadImage();
			}

			@Override
			public void scrollStateFling(int scrolled) {
				syncImageLoader.lock();
			}
		};
		public MyMsgAdapter(Context context, ListView listview,
				List<MyMsgItem> messagelist) {

			this.context = context;
			this.listview = listview;
			this.messagelist = messagelist;
	        pulltorefresh.setOnPullListView(mOnPullListView);
			syncImageLoader = new SyncImageLoader();
		}

		public SyncImageLoader getSyncImageLoader() {
			return syncImageLoader;
		}

		public void setSyncImageLoader(SyncImageLoader syncImageLoader) {
			this.syncImageLoader = syncImageLoader;
		}

		/**
		 * Replaces the list reference and redraws. Here it is always passed the activity's
		 * msglist, which is the list it already holds.
		 */
		public void onRefrash(List<MyMsgItem> msglist) {
			this.messagelist = msglist;
			notifyDataSetChanged();
			
		}
		/**
		 * Example: with 6 items and a last visible position of 7, end is clamped to 5. With no
		 * items, any end of 0 or more becomes -1.
		 */
		public void loadImage() {
			int start = listview.getFirstVisiblePosition();
			int end = listview.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			syncImageLoader.setLoadLimit(start, end);
			syncImageLoader.unlock();
		}
		@Override
		public int getCount() {
			return messagelist!=null?messagelist.size():0;
		}

		@Override
		public Object getItem(int position) {
			return messagelist!=null?messagelist.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the list offers a view; each call looks up the three TextViews
			// again and overwrites all of them.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyMessageActivity.this).inflate(
						R.layout.layout_mymsg, null);
			}
			TextView msgtitle = (TextView) convertView.findViewById(R.id.msg_title);
			TextView msgsubtitle = (TextView) convertView
					.findViewById(R.id.msg_subtitle);
			TextView msgtime = (TextView) convertView.findViewById(R.id.msg_time);
			String temp = messagelist.get(position).getContent();
			// Content is parsed as HTML, and the link movement method makes the links in it
			// clickable.
			msgsubtitle.setText(Html.fromHtml(temp));
			msgsubtitle.setMovementMethod(LinkMovementMethod.getInstance());
			// The time field must be a decimal string of epoch milliseconds; anything else makes
			// Long.parseLong throw NumberFormatException.
			long longdate = Long.parseLong(messagelist.get(position).getTime());
			Date date = new Date(longdate);
			// 24-hour "HH", as the header label uses.
			SimpleDateFormat sdf  = new SimpleDateFormat("MM-dd HH:mm");
			msgtime.setText(sdf.format(date));
			msgtitle.setText(messagelist.get(position).getTitle());
			return convertView;
		}

	
	}
}
