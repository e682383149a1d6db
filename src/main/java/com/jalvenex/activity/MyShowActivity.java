/*
 * Lists the groups for the user id stored in preferences, in a pull-to-refresh list fetched from a
 * server. onCreate binds the back controls, then loads the font, the image loader and an empty
 * list, and then starts a GetDataTask for page 1. The task posts the id and page and parses the
 * reply into MyGroupItem objects. On the UI thread it merges them into grouplists and sets a fresh
 * GroupAdapter that shows text fields and a remote image in the custom font. Each new adapter
 * registers scroll callbacks on pulltorefresh that lock its image loader while scrolling and
 * unlock it for the visible rows when scrolling stops.
 */
package com.jalvenex.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.MyGroupItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.fontsHpler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyShowActivity extends FeedbackActivity {
	private PullToRefreshListView pulltorefresh;//listView
	private ListView listview;//listView
	private ImageView back;//返回
	private TextView title;
	private TextView tv_right;
	private FrameLayout backfl;
	/**
	 * Created in initData and never replaced. Page 1 clears it, later results append to it, and
	 * each adapter reads this same list.
	 */
	private List<MyGroupItem> grouplists;
	private JalvenexApplication app;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Starts at 0 and rises by one for each result of more than 5 items, whatever page that result
	 * was for.
	 */
	private int pageIndex;//页码
	/**
	 * Shared by all tasks: it is written in doInBackground and read in onPostExecute, so it holds
	 * the page most recently written by any task.
	 */
	private int pIndex;//下拉上拉标志位
	/**
	 * A result of 5 items or fewer marks the end of paging.
	 */
	private static final int mLoadDataCount = 5;
	private LinearLayout mygroup;
	private Typeface tf;
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm"); //刷新时间显示格式
	private String MyGroupUrl = "http://www.shop.example/api/client/get_my_list/";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshow);
		initView();
		initData();
		// Started after initView and initData, so pulltorefresh, the font and grouplists are
		// already set when onPostExecute uses them.
		new GetDataTask().execute(1);
	}
	
	private void initData() {
		// Loads the font from assets once; GroupAdapter applies it to every row it binds.
		tf = Typeface.createFromAsset(getAssets(), "fonts/font_f.ttf");
		app = (JalvenexApplication) getApplication();
		// The display options and the loader both come from the application object, so these rows
		// use the app-wide loader.
		options = app.setOptions();
		mImageLoader = app.getmImageLoader();
		grouplists = new ArrayList<MyGroupItem>();
		pulltorefresh = (PullToRefreshListView) findViewById(R.id.listview);
	}
	
	private void initView() {
		backfl = (FrameLayout) findViewById(R.id.backfl);
		backfl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	/*
	 * 设置listview Header 栏的下拉框的信息
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pulltorefresh.setLastUpdatedLabel(text);
	}

	/**
	 * 0 gives an empty label; setLastUpdateTime always passes the current time.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	/**
	 * Binds grouplists rows to layout_mygroup views and follows the list's scroll state to gate
	 * SyncImageLoader.
	 */
	class GroupAdapter extends BaseAdapter {
		private Context context;
		private ListView listview;
		private List<MyGroupItem> grouplist;
		private SyncImageLoader syncImageLoader;
		private int lvIndext = 0;
		/**
		 * Touch-scroll and fling lock the loader, and going idle unlocks it for the visible range.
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

		public GroupAdapter(Context context, ListView listview, List<MyGroupItem> grouplist) {
			this.context = context;
			this.listview = listview;
			this.grouplist = grouplist;
			// Each finished task builds a new adapter, and that adapter registers its own
			// callbacks here.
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
		 * Clamps end to the last item index, then hands that range to the loader and unlocks it.
		 * Example: a last visible position of 9 with 8 items gives an end of 7.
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
			// Needs no null check, because the only list ever passed in is the non-null grouplists
			// created in initData.
			return grouplist.size();
		}

		@Override
		public Object getItem(int position) {
			return grouplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_mygroup, null);

			}
			// A new holder is filled on every call rather than kept as the view's tag, so each
			// bind repeats the five lookups.
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.group_count = (TextView) convertView.findViewById(R.id.mygroup_count);
			viewHolder.group_head = (ImageView) convertView.findViewById(R.id.mygroup_head);
			viewHolder.group_price = (TextView) convertView.findViewById(R.id.mygroup_price);
			viewHolder.group_status = (TextView) convertView.findViewById(R.id.mygroup_status);
			viewHolder.group_title = (TextView) convertView.findViewById(R.id.mygroup_title);
			viewHolder.group_count.setText(grouplist.get(position).getInfoNumber());
			viewHolder.group_price.setText(grouplist.get(position).getInfoPrice());
			viewHolder.group_status.setText(grouplist.get(position).getInfoStatus());
			viewHolder.group_title.setText(grouplist.get(position).getInfoSubTitle());
			// Universal Image Loader loads the URL into the row's ImageView with the app's display
			// options, so a reused row is given the new item's URL.
			mImageLoader.displayImage(grouplist.get(position).getInfoImage_url(),viewHolder.group_head, options);
			//为该列表项上所有的view设置字体
			 fontsHpler.changeFonts((ViewGroup)convertView,MyShowActivity.this, tf);
			return convertView;
		}
		
		class ViewHolder{
			TextView group_title;
			TextView group_count;
			TextView group_price;
			TextView group_status;
			ImageView group_head;
		}
	}
	/**
	 * Fetches one page for the stored user id and merges it into grouplists on the UI thread.
	 */
	class GetDataTask extends AsyncTask<Integer, Void, List<MyGroupItem>>{

		@Override
		protected List<MyGroupItem> doInBackground(Integer... params) {
			pIndex = params[0];
			// Reads the id from the "mySP" preferences through the application context rather than
			// the activity.
			SharePreferenceUtil util = new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The user's id goes out as "id", and the task argument as the page.
			param.add(new BasicNameValuePair("id", util.getId()));
			param.add(new BasicNameValuePair("page", params[0]+""));
			param.add(new BasicNameValuePair("count ", ""));
			List<MyGroupItem> groups = null;
			// A null reply leaves groups null, which ends paging without changing the list.
			String rel = HttpHelper.jkhtpost(param, MyGroupUrl);
			if (rel!=null) {
				groups = JsonListTool.parseMyGroupList(rel, MyShowActivity.this, true);
			} 
			return groups;
		}
		
		@Override
		protected void onPostExecute(List<MyGroupItem> result) {
			super.onPostExecute(result);
			int size = 0;
			boolean hasMoreData = true;
			// Example: page 1 returns 8 items, so 5 >= 8 is false and pageIndex goes from 0 to 1.
			// grouplists is cleared and gets the 8, and a new adapter shows them. A reply of 3
			// items would instead set hasMoreData to false.
			if (result != null) {
				if (mLoadDataCount >= result.size()) {
					hasMoreData = false;
				} else {
					pageIndex += 1;
				}
				if(pIndex==1){
					grouplists.clear();
				}
				grouplists.addAll(result);
				size = result.size();
				listview = pulltorefresh.getRefreshableView();
				// The list is rebound through setAdapter with a new adapter on every non-null
				// result, rather than refreshed in place.
				listview.setAdapter(new GroupAdapter(MyShowActivity.this, listview, grouplists));
			} else {
				hasMoreData = false;
			}
			// A null reply and an empty one both leave size at 0, so both show the no-data toast.
			if (size == 0) {
				Toast.makeText(MyShowActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
			}
			// Both completions run, since the list may be in either refresh state.
			pulltorefresh.onPullDownRefreshComplete();
			pulltorefresh.onPullUpRefreshComplete();
			pulltorefresh.setHasMoreData(hasMoreData);
			setLastUpdateTime();
		}
	}
}
