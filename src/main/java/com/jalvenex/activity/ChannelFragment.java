/*
 * Home-page list of group items, loaded page by page from the server and cached on external
 * storage. The pull-to-refresh list reloads page 1 on pull-down and asks for pageIndex when
 * scrolled to the bottom. Each request runs in a GetDataTask, which saves the raw reply under
 * "home"/data, parses it into GroupItem objects and then, on the UI thread, replaces or extends
 * mListItems and refreshes the adapter. Once Configuration.isStart is true, a newly created view
 * shows the cached file instead of fetching; the first finished task sets that flag. A tapped row
 * opens ChannelFragmentDataInfo with that item's fields in the bundle.
 */
package com.jalvenex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.adapter.MGroupAdapter;
import com.jalvenex.domain.GroupInfoItem;
import com.jalvenex.domain.GroupItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.FileUtils;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.tool.SharedPreferenceUtil;
import com.jalvenex.view.PullToRefreshBase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页常规商品展示列表
 * 
 */
public class ChannelFragment extends Fragment implements View.OnClickListener  {
	private static final int REFRESH_LIST = 65537;
	public static final int SHOW_STR_TOAST = 0;

	public static final int SHOW_RES_TOAST = 1;

	/** 每页数据条数 */
	private static final int mLoadDataCount = 5;

	/**
	 * Same value as the case that mHandler matches.
	 */
	private static int showListMessage = 2000;

	ImageView[] imageViews;

	private MGroupAdapter mAdapter;

	private List<GroupItem> mListItems;

	private List<GroupInfoItem> mListItems2;

	private PullToRefreshListView mPullListView;

	private ListView mListView;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private View ll;

	private boolean mIsStart = true;

	private int mCurIndex = 1;

	/**
	 * Next page to request: it starts at 1, is reset to 1 on pull-down, and is advanced only when
	 * a full page arrives.
	 */
	private int pageIndex;

	private String url;

	private int start_y = 0;

	private int stop_y = 0;

	private String data;

	private SharedPreferenceUtil preference;

	private ProgersssDialog dialog;

