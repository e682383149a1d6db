/*
 * Shows a paged list of shop items in a pull-to-refresh list inside a fragment. newInstance packs
 * an index-chosen URL, a cache name, the index and an initial list into arguments, and onCreate
 * unpacks them. Pulling down fetches page 1 and replaces the items; the bottom load-more fetches
 * the current pageIndex and appends. GetDataTask posts to the URL plus page number, saves the raw
 * response, parses it, updates the shared mListItems and the adapter, and advances pageIndex only
 * when a full page came back. Tapping an item opens HomeFragmentDataInfo with that item's id,
 * image URL and counts.
 */
package com.jalvenex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.adapter.MShopAdapter;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.ShopItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.FileUtils;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.StringHelper;
import com.jalvenex.view.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragmentData extends BaseFragment implements View.OnClickListener{

	private List<ShopItem> mListItems;
	private String data;
	private View ll;
	ImageView[] imageViews;
	private int start_y = 0;
	private int stop_y = 0;
	boolean first = false;
	
	/**
	 * index selects the url and data entries from Configuration's arrays; mList is cast to
	 * ArrayList, so passing any other List type throws ClassCastException.
	 */
	public static BaseFragment newInstance(int index,List<ShopItem> mList) {
		BaseFragment fragmnet = new HomeFragmentData();
		Bundle bundle = new Bundle();
		bundle.putString("url", Configuration.urls[index]);
		bundle.putString("data", Configuration.datas[index]);
		bundle.putInt("index", index);
		bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mList);
		fragmnet.setArguments(bundle);
		return fragmnet;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		url = mBundle.getString("url");
		mListItems = mBundle.getParcelableArrayList("list");
		// The starting page comes from one of four DATA_COUNT constants chosen by index, so an
		// index outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
		pageIndex = new int[] {Configuration.DATA_COUNT1, Configuration.DATA_COUNT2, Configuration.DATA_COUNT3, Configuration.DATA_COUNT4}[mBundle.getInt("index")];
		data = mBundle.getString("data");
		/**
		 * 共享参数
		 */
		imageLoader = ((JalvenexApplication) getActivity().getApplicationContext()).getmImageLoader();
		options = ((JalvenexApplication) getActivity().getApplicationContext()).setOptions();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment_data, null);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.litview);
		initListView();
		return view;
	}

	
	private  void initListView() {
		// ll is looked up in the host activity's layout, not this fragment's view, so the activity
		// must contain R.id.ll; it serves as both the list's bottom bar and an adapter argument.
		ll = getActivity().findViewById(R.id.ll);
		mPullListView.setBottomBar((ViewGroup)ll);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setShowHead(false);
		
		mCurIndex = mLoadDataCount;
		mListView = mPullListView.getRefreshableView();
		mAdapter = new MShopAdapter(getActivity(), mListItems, mListView,(ViewGroup)ll,mPullListView,imageLoader,options);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});

		// 设置刷新监听器
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				mIsStart = true;
				// A refresh restarts paging: pageIndex becomes 1 and page 1 is requested, so after
				// a full page of five items comes back pageIndex becomes 2.
				if(NetworkProberUtil.isNetworkActivity(getActivity())){
					pageIndex=1;
					new GetDataTask().execute(1);
				}else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
					// Without a network the refresh is ended here, since no task will run to end
					// it.
					mPullListView.onPullDownRefreshComplete();
	    		}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				mIsStart = false;
				if(NetworkProberUtil.isNetworkActivity(getActivity())){
					// Load-more asks for whatever page pageIndex currently holds; it is only
					// advanced in onPostExecute after a full page arrives.
					new GetDataTask().execute(pageIndex);
				}else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
					mPullListView.onPullUpRefreshComplete();
	    		}
			}

		});

		mListView.setOnItemClickListener(mOnItemClickListener);
		// 设置数据加载时间
		setLastUpdateTime();
	}
	
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Waits two seconds on a new thread, then posts REFRESH_LIST through pichandler, which passes
	 * its code to handleOtherMessage.
	 */
	private void reload() {
		new Thread(new Runnable(){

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
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private MShopAdapter mAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private PullToRefreshListView mPullListView;
	private boolean mIsStart = true;
	/**
	 * Page size used as the end-of-data test: a response with fewer items means there are no more
	 * pages.
	 */
	private static final int mLoadDataCount = 5;
	private int mCurIndex = 1;
	private String url;
	private ListView mListView;
	private int pageIndex;
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent=new Intent(getActivity(),HomeFragmentDataInfo.class);
			Bundle bundle=new Bundle();
			// The list view position is one ahead of the mListItems index, so position 1 opens the
			// first item.
			ShopItem mShopItem=mListItems.get(position-1);
			bundle.putString("infoId", mShopItem.getInfoId());
			bundle.putString("infoUrl",mShopItem.getInfoImage_url());
			bundle.putString("infoCommentCount",mShopItem.getInfoCommentCount());
			bundle.putString("infoFavoriteCount",mShopItem.getInfoFavoriteCount());
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	};
	
	private class GetDataTask extends AsyncTask<Integer, Void, List<ShopItem>> {
		// the page this task asks for; a task started meanwhile has its own
		private int pIndex;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ShopItem> doInBackground(Integer... params) {
			List<ShopItem> mShop = null;
			try {
				pIndex = params[0];
				//加载下一页数据
				String mStr=HttpHelper.postHttpRquest(url+params[0], "","UTF-8");
				if(mStr!=null){
					// The raw response is saved under "home" with the data name before parsing, so
					// it is stored even if parsing yields nothing; a null response or an
					// IOException leaves mShop null.
					FileUtils.externalSaveFile("home", data, mStr);
					mShop = JsonListTool.parseHoneDataJson(mStr,getActivity(), false);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mShop;

		}

		@Override
		protected void onPostExecute(List<ShopItem> result) {

			super.onPostExecute(result);
			// Set after every finished task, whether or not data arrived.
			Configuration.isStart = true;
			boolean hasMore = true;// 默认值
			
			if (null != result) {
				
				// 加载的条目小于加载的条目时说明数据都加载完了，没有更多数据怎可显示更多，
				if (mLoadDataCount > result.size()) {
					hasMore = false;
				}else{
					pageIndex=pageIndex + 1;
				}
				
				// Page 1 replaces the list and later pages append. mListItems is the list the
				// adapter was built with, so it changes before onRefrash is called.
				if (pIndex == 1) {
					mListItems.clear();
				}
				
				//更新数据
				mListItems.addAll(result);
				mAdapter.onRefrash(mListItems);
				
			}

			// Both completions are called because either gesture may have started this task; on a
			// null result the spinner still stops and hasMore stays true, so load-more stays
			// available.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMore);// 决定底下是否显示显示更多
			setLastUpdateTime();
		}
	}

	/**
	 * Receives each message code from pichandler and does nothing here; a subclass can override
	 * it.
	 */
	protected void handleOtherMessage(int what) {
	}
	private static final int REFRESH_LIST = 0x10001;
	public static final int SHOW_RES_TOAST = 0x01;
	public static final int SHOW_STR_TOAST = 0x00;
	
	private Handler pichandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while the handling thread is interrupted.
			if (!Thread.currentThread().isInterrupted()) {
				handleOtherMessage(msg.what);
			}
		}
	};
	
	//设置刷新加载时间
	private void setLastUpdateTime() {
		// The label is the current time, passed through StringHelper.toUnixTimestamp and then
		// formatted as month-day hour:minute.
		String text = formatDateTime(StringHelper.toUnixTimestamp(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	
	// 时间格式化
	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
}
