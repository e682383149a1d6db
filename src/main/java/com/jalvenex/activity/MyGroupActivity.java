/*
 * Shows the signed-in user's orders in a pull-to-refresh list, paging them in from the server and
 * letting the user pay, track or delete an order. onCreate starts a GetDataTask for page 0, and
 * the list view and its adapter are only set up when that first result arrives, in onPostExecute
 * via initListView. Later pages are appended by pull-up, while pull-down and a successful delete
 * both reload from page 0. The fields pageIndex, grouplists and progress are shared between the
 * task, the adapter callbacks and myHandler, all of which run on the main thread apart from
 * doInBackground and the delete thread.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.dialog.MyDialog;
import com.jalvenex.domain.MyGroupItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.fontsHpler;
import com.jalvenex.view.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @ClassName: MyGroupActivity
 * @Description: 我的团购页面
 *
 */
public class MyGroupActivity extends Activity {
	
	private FrameLayout backfl;
	private ImageView back;
	private TextView title;
	private ListView listview;
	private PullToRefreshListView pulltorefresh;
	/**
	 * Backing list that the adapter holds by reference; onPostExecute clears it for page 0 and
	 * appends to it for later pages.
	 */
	private List <MyGroupItem> grouplists;
    private String MyGroupUrl = "http://www.shop.example/api/client/get_order_list/";
 
    private JalvenexApplication app;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Page that the next pull-up asks for; onPostExecute only moves it forward when a page comes
     * back larger than mLoadDataCount.
     */
    private int pageIndex;
    /**
     * Shared by the initial load and by deletes; whichever of onPostExecute or myHandler finishes
     * the work dismisses it.
     */
    private ProgressDialog progress;
    private Typeface tf;
    private LinearLayout mygroup;
    /**
     * Overwritten by every getView call, so it only holds the last bound row's total; the per-row
     * total travels in each row's hiddenprice view instead.
     */
    private int prices;
    private GroupAdapter adapter;
    /**
     * Threshold for paging: a page of this many items or fewer is taken as the last one.
     */
    private static final int mLoadDataCount = 5;
    private String deleteurl="http://www.shop.example/api/client/delete_order/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygroup);
		// initData must run first because initView applies the typeface tf that it loads.
		initData();
		initView();
		// Without a network no task starts, so the list view and adapter are never created until a
		// later load succeeds.
		if (NetworkProberUtil.isNetworkActivity(MyGroupActivity.this)) {
			progress = ProgressDialog.show(MyGroupActivity.this, "提示", "正在加载...", false, true);
			new GetDataTask().execute(0);
		}else{
			Toast.makeText(MyGroupActivity.this, getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
		}
	}


	private void initData() {
		app = (JalvenexApplication) getApplication();
		options = app.setOptions();
		mImageLoader = app.getmImageLoader();
		grouplists=new ArrayList<MyGroupItem>();
		tf=Typeface.createFromAsset(getAssets(), "fonts/font_f.ttf");
	}


	private void initView() {
		backfl=(FrameLayout)findViewById(R.id.backfl);
		mygroup=(LinearLayout)findViewById(R.id.mygroup);
		fontsHpler.changeFonts(mygroup, this, tf);
		pulltorefresh=(PullToRefreshListView)findViewById(R.id.listview);
		back=(ImageView)findViewById(R.id.back);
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
	}
	
