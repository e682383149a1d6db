/*
 * Search screen: the user types a keyword or taps one of the preset terms. Either action hides the
 * preset list, shows the pull-to-refresh list with a progress dialog and starts GetDataTask for
 * page 0. GetDataTask posts count, keyword and page off the main thread, then on the main thread
 * merges the items into mListItems and builds the adapter and pull listeners when page 0 arrives.
 * Pull-down reloads page 0 and pull-up asks for pageIndex, which advances only after a full page.
 * Tapping a result opens HomeFragmentDataInfo with that item's id and image URL.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.adapter.MShopAdapter;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.ShopItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.StringHelper;
import com.jalvenex.view.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchActivity extends Activity{
	private ImageView iv_right,back;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private EditText search_content;
	private String search_param;
	ProgressDialog progress;
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private List<ShopItem> mListItems;
	private List<String> datas;
	private MShopAdapter mAdapter;
	
	private ListView content;
	/**
	 * Month-day hour:minute text for the list's last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	private String data;
	
	private boolean mIsStart = true;
	/**
	 * Page that pull-up requests next; it stays 0 until a page with at least mLoadDataCount items
	 * arrives.
	 */
	private int pageIndex;
	private int mCurIndex = 1;
	/**
	 * A page with fewer items than this ends further loading; requests ask for 20 per page, so 12
	 * items ends loading while 20 moves pageIndex on.
	 */
	private static final int mLoadDataCount = 5;

	private String search_list_url="http://www.shop.example/api/client/get_list/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
	
		imageLoader = ((JalvenexApplication) getApplicationContext())
				.getmImageLoader();
		options = ((JalvenexApplication) getApplicationContext())
				.setOptions();
		
		initView();
		initData();
		// Shows the preset keywords from initData as centred blue 15sp rows, each 100 px tall.
		ArrayAdapter<String> aa=new ArrayAdapter<String>(SearchActivity.this,
				android.R.layout.simple_list_item_1, datas){
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
//				如果希望对数据列表的视图做一下特殊处理的话，可以重写这个方法
				TextView tv = (TextView)view;
				tv.setGravity(Gravity.CENTER_HORIZONTAL
	                    | Gravity.CENTER_VERTICAL);
				tv.setTextSize(15);
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, 100));

		        tv.setTextColor(Color.rgb(30, 144, 255));
				return view;
			}
		};
		content.setAdapter(aa);
		content.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				content.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				progress = ProgressDialog.show(SearchActivity.this, "提示",
						"正在加载...", false, true);
				
				// The tapped preset becomes the keyword; requesting page 0 replaces any earlier
				// results.
				search_param=datas.get(position);
				new GetDataTask().execute(0);
				
			}
			
		});
	}
	private void initView(){
		content = (ListView) findViewById(R.id.searchtitle);
		search_content = (EditText)findViewById(R.id.content);
		iv_right=(ImageView)findViewById(R.id.search);
		mPullListView = (PullToRefreshListView) findViewById(R.id.litview);

		 // Focuses the search box and shows the keyboard now, then asks again after 998 ms from a
		 // Timer thread.
		 search_content.setFocusable(true);    
		    search_content.setFocusableInTouchMode(true);     
		    search_content.requestFocus();     
		    InputMethodManager inputManager =   
		                 (InputMethodManager)search_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
		    inputManager.showSoftInput(search_content, 0);   
		    Timer timer = new Timer();                                        
		          timer.schedule(new TimerTask() {                             

		             @Override    
		             public void run() {    
		                 InputMethodManager inputManager =   
		                     (InputMethodManager)search_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
		                 inputManager.showSoftInput(search_content, 0);   

		             }
		          }, 998);   
		
		iv_right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				content.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				progress = ProgressDialog.show(SearchActivity.this, "提示",
						"正在加载...", false, true);
				
				// The trimmed typed text is the keyword; an empty one is still sent.
				search_param=search_content.getText().toString().trim();
				new GetDataTask().execute(0);

			}

		});
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mListItems = new ArrayList<ShopItem>();
	}
	/**
	 * Called when a first page (0) comes in; later pages refresh the adapter it sets. Pull-down
	 * reloads page 0, and pull-up requests the current pageIndex.
	 */
	private void initPullListView(){
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setShowHead(true);
		
		mCurIndex = mLoadDataCount;
		// 设置ListItem不为空的Adapter
		mListView = mPullListView.getRefreshableView();

		// A new adapter over the shared mListItems is made each time page 0 arrives; later pages
		// only call onRefrash on it.
		mAdapter = new MShopAdapter(SearchActivity.this,
				mListItems, mListView,null,mPullListView,imageLoader,options);	
		mListView.setAdapter(mAdapter);

		// This empty listener is replaced by mOnItemClickListener at the end of this method.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
			
			}
		});

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = true;
						
						
						if (NetworkProberUtil
								.isNetworkActivity(SearchActivity.this)) {
							new GetDataTask().execute(0);
						} else {
							Toast.makeText(
									SearchActivity.this,
									getResources().getString(
											R.string.not_found_net), Toast.LENGTH_SHORT).show();
							// No task runs without a network, so the pull is marked complete here.
							mPullListView.onPullDownRefreshComplete();
						}
					
						
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下方ListView重新获取数据
						mIsStart = false;
						if (NetworkProberUtil
								.isNetworkActivity(SearchActivity.this)) {
							// pageIndex was advanced by onPostExecute after the last full page, so
							// this asks for the page after it.
							new GetDataTask().execute(pageIndex);
						} else {
							Toast.makeText(
									SearchActivity.this,
									getResources().getString(
											R.string.not_found_net), Toast.LENGTH_SHORT).show();
							mPullListView.onPullUpRefreshComplete();
						
							
						}
						
					}
				});

	
		mListView.setOnItemClickListener(mOnItemClickListener);
		
		setLastUpdateTime();
	}
	private void initData(){
		datas=new ArrayList<String>();
		datas.add("amazon");
		datas.add("iphone 6");
		datas.add("2014黑五");
		datas.add("新章");
		datas.add("新百伦");
		datas.add("佳明");
		datas.add("亚马逊直邮");
		datas.add("6pm");
		datas.add("Clarks");
		datas.add("ECCO");
		datas.add("李维斯");
		datas.add("拉夫劳伦");
		datas.add("yoox");
		datas.add("女式外套");
		datas.add("闪购");
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(StringHelper
				.toUnixTimestamp(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Returns an empty string for 0; otherwise formats the value as epoch milliseconds with
	 * mDateFormat.
	 */
	private String formatDateTime(long time) {
		if (0l == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	private class GetDataTask extends AsyncTask<Integer, Void, List<ShopItem>> {
		// the page this task asks for; a task started meanwhile has its own
		private int pIndex;

		@Override
		protected List<ShopItem> doInBackground(Integer... params) {
		
			// The first argument is the page number, and it is also sent as the "page" parameter.
			pIndex = params[0];
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("count", "20"));
			param.add(new BasicNameValuePair("keyword", search_param));
			param.add(new BasicNameValuePair("page", params[0] + ""));
			// A null reply leaves result null, which onPostExecute treats as having no more data.
			String rel = HttpHelper.jkhtpost(param,
					search_list_url);
			List<ShopItem> result = null;		
			if(rel!=null){
				result = JsonListTool.parseSearchList(rel,
						SearchActivity.this, true);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<ShopItem> result) {
			super.onPostExecute(result);
			
			
			if (progress != null & progress.isShowing()) {
				progress.dismiss();
				
			}
			
			
			// Worked cases: 20 items for page 2 set pageIndex to 3; 3 items leave pageIndex
			// unchanged and set hasMoreData to false. Page 0 clears the list before adding, so a
			// pull-down or a new search replaces the results.
			boolean hasMoreData = true;
			if (null != result) {
				if (mLoadDataCount > result.size()) {
					hasMoreData = false;
				} else {
					pageIndex = pIndex + 1;
				}

				if (pIndex == 0) {
					mListItems.clear();

				}

				mListItems.addAll(result);		
				// The adapter and pull listeners are built on the first page that arrives and
				// rebuilt on every page 0.
				if (mAdapter == null || pIndex == 0) {
					initPullListView();
				}
				mAdapter.onRefrash(mListItems);

			} else {
				hasMoreData = false;
	
			}

			// The same task serves the first search and both pull directions, so both completions
			// are signalled whichever one started it.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();
			
			InputMethodManager manager =   
	                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    
	        // Closes the keyboard opened for typing the query once results arrive.
	        manager.hideSoftInputFromWindow(search_content.getWindowToken(), 0);  
			
		}
	}
	/**
	 * arg2 is used directly as an index into mListItems, and the item's infoId and image URL go to
	 * the detail screen as extras.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0,
				View view, int arg2, long arg3) {

			Intent intent = new Intent(SearchActivity.this,
					HomeFragmentDataInfo.class);
			Bundle bundle = new Bundle();
			ShopItem mShopItem = mListItems.get(arg2);
			bundle.putString("infoId", mShopItem.getInfoId());
			bundle.putString("infoUrl", mShopItem.getInfoImage_url());
			intent.putExtras(bundle);
			SearchActivity.this.startActivity(intent);
		}

	};
}
