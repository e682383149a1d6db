/*
 * Shows a group-buy deal in two stages. First it fills the pager and titles from the list data
 * passed in the intent. Then GetDataTask loads the full detail for extra "id" from
 * Configuration.SHOP_INFO and replaces that placeholder content. The join button stays disabled
 * until a detail has loaded, so its click handler can rely on mGroupInfoItem. That handler
 * forwards the deal's id, money, titles and raw image array to OrderActivity. pages is filled by
 * addPage and handed to the pager's adapter, which is notified after the images change.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.adapter.ViewPagerAdapter;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.GroupInfoItem;
import com.jalvenex.domain.GroupItem;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购详情页面：图片、价格、座位、时间、说明，参团进入订单页面
 */
public class ChannelFragmentDataInfo extends Activity {

	private ImageView back;
	private FrameLayout backfl;
	private TextView title;
	private TextView tv_right;

	/** 团购图片 */
	private ViewPager groupSlideShowView;
	private TextView shop_title;
	private TextView info_sub;
	/** 团购价 */
	private TextView shop_new_price;
	/** 原价 */
	private TextView shop_price;
	/** 已团人数 */
	private TextView group_number;
	/** 座位 */
	private TextView zuo_wei;
	/** 剩余名额 */
	private TextView group_shengyu;
	private TextView start_time;
	private TextView end_time;
	/** 团购说明 */
	private TextView group_text;
	/** 参团 */
	private Button gou_mai;

	private ProgressDialog progress;
	private JalvenexApplication app;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	/** 列表传来的信息（我的团购只传 id 和 infoImageUrl） */
	private GroupItem groupItem;
	private String infoImageUrl;
	private String id;

	private GroupInfoItem mGroupInfoItem;
	private List<ImageView> pages = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_fragment_data_info);
		// initData has to come first, because initView reads infoImageUrl and groupItem when it
		// builds the first page.
		initData();
		initView();
		// Cancelable, so the user can dismiss the dialog while loading continues in the
		// background.
		progress = ProgressDialog.show(ChannelFragmentDataInfo.this, "提示", "正在加载...", false, true);
		new GetDataTask().execute(id);
	}

	private void initData() {
		app = (JalvenexApplication) getApplication();
		options = app.setOptions();
		mImageLoader = app.getmImageLoader();
		Intent i = getIntent();
		groupItem = i.getParcelableExtra("groupItem");
		infoImageUrl = i.getStringExtra("infoImageUrl");
		id = i.getStringExtra("id");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		title = (TextView) findViewById(R.id.title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		groupSlideShowView = (ViewPager) findViewById(R.id.groupSlideShowView);
		shop_title = (TextView) findViewById(R.id.shop_title);
		info_sub = (TextView) findViewById(R.id.info_sub);
		shop_new_price = (TextView) findViewById(R.id.shop_new_price);
		shop_price = (TextView) findViewById(R.id.shop_price);
		group_number = (TextView) findViewById(R.id.group_number);
		zuo_wei = (TextView) findViewById(R.id.zuo_wei);
		group_shengyu = (TextView) findViewById(R.id.group_shengyu);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		group_text = (TextView) findViewById(R.id.group_text);
		gou_mai = (Button) findViewById(R.id.gou_mai);

		title.setText("团购详情");
		tv_right.setVisibility(View.GONE);
		// 原价划线
		shop_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// 详情未加载前先显示列表里的图片和标题
		addPage(infoImageUrl);
		if (groupItem != null) {
			shop_title.setText(groupItem.getInfoTitle());
			info_sub.setText(groupItem.getInfoSubTitle());
		}
		groupSlideShowView.setAdapter(new ViewPagerAdapter(pages));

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

		// 详情加载完才能参团
		gou_mai.setEnabled(false);
		gou_mai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChannelFragmentDataInfo.this, OrderActivity.class);
				intent.putExtra("id", mGroupInfoItem.getInfoId());
				intent.putExtra("infoMoney", mGroupInfoItem.getInfoMoney());
				intent.putExtra("infoTitle", mGroupInfoItem.getInfoTitle());
				intent.putExtra("infoSubTitle", mGroupInfoItem.getInfoSubTitle());
				intent.putExtra("infoUrl", mGroupInfoItem.getInfoImagesUrl());
				startActivity(intent);
			}
		});
	}

	private void addPage(String url) {
		// Each call appends one center-cropped image, loaded by the shared ImageLoader with the
		// app's default options. Callers notify the adapter themselves.
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageLoader.displayImage(url, image, options);
		pages.add(image);
	}

	private class GetDataTask extends AsyncTask<String, Void, GroupInfoItem> {

		@Override
		protected GroupInfoItem doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("id", params[0]));
			String rel = HttpHelper.jkhtpost(param, Configuration.SHOP_INFO);
			GroupInfoItem item = null;
			// A null response leaves item null, which onPostExecute reports as having no network.
			if (rel != null) {
				item = JsonListTool.parseGroupDataInfo(rel, ChannelFragmentDataInfo.this, true);
				// 订单页面读取原始的 infoImages_url 数组（[0][3] 为图片地址）
				try {
					// The raw infoImages_url array is kept as JSON text for OrderActivity. If the
					// key is missing, the JSONException is only printed and the item is still
					// returned.
					item.setInfoImagesUrl(new JSONObject(rel).getJSONObject("data")
							.getJSONArray("infoImages_url").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return item;
		}

		@Override
		protected void onPostExecute(GroupInfoItem result) {
			super.onPostExecute(result);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (result == null) {
				Toast.makeText(ChannelFragmentDataInfo.this,
						getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
				return;
			}
			// A parsed item without info text counts as a failed load, reported apart from a
			// network failure.
			if (result.getInfoText() == null) {
				Toast.makeText(ChannelFragmentDataInfo.this, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			mGroupInfoItem = result;
			shop_title.setText(result.getInfoTitle());
			info_sub.setText(result.getInfoSubTitle());
			shop_new_price.setText(String.format(getResources().getString(R.string.groupprice),
					result.getInfoMoney()));
			shop_price.setText("原价：￥" + result.getInfoPrice());
			// Both counts arrive as strings, and the remaining places are max minus have. For
			// example, a limit of 20 with 7 joined shows "剩余13个名额".
			int max = Integer.parseInt(result.getTuanMax());
			int have = Integer.parseInt(result.getTuanGroupNumber());
			group_number.setText("已团" + have + "人");
			zuo_wei.setText("限" + max + "人");
			group_shengyu.setText("剩余" + (max - have) + "个名额");
			start_time.setText("开始：" + JkhtPageTool.getDateXiangQing(result.getTuanStartTime()));
			end_time.setText("结束：" + JkhtPageTool.getDateXiangQing(result.getTuanEndTime()));
			group_text.setText(result.getInfoText());
			// 图片：mListSrc 为倒序，倒着取回原顺序
			List<String> srcs = result.getmListSrc();
			if (srcs != null && srcs.size() > 0) {
				// Clearing drops the placeholder page added in initView. As an example of the
				// reversal, a list [c, b, a] adds the pages a, b, c.
				pages.clear();
				for (int i = srcs.size() - 1; i >= 0; i--) {
					addPage(srcs.get(i));
				}
				groupSlideShowView.getAdapter().notifyDataSetChanged();
			}
			// Enabled only here, after mGroupInfoItem and every field are in place.
			gou_mai.setEnabled(true);
		}
	}
}