	/**
	 * Called again for every page-0 result, so each full reload builds a fresh GroupAdapter over
	 * the same grouplists and reattaches all listeners.
	 */
	private void initListView() {
		// Loading more is triggered by scrolling to the end rather than by a pull-up gesture;
		// pull-down refresh stays available.
		pulltorefresh.setPullLoadEnabled(false);
		pulltorefresh.setScrollLoadEnabled(true);
		pulltorefresh.setShowHead(true);
		listview = pulltorefresh.getRefreshableView();
		adapter = new GroupAdapter(MyGroupActivity.this, listview, grouplists);
		listview.setAdapter(adapter);
		listview.setDivider(null);
		adapter.onRefrash(grouplists);
		pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkProberUtil.isNetworkActivity(MyGroupActivity.this)) {	
					// A pull-down restarts paging, and onPostExecute clears the list because the
					// task's page is 0.
					pageIndex = 0;
					new GetDataTask().execute(0);
				} else {
					Toast.makeText(MyGroupActivity.this, getResources().getString(R.string.not_found_net),
							Toast.LENGTH_SHORT).show();
					// The refresh indicator must be closed here because no task will reach
					// onPostExecute to close it.
					pulltorefresh.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkProberUtil.isNetworkActivity(MyGroupActivity.this)) {
					new GetDataTask().execute(pageIndex);
				} else {
					Toast.makeText(MyGroupActivity.this, getResources().getString(R.string.not_found_net),
							Toast.LENGTH_SHORT).show();
					pulltorefresh.onPullUpRefreshComplete();
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyGroupActivity.this, ChannelFragmentDataInfo.class);
				Bundle bundle = new Bundle();
				// Position is used straight as an index into grouplists, so it assumes the list
				// has no header rows shifting positions.
				bundle.putString("id", grouplists.get(position).getInfoId());
				bundle.putString("infoImageUrl", grouplists.get(position).getInfoImage_url());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
			}

		});
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pulltorefresh.setLastUpdatedLabel(text);
	}
	/**
	 * A time of 0 yields an empty label; any other millisecond value is formatted as month-day
	 * hour:minute, for example 03-07 14:05.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	/**
	 * parm1:下载的页数，从0开始，之后递增1
	 * 
	 */
	@SuppressWarnings("unchecked")
	class GetDataTask extends AsyncTask<Integer, Void, List<MyGroupItem>> {
		// the page this task asks for; a task started meanwhile has its own
		private int pIndex;

		@Override
		protected List<MyGroupItem> doInBackground(Integer... params) {
			// Stored so onPostExecute, which receives only the result, knows whether this was a
			// first page.
			pIndex = params[0];
			SharePreferenceUtil spf = new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("page", params[0] + ""));
			param.add(new BasicNameValuePair("userId", spf.getId()));
			// A null reply, such as a failed request, leaves groups null, which onPostExecute
			// treats as no more data.
			String rel = HttpHelper.jkhtpost(param, MyGroupUrl);
			List<MyGroupItem> groups=null;
			if(rel!=null){
				groups=JsonListTool.parseMyGroupList(rel, MyGroupActivity.this,true);
			}
			return groups;
		}

		@Override
		protected void onPostExecute(List<MyGroupItem> result) {

			super.onPostExecute(result);
			if (progress != null && progress.isShowing()){
				progress.dismiss();
			}
			boolean hasMoreData = true;
			if (result != null) {
				// For example, 5 items returned ends paging and keeps pageIndex, while 6 items
				// moves pageIndex from 0 to 1 for the next pull-up.
				if (mLoadDataCount >= result.size()){
					hasMoreData = false;
				}
				else{
					pageIndex++;
				}
				// Clearing only after a non-null result keeps the old rows on screen when a reload
				// fails.
				if (0 == pIndex){
					grouplists.clear();
				}
				grouplists.addAll(result);
				result.size();
			} else {
				hasMoreData = false;
			}

			// a first page sets the list up anew; a later page refreshes it, so it keeps its place
			if (adapter == null || 0 == pIndex) {
				initListView();
			} else {
				adapter.onRefrash(grouplists);
			}
			// Both indicators are closed because the same task serves pull-down, pull-up and
			// reloads after a delete.
			pulltorefresh.onPullDownRefreshComplete();
			pulltorefresh.onPullUpRefreshComplete();
			pulltorefresh.setHasMoreData(hasMoreData);
			setLastUpdateTime();
		}
	}
	
	/**
	 * Binds each order to a row and, through the list's scroll callbacks, locks the
	 * SyncImageLoader while the user scrolls or flings and unlocks it for the visible range once
	 * scrolling stops.
	 */
	class GroupAdapter extends BaseAdapter{
		private ListView listview;
		private List<MyGroupItem> grouplist;
		private Context context;
		private SyncImageLoader syncImageLoader;
		private int lvIndext = 0;
		private MyDialog myDialog;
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

		
		public SyncImageLoader getSyncImageLoader() {
			return syncImageLoader;
		}
		
		public GroupAdapter(Context context,ListView listview,List<MyGroupItem> grouplist){
			this.context=context;
			this.listview=listview;
			this.grouplist=grouplist;
			// The adapter registers itself on the activity's pulltorefresh, so every new adapter
			// replaces the previous one's scroll callbacks.
			pulltorefresh.setOnPullListView(mOnPullListView);
			syncImageLoader = new SyncImageLoader();
			
		}
		
		public void setSyncImageLoader(SyncImageLoader syncImageLoader) {
			this.syncImageLoader = syncImageLoader;
		}
		public void onRefrash(List <MyGroupItem> grouplist) {
			this.grouplist = grouplist;
			notifyDataSetChanged();
		}
		
		/**
		 * Clamps the last visible position to the final item index; for example, with 4 items and
		 * a reported last position of 5, end becomes 3.
		 */
		public void loadImage( ) {
			final int start = listview.getFirstVisiblePosition();
			int end =listview.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			syncImageLoader.setLoadLimit(start, end);
			syncImageLoader.unlock();
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are recycled, so every child found below is reset on each bind; any state left
			// unset would carry over from the previous row.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_mygroup, null);
			}
			TextView group_count=(TextView)convertView.findViewById(R.id.mygroup_count);
			ImageView group_head=(ImageView)convertView.findViewById(R.id.mygroup_head);
			TextView group_price=(TextView)convertView.findViewById(R.id.mygroup_price);
			TextView group_status=(TextView)convertView.findViewById(R.id.mygroup_status);
			TextView group_title=(TextView)convertView.findViewById(R.id.mygroup_title);
			TextView group_allprice=(TextView)convertView.findViewById(R.id.allprice);
			TextView fastmailid=(TextView)convertView.findViewById(R.id.fastmailid);
			final TextView hiddenprice=(TextView)convertView.findViewById(R.id.hiddenprice);
			final ImageView group_btn=(ImageView)convertView.findViewById(R.id.payorsee);
			final RelativeLayout rl_fastmail=(RelativeLayout)convertView.findViewById(R.id.rl_fastmail);
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					 myDialog=new MyDialog(MyGroupActivity.this, new MyDialog.MyDialogListener() {
							
							@Override
							public void sureclick() {
								// Not cancelable, so it stays up until myHandler or the reload
								// started by myHandler dismisses it.
								progress=ProgressDialog.show(MyGroupActivity.this, "提示", "正在删除...", false,false);
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										List<NameValuePair> param = new ArrayList<NameValuePair>();
										// Runs on a background thread and reads the row by its
										// captured position, which depends on the list not having
										// been reloaded meanwhile.
										param.add(new BasicNameValuePair("id", grouplist.get(position).getInfoOrderId()));
										String rel = HttpHelper.jkhtpost(param, deleteurl);
										String data=null;
										if (rel != null) {
											data= JsonListTool.parse(rel);
										} 
										// The dialog goes along as the message object so the
										// handler on the main thread can dismiss it; data is null
										// when the request got no reply.
										Message msg=myHandler.obtainMessage(101, myDialog);
										Bundle b=new Bundle();
										b.putString("data", data);
										msg.setData(b);
										msg.sendToTarget();
									}
								}).start();
								
							}
							
							@Override
							public void cancleclick() {
								if(myDialog!=null&&myDialog.isShowing()){
									myDialog.dismiss();
								}
							}
						}, "确定要删除该订单吗？");
						myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						WindowManager.LayoutParams layoutParams = myDialog.getWindow().getAttributes();
						// Fixed window size in pixels, not density-independent units.
						layoutParams.width=300;
						layoutParams.height=200;
						myDialog.getWindow().setAttributes(layoutParams);
						myDialog.show();
					 return false;
				}
			});
			fastmailid.setText(grouplist.get(position).getInfoTradeNo());
			group_count.setText(grouplist.get(position).getInfoNumber());
			group_price.setText(grouplist.get(position).getInfoPrice());
			group_title.setText(grouplist.get(position).getInfoSubTitle());
			int price = 0;
			int num = 0;
			// Empty or null price and quantity count as 0; otherwise they must be whole-number
			// text, since parseInt throws NumberFormatException on input such as a decimal.
			if (grouplist.get(position).getInfoPrice() !=null && !"".equals(grouplist.get(position).getInfoPrice())){
				price = Integer.parseInt(grouplist.get(position).getInfoPrice());
			}
			if (grouplist.get(position).getInfoNumber() !=null && !"".equals(grouplist.get(position).getInfoNumber())){
				num = Integer.parseInt(grouplist.get(position).getInfoNumber());
			}
			// For example, price 12 and quantity 3 give 36, shown as the row total and kept in
			// hiddenprice for the pay button.
			prices=price * num;
			hiddenprice.setText(prices+"");
			group_allprice.setText(num * price+"");
			mImageLoader.displayImage(grouplist.get(position).getInfoImage_url(), group_head, options);
			// Reset on every bind so a recycled row does not keep an expanded logistics panel or a
			// hidden button from another order.
			rl_fastmail.setVisibility(View.GONE);
			group_btn.setVisibility(View.VISIBLE);
			if("CHECKED".equals(grouplist.get(position).getInfoStatus())){
				group_status.setText("查看物流");
				group_btn.setBackgroundResource(R.drawable.goods_normal);
				group_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Toggles the logistics panel and swaps the button image to match its open
						// or closed state.
						if(rl_fastmail.getVisibility() != View.VISIBLE){
							group_btn.setBackgroundResource(R.drawable.goods_selected);
							rl_fastmail.setVisibility(View.VISIBLE);
						}else{
							group_btn.setBackgroundResource(R.drawable.goods_normal);
							rl_fastmail.setVisibility(View.GONE);
						}
					}
				});
				
			}else if("NORMAL".equals(grouplist.get(position).getInfoStatus())){
				group_status.setText("等待付款");
				group_btn.setBackgroundResource(R.drawable.nowpay);
				group_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(MyGroupActivity.this, OrderSuccessActivity.class);
						intent.putExtra("OrderId", grouplist.get(position).getInfoOrderId());
						intent.putExtra("infoTitle", grouplist.get(position).getInfoTitle());
						intent.putExtra("infoSubTitle", grouplist.get(position).getInfoSubTitle());
						// Reads the total from this row's hidden view because the shared prices
						// field may belong to another row by now.
						intent.putExtra("prices", hiddenprice.getText().toString());
						startActivityForResult(intent, 1001);
					}
				});
				
			}else if("CANCEL".equals(grouplist.get(position).getInfoStatus())){
				group_status.setText("订单失效");
				group_btn.setVisibility(View.GONE);
			}else if("PAYED".equals(grouplist.get(position).getInfoStatus())){
				group_status.setText("等待发货");
				group_btn.setVisibility(View.GONE);
			}
			// Reapplied on every bind because newly inflated rows start with the default typeface.
			fontsHpler.changeFonts((ViewGroup) convertView, MyGroupActivity.this, tf);
			return convertView;
		}
	
	class ViewHolder{
		TextView group_status,group_count,group_price,group_allprice,group_title;
		ImageView group_btn;
		ImageView group_head;
		RelativeLayout rl_fastmail;
	}
		
	}
	/**
	 * Created on the main thread, so delete results from the background thread are handled where
	 * views and dialogs can be touched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				Bundle b=msg.getData();
				String data=b.getString("data");
				MyDialog dialog=(MyDialog)msg.obj;
				dialog.dismiss();
				Toast.makeText(MyGroupActivity.this,data, Toast.LENGTH_SHORT).show();
				// When the server refuses the delete, only the progress dialog is closed and the
				// list is left as is.
				if("不能删除此订单".equals(data)){
					if (progress != null && progress.isShowing()){
						progress.dismiss();
					}
				}else{
					// Any other reply, including a null one, reloads from page 0, and that task's
					// onPostExecute dismisses the progress dialog.
					pageIndex = 0;
					if (NetworkProberUtil.isNetworkActivity(MyGroupActivity.this)) {
						new GetDataTask().execute(0);
					}else{
						Toast.makeText(MyGroupActivity.this, getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
						progress.dismiss();
					}
				}
				break;
			}
		}
	};
}