	boolean first = false;
	@Override
	public void onClick(View v) {
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListItems = new ArrayList<GroupItem>();
		pageIndex = 1;
		// 群组相关
		url = "http://www.shop.example/api/client/get_list/count=5&infoType=10&page=";
		// File name of the cache, written by GetDataTask and read by readFile.
		data = "groupData";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.channel_fragment_data, null);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.litview);
		initListView();

		return view;
	}

	private void initListView() {
		// Looked up in the host activity's layout, so that view must already exist when
		// onCreateView runs.
		ll = getActivity().findViewById(R.id.ll);
		mPullListView.setBottomBar((ViewGroup) ll);
		// 设置禁止上拉加载
		mPullListView.setPullLoadEnabled(false);
		// 设置允许滚动到底部自动加载
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setShowHead(true);
		mCurIndex = mLoadDataCount;
		mListView = mPullListView.getRefreshableView();
		mAdapter = new MGroupAdapter(getActivity(), mListItems, mListView,
				(ViewGroup) ll,mPullListView);
		mListView.setAdapter(mAdapter);
		// Binds the still-empty list so the adapter starts from the shared mListItems.
		mAdapter.onRefrash(mListItems);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = true;
						if (NetworkProberUtil
								.isNetworkActivity(getActivity())) {
							// Starting again from page 1 makes onPostExecute clear the old rows
							// before adding the new ones.
							pageIndex = 1;
							new GetDataTask().execute(1);
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.not_found_net),
									Toast.LENGTH_SHORT).show();
							// Without a network no task runs, so the refresh indicator is stopped
							// here.
							mPullListView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = false;
						if (NetworkProberUtil
								.isNetworkActivity(getActivity())) {
							new GetDataTask().execute(pageIndex);
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.not_found_net),
									Toast.LENGTH_SHORT).show();
							mPullListView.onPullUpRefreshComplete();
						}
					}
				});
		mListView.setOnItemClickListener(mOnItemClickListener);
		setLastUpdateTime();
		preference = new SharedPreferenceUtil(getActivity());
		first = preference.readSharedPreferences("first", false);
		// isStart stays false until some GetDataTask finishes, so only the first load fetches;
		// later view creations show the cache.
		if (Configuration.isStart == false) {
			if (NetworkProberUtil.isNetworkActivity(getActivity())) {
				new GetDataTask().execute(1);
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.not_found_net),
						Toast.LENGTH_SHORT).show();
			}
		}else{
			readFile();//读取本地数据
		}
	}
	
	public void readFile() {
		// A null result leaves the list as it was; the cache holds only the page fetched last, so
		// at most that page appears.
		String json = FileUtils.externalReadFile("home", data);
		if (json != null) {
			List<GroupItem> groupItems = JsonListTool
					.parseGroupDataJson(json,getActivity(),false);
			mListItems.clear();
			mListItems.addAll(groupItems);
			mAdapter.onRefrash(mListItems);
		} 
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					ChannelFragmentDataInfo.class);
			Bundle bundle = new Bundle();
			// The row position is used directly as the index into mListItems.
			GroupItem mShopItem = mListItems.get(position);
			bundle.putParcelable("groupItem", mShopItem);
			bundle.putString("infoImageUrl", mShopItem.getInfoImage_url());
			bundle.putString("id", mShopItem.getInfoId());
			bundle.putString("infoCommentCount", mShopItem.getInfoCommentCount());
			bundle.putString("infoFavoriteCount", mShopItem.getInfoFavoriteCount());
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	};

	private Handler pichandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 需要检查是否有必要处理消息.判断当前线程是否已被打断.
			if (!Thread.currentThread().isInterrupted()) {
				handleOtherMessage(msg.what);
			}
		}
	};

	public void sendMessage(int what) {
		pichandler.sendEmptyMessage(what);
	}

	/**
	 * Empty hook for subclasses; messages sent through sendMessage end here.
	 */
	protected void handleOtherMessage(int what) {

	}

	private class GetDataTask extends AsyncTask<Integer, Void, List<GroupItem>> {
		// the page this task asks for; a task started meanwhile has its own
		private int pIndex;
		@Override
		protected void onPreExecute() {
			// Created before the background work starts and dismissed in onPostExecute, whether or
			// not data came back.
			dialog=new ProgersssDialog(getActivity());
			super.onPreExecute();
		}
		@Override
		protected List<GroupItem> doInBackground(Integer... params) {
			List<GroupItem> mShop = null;
			try {
				pIndex = params[0];
				String mStr = HttpHelper.postHttpRquest(url+params[0], "",
						"UTF-8");
				// A null reply, or an IOException, returns null, and the cache is overwritten only
				// when a reply arrives.
				if (mStr != null) {
					FileUtils.externalSaveFile("home", data, mStr);
					mShop = JsonListTool.parseGroupDataJson(
							mStr, getActivity(),
							false);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mShop;
		}

		@Override
		protected void onPostExecute(List<GroupItem> result) {
			super.onPostExecute(result);
			Configuration.isStart = true;
			boolean hasMoreData = false;
			Configuration.isGroupFirst = true;
			if (result != null) {
				// 5 items mean more may follow and pageIndex advances; 3 items end paging and
				// pageIndex stays the same.
				if (mLoadDataCount > result.size()) {
					hasMoreData = false;
				} else {
					hasMoreData = true;
					pageIndex++;
				}
				// Page 1 replaces the list; any later page appends to it.
				if (pIndex == 1) {
					mListItems.clear();
				}
				mListItems.addAll(result);
				mAdapter.onRefrash(mListItems);
			}

			// Both indicators are closed whichever direction started the task.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();
			dialog.dismiss();
		}
	}

	/**
	 * Handler处理
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same value as showListMessage.
			case 2000:
				mPullListView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// 0 yields an empty label; any other time is shown as month-day hour:minute.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

}
