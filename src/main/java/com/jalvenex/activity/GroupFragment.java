/*
 * Shows a paged list of group items in a pull-to-refresh list, fetching pages of five over HTTP
 * and caching the raw response in a "home" file named by data. The first view either fetches page
 * 1 or, once Configuration.isStart is set, rebuilds the list from that cache. Pulling down reloads
 * page 1 and replaces the rows; pulling up requests pageIndex and appends. Every GetDataTask
 * merges its result into the shared mListItems, pushes it to MGroupAdapter, advances pageIndex
 * only after a full page and ends both refresh states. Tapping a row opens ChannelFragmentDataInfo
 * with that item.
 */
package com.jalvenex.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.adapter.MGroupAdapter;
import com.jalvenex.domain.GroupItem;
import com.jalvenex.domain.ShopItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.FileUtils;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.SharedPreferenceUtil;
import com.jalvenex.tool.StringHelper;
import com.jalvenex.view.PullToRefreshBase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Message code that reload posts through pichandler.
	 */
	private static final int REFRESH_LIST = 0x10001;

	private MGroupAdapter mAdapter;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private View ll;
	private RelativeLayout main_top;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private List<GroupItem> mListItems;
	private boolean mIsStart = true;
	private int mCurIndex = 1;
	/**
	 * A page shorter than this tells onPostExecute there is no more data; it matches count=5 in
	 * the request URL.
	 */
	private static final int mLoadDataCount = 5;// 每次加载5条

	private int start_y = 0;
	private int stop_y=0;

	private String url;
	private String data;
	/**
	 * Next page to request on pull-up; pull-down resets it to 1, and onPostExecute advances it
	 * only after a full page.
	 */
	private int pageIndex;
	private Typeface tf;

	private SharedPreferenceUtil preference;
	boolean first = false;
	public static final int SHOW_STR_TOAST = 0;

	public static final int SHOW_RES_TOAST = 1;

	/**
	 * index must be a valid position in both Configuration.urls and Configuration.datas, or the
	 * lookup throws ArrayIndexOutOfBoundsException; the cast throws ClassCastException unless the
	 * caller's list is an ArrayList.
	 */
	public static BaseFragment newInstance(int index, List<ShopItem> list) {
		BaseFragment fragment = new GroupFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", Configuration.urls[index]);
		bundle.putString("data", Configuration.datas[index]);
		bundle.putParcelableArrayList("list", (ArrayList<ShopItem>) list);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListItems = new ArrayList<GroupItem>();
		pageIndex = 1;
		// The url ends with "page=" so GetDataTask can append the page number, e.g. page 2 gives
		// "...page=2"; data names the cache file GetDataTask writes and readFile reads.
		url = "http://www.shop.example/api/client/get_list/count=5&infoType=10&page=";
		data = "groupData";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each time the view is recreated, initListView rebuilds the list wiring, while mListItems
		// created in onCreate is kept.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.channel_fragment_data, null);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.litview);
		main_top = (RelativeLayout) view.findViewById(R.id.main_top);
		initListView();
		return view;
	}

	private void initListView() {
		// R.id.ll is looked up in the activity's layout, not this fragment's view, so the activity
		// must already contain it; it is passed to the list and adapter as the bottom bar.
		ll = getActivity().findViewById(R.id.ll);
		mPullListView.setBottomBar((ViewGroup) ll);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setShowHead(true);
		mCurIndex = mLoadDataCount;
		mListView = mPullListView.getRefreshableView();
		mAdapter = new MGroupAdapter(getActivity(), mListItems, mListView,
				(ViewGroup) ll, mPullListView);
		mListView.setAdapter(mAdapter);
		mAdapter.onRefrash(mListItems);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// onPostExecute clears the rows when the page is 1, so pageIndex restarts here.
				// Without network no task will end the refresh, so it is completed at once.
				mIsStart = true;
				if(NetworkProberUtil.isNetworkActivity(getActivity())){
					pageIndex = 1;
					new GetDataTask().execute(1);
				}else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
					mPullListView.onPullDownRefreshComplete();
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the next unread page; its rows are appended to the current ones.
				mIsStart = false;
				if(NetworkProberUtil.isNetworkActivity(getActivity())){
					new GetDataTask().execute(pageIndex);
				}else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
					mPullListView.onPullUpRefreshComplete();
				}
				
			}
		});

		// Replaces the empty listener set above, so taps open the detail screen.
		mListView.setOnItemClickListener(mOnItemClickListener);
		setLastUpdateTime();
		preference = new SharedPreferenceUtil(getActivity());
		first = preference.readSharedPreferences("first", false);
		// Configuration.isStart turns true after any GetDataTask here finishes and after
		// HidddenFragment's load succeeds; until then page 1 is fetched, afterwards the cached
		// response is used. With no network only a toast is shown and the list stays empty.
		if (!Configuration.isStart) {
			if(NetworkProberUtil.isNetworkActivity(getActivity())){
				new GetDataTask().execute(1);
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
			}
		}else{
			readFile();
		}
	}
	
	/**
	 * Replaces the list with the cached items. If there is no cached file, it falls back to
	 * fetching page 1.
	 */
	public void readFile() {
		String json = FileUtils.externalReadFile("home", data);
		if (null != json) {
			List<GroupItem> groupItems = JsonListTool.parseGroupDataJson(json,
					getActivity(), false);
			// The list is refilled in place rather than reassigned, so the adapter and the click
			// listener keep working on the same object.
			mListItems.clear();
			mListItems.addAll(groupItems);
			mAdapter.onRefrash(mListItems);
		}else{
			if(NetworkProberUtil.isNetworkActivity(getActivity())){
				new GetDataTask().execute(1);
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class GetDataTask extends
			AsyncTask<Integer, Void, List<GroupItem>> {
		// the page this task asks for; a task started meanwhile has its own
		private int pIndex;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<GroupItem> doInBackground(Integer... params) {
			String mStr;
			List<GroupItem> mShop = null;
			try {
				// onPostExecute reads pIndex back to decide whether the result replaces or extends
				// the list.
				pIndex = params[0];
				mStr = HttpHelper.postHttpRquest(
						url + params[0], "", "UTF-8");
				if (mStr != null) {
					// The raw response is saved before parsing so readFile can rebuild the list
					// later. A null response saves nothing, and an IOException also leaves mShop
					// null, which onPostExecute treats as no more data.
					FileUtils.externalSaveFile("home", data, mStr);
					mShop = JsonListTool.parseGroupDataJson(mStr,
							getActivity(), false);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return mShop;
		}

		@Override
		protected void onPostExecute(List<GroupItem> result) {
			super.onPostExecute(result);
			// Both flags are set whether or not the load succeeded, so later views take the cache
			// path in initListView.
			Configuration.isStart=true;
			Configuration.isGroupFirst=true;
			boolean hasMoreData = true;
			if (null != result) {
				// Example: 5 rows for page 1 move pageIndex to 2 and keep loading on; 3 rows leave
				// pageIndex as it is and turn loading off.
				if (mLoadDataCount > result.size()) {
					hasMoreData = false;
				} else {
					pageIndex++;
				}
				// Page 1 is a full reload, so old rows are dropped; any other page appends.
				if (pIndex == 1) {
					mListItems.clear();
				}
				mListItems.addAll(result);
				mAdapter.onRefrash(mListItems);
			} else {
				hasMoreData = false;
			}
			// Both completions are called because the task cannot tell whether a pull-down, a
			// pull-up or the initial load started it.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();
		}
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getActivity(),
					ChannelFragmentDataInfo.class);
			Bundle bundle = new Bundle();
			// arg2 is used directly as an index into mListItems, so it must line up with the
			// adapter's rows.
			GroupItem mShopItem = mListItems.get(arg2);
			bundle.putParcelable("groupItem", mShopItem);
			bundle.putString("infoImageUrl", mShopItem.getInfoImage_url());
			bundle.putString("id", mShopItem.getInfoId());
			bundle.putString("infoCommentCount",mShopItem.getInfoCommentCount());
			bundle.putString("infoFavoriteCount",mShopItem.getInfoFavoriteCount());
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	};

	ImageView[] imageViews;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and passes the message code on to handleOtherMessage.
	 */
	private Handler pichandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				handleOtherMessage(msg.what);
			}
		}
	};

	/**
	 * Waits two seconds on a background thread, then posts REFRESH_LIST through pichandler; an
	 * interrupt during the sleep is printed and the message is still sent.
	 */
	private void reload() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendMessage(REFRESH_LIST);
			}
		}).start();
	}

	public void sendMessage(int what) {
		pichandler.sendEmptyMessage(what);
	}

	/**
	 * Does nothing here; being protected, a subclass can override it to act on codes such as
	 * REFRESH_LIST.
	 */
	protected void handleOtherMessage(int what) {
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(StringHelper.toUnixTimestamp(System
				.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * A zero time yields an empty label; any other value is read by Date as milliseconds and shown
	 * as month-day hour:minute.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));

	}

}
