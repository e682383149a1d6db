/*
 * Lists the user's liked items in a swipeable list where a row can be deleted from its right view,
 * while tapping a row does nothing. onCreate wires the back controls and the adapter and, when a
 * network is active, starts GetDataTask for page 1; its result becomes both the activity's list
 * and the adapter's data. A right-view click saves the row position, then builds DeleteDataTask,
 * which captures that row's item and posts its id. A server status of "1" removes the captured
 * item and refreshes the list.
 */
package com.jalvenex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.adapter.SwipeAdapter;
import com.jalvenex.domain.GroupItem;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.view.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LikeAllInfoActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Fixed page size placed into url, so page 1 is requested as .../get_like_list/count=5&page=1.
	 */
	private static final int mLoadDataCount = 5;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private SwipeListView mPullListView;

	private FrameLayout backfl;
	private ImageView back;
	private String url, deleteUrl,data;

	/**
	 * Records the page number of the most recent GetDataTask run.
	 */
	private int pIndex;
	private int pageIndex;

	/**
	 * First the empty list given to the adapter, later replaced by GetDataTask's result; deletes
	 * remove from whatever list it holds then.
	 */
	private List<GroupItem> mListItems;
	private SwipeAdapter mAdapter;
	private View ll;
	private ProgersssDialog dialog;
	private boolean mIsStart = true;
	private int mCurIndex = 1;
	private int start_y = 0;
	private int stop_y = 0;
	boolean first = false;
	/**
	 * Written by the right-click listener and read once by each DeleteDataTask as it is built.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_all_activity);
		mListItems = new ArrayList<GroupItem>();
		url = "http://www.shop.example/api/client/get_like_list/count=" + mLoadDataCount + "&page=";
		deleteUrl = "http://www.shop.example/api/client/delete_like/";
		data = "groupData";
		mPullListView = (SwipeListView) findViewById(R.id.litview);

		backfl = (FrameLayout) findViewById(R.id.backfl);
		backfl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter receives the list view itself along with its right-view width.
		mAdapter = new SwipeAdapter(this,mListItems,mPullListView.getRightViewWidth(),mPullListView);
		mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// DeleteDataTask takes the row at this position when it is made, and removes it
				// only after the server confirms.
				LikeAllInfoActivity.this.position = position;
					// The row's info id is what DeleteDataTask sends as its "id" parameter.
					new DeleteDataTask().execute(mListItems.get(position).getInfoId());
			}
		});
		mPullListView.setAdapter(mAdapter);
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

			}
		});
		dialog = new ProgersssDialog(LikeAllInfoActivity.this);
		// With no active network a toast appears and no request is made.
		if (NetworkProberUtil.isNetworkActivity(LikeAllInfoActivity.this)) {

			new GetDataTask().execute(1);
		} else {
			Toast.makeText(LikeAllInfoActivity.this, getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
		}
	}

	private class GetDataTask extends AsyncTask<Integer, Void, List<GroupItem>> {

		@Override
		protected List<GroupItem> doInBackground(Integer... params) {
			List<GroupItem> mShop = null;
			// Runs on a background thread; the page number is appended to url and posted with an
			// empty parameter list.
			pIndex = params[0];
			List<NameValuePair> param = new ArrayList<NameValuePair>();	
			String mStr = HttpHelper.jkhtpost(param, url + params[0]);
			// If the post returns null, the task hands null to onPostExecute.
			if (mStr != null) {
				mShop = JsonListTool.parseGroupDataJsonlike(mStr, LikeAllInfoActivity.this,false);
			}
			return mShop;
		}

		@Override
		protected void onPostExecute(List<GroupItem> result) {
			super.onPostExecute(result);
			// Set after every completed load, regardless of whether parsing produced a list.
			Configuration.isGroupFirst = true;
			// Field and adapter end up sharing one list, so later deletes act on what is
			// displayed; a null result sets the field to null.
			mListItems = result;
			mAdapter.onRefrash(result);
			dialog.dismiss();
		}

	}

	
	private class DeleteDataTask extends AsyncTask<String, Void, String> {
		// the row this delete was started for, whatever is swiped before the answer comes
		private GroupItem item = mListItems.get(position);

		@Override
		protected String doInBackground(String... params) {
			String status = null;
			List<NameValuePair> param = new ArrayList<NameValuePair>();	
			// Sends the id as a form parameter to the fixed delete URL.
			param.add(new BasicNameValuePair("id", ""+params[0]));
		  String mStr = HttpHelper.jkhtpost(param, deleteUrl);
			if (mStr != null) {
				status = JsonListTool.parseDeleteDataJsonlike(mStr, LikeAllInfoActivity.this,false);	
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any status other than "1", including a null response, keeps the row.
			if (result!=null && result.equals("1")) {
				// Removal by object means rows that shifted while the request ran make no
				// difference.
				mListItems.remove(item);
				mAdapter.onRefrash(mListItems);
				// Hides the right view that was swiped open for the deleted row.
				mPullListView.hiddenRight(SwipeListView.mCurrentItemView);
			}
		}

	}
	
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * Packs the GroupItem as a Parcelable under "groupItem" along with "infoImageUrl" and "id",
	 * then opens HomeFragmentDataInfo.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            Intent intent = new Intent(LikeAllInfoActivity.this, HomeFragmentDataInfo.class);
            Bundle bundle = new Bundle();
            GroupItem mShopItem = mListItems.get(position);
            bundle.putParcelable("groupItem", mShopItem);
            bundle.putString("infoImageUrl",mShopItem.getInfoImage_url());
            bundle.putString("id",mShopItem.getInfoId());
            intent.putExtras(bundle);
            startActivity(intent);

        }
    };
	
}
