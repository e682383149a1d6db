/*
 * Shows a home-feed article. Comment and like counts arrive from the list through the intent and
 * are shown at once. GetDataTask then loads the detail for extra "infoId" from
 * Configuration.SHOP_INFO and fills the header and body. showText rebuilds the body by asking
 * JkhtPageTool which numbered segments are images, plain text or links, then adds one view per
 * segment to info_container. Liking runs on a plain thread and reports to myhandler with what
 * 1001, which raises the shown count on success. The two count fields are shared by all these
 * paths and are replaced with the server's values once the detail loads.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.ShopInfoItem;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页条目详情页面：标题、作者、时间、正文（JkhtPageTool 拆分的文字、图片、链接）、赞和评论
 */
public class HomeFragmentDataInfo extends Activity {

	private ImageView back;
	private FrameLayout backfl;
	private TextView title;
	private TextView tv_right;

	/** 详情控件 */
	private TextView info_title;
	private TextView info_sub;
	private ImageView info_author_pic;
	private TextView info_author_name;
	private TextView info_time;
	private TextView info_from;
	/** 正文容器 */
	private LinearLayout info_container;

	/** 赞、评论 */
	private TextView zan;
	private TextView zancount;
	private TextView comment_icon;
	private TextView comment_count;

	private ProgressDialog progress;
	private JalvenexApplication app;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Used for body images; options is used for the author face.
	 */
	private DisplayImageOptions optionsInfo;

	/** 列表传来的信息 */
	private String infoId;
	private String infoCommentCount;
	/**
	 * Shown as given, but the like handler parses this value as an integer.
	 */
	private String infoFavoriteCount;

	private ShopInfoItem mShopInfoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_fragment_data_info);
		initData();
		// initData must run first so that initView has the counts to display.
		initView();
		progress = ProgressDialog.show(HomeFragmentDataInfo.this, "提示", "正在加载...", false, true);
		new GetDataTask().execute(infoId);
	}

	private void initData() {
		app = (JalvenexApplication) getApplication();
		options = app.setOptions();
		optionsInfo = app.setOptionsInfo();
		mImageLoader = app.getmImageLoader();
		Intent i = getIntent();
		infoId = i.getStringExtra("infoId");
		infoCommentCount = i.getStringExtra("infoCommentCount");
		infoFavoriteCount = i.getStringExtra("infoFavoriteCount");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		title = (TextView) findViewById(R.id.title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		info_title = (TextView) findViewById(R.id.info_title);
		info_sub = (TextView) findViewById(R.id.info_sub);
		info_author_pic = (ImageView) findViewById(R.id.info_author_pic);
		info_author_name = (TextView) findViewById(R.id.info_author_name);
		info_time = (TextView) findViewById(R.id.info_time);
		info_from = (TextView) findViewById(R.id.info_from);
		info_container = (LinearLayout) findViewById(R.id.info_container);
		zan = (TextView) findViewById(R.id.zan);
		zancount = (TextView) findViewById(R.id.zancount);
		comment_icon = (TextView) findViewById(R.id.comment_icon);
		comment_count = (TextView) findViewById(R.id.comment_count);

		title.setText("详情");
		tv_right.setVisibility(View.GONE);
		zancount.setText(infoFavoriteCount);
		comment_count.setText(infoCommentCount);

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

		// 点赞，需要登录，服务器的提示直接显示
		zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("id", infoId));
						String rel = HttpHelper.jkhtpost(param, Configuration.ILike);
						// msg.obj carries the server message and the "status" bundle entry carries
						// the status code, which is what the handler reads.
						Message msg = myhandler.obtainMessage(1001, JsonListTool.parse(rel));
						Bundle b = new Bundle();
						b.putString("status", JsonListTool.parse2(rel));
						msg.setData(b);
						msg.sendToTarget();
					}
				}).start();
			}
		});

		// 查看评论
		View.OnClickListener commentListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeFragmentDataInfo.this, CommentListActivity.class);
				intent.putExtra("infoid", infoId);
				// Read at click time, so after loading it passes the server's count rather than
				// the one from the list.
				intent.putExtra("commentcount", infoCommentCount);
				startActivity(intent);
			}
		};
		comment_icon.setOnClickListener(commentListener);
		comment_count.setOnClickListener(commentListener);
	}

	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				Toast.makeText(HomeFragmentDataInfo.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				// Only status "1" counts the like; for example, "12" becomes "13". Any other
				// status just shows the server message.
				if ("1".equals(msg.getData().getString("status"))) {
					int count = Integer.parseInt(infoFavoriteCount) + 1;
					infoFavoriteCount = count + "";
					zancount.setText(infoFavoriteCount);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 按 JkhtPageTool 的拆分把正文逐段加入 info_container：图片段、文字段、链接段
	 */
	private void showText(String text) {
		// Cleared first so that a repeated call does not duplicate the body.
		info_container.removeAllViews();
		Map<String, String> images = JkhtPageTool.getlinewhere(text);
		// images maps a segment index to a key, and this map turns that key into the image URL.
		Map<String, String> imageUrls = mShopInfoItem.getMapImageUrl();
		Map<String, String> texts = JkhtPageTool.getOnlyText(text);
		int all = JkhtPageTool.getAllNumber(text);
		// Segments are visited from 0 to all-1, and the index as a string is the key in every map,
		// which keeps the body in its original order.
		for (int i = 0; i < all; i++) {
			String line = i + "";
			if (images.containsKey(line)) {
				// Without image URLs, image segments are skipped instead of being shown empty.
				if (imageUrls == null) {
					continue;
				}
				ImageView image = new ImageView(this);
				image.setAdjustViewBounds(true);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Full width, with the height taken from the image; adjustViewBounds keeps the
				// aspect ratio.
				info_container.addView(image, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mImageLoader.displayImage(imageUrls.get(images.get(line)), image, optionsInfo);
			} else if (texts.containsKey(line)) {
				TextView tv = newTextView();
				tv.setText(texts.get(line));
				info_container.addView(tv);
			} else {
				// 链接段：高亮显示链接文字，点击打开链接
				TextView tv = newTextView();
				// Any segment that is neither an image nor text is treated as a link segment. Both
				// its styled text and its URLs come from JkhtPageTool for index i.
				tv.setText(JkhtPageTool.getTextUrlSpanned(text, i));
				final Map<String, String> urls = JkhtPageTool.getTextUrlAll(text, i);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the first URL is opened, because the loop breaks after it.
						// Stripping the first and last characters turns "(x)" into "x".
						for (String url : urls.values()) {
							// 值带括号，如 "(http://...)"
							url = url.substring(1, url.length() - 1);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							break;
						}
					}
				});
				info_container.addView(tv);
			}
		}
	}

	private TextView newTextView() {
		TextView tv = new TextView(this);
		// Text is 16 sp, with 8 px padding above and below and 6 px of extra line spacing.
		tv.setTextSize(16);
		tv.setTextColor(0xff333333);
		tv.setLineSpacing(6, 1);
		tv.setPadding(0, 8, 0, 8);
		return tv;
	}

	private class GetDataTask extends AsyncTask<String, Void, ShopInfoItem> {

		@Override
		protected ShopInfoItem doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("id", params[0]));
			String rel = HttpHelper.jkhtpost(param, Configuration.SHOP_INFO);
			ShopInfoItem item = null;
			// A null response stays null and is reported as having no network.
			if (rel != null) {
				item = JsonListTool.parseHoneDataInfo(rel, HomeFragmentDataInfo.this, true);
			}
			return item;
		}

		@Override
		protected void onPostExecute(ShopInfoItem result) {
			super.onPostExecute(result);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (result == null) {
				Toast.makeText(HomeFragmentDataInfo.this,
						getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.getInfoText() == null) {
				Toast.makeText(HomeFragmentDataInfo.this, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			mShopInfoItem = result;
			info_title.setText(result.getInfoTitle());
			info_sub.setText(result.getInfoSubTitle());
			info_author_name.setText(result.getInfoAuthor());
			info_time.setText(JkhtPageTool.getDateXiangQing(result.getInfoCreateTime()));
			info_from.setText(result.getInfoFrom());
			mImageLoader.displayImage(result.getInfoAuthorFace_url(), info_author_pic, options);
			// The server counts replace those from the list, so later likes add to the fresh
			// value.
			infoCommentCount = result.getInfoCommentCount();
			infoFavoriteCount = result.getInfoFavoriteCount();
			zancount.setText(infoFavoriteCount);
			comment_count.setText(infoCommentCount);
			// Built last, because showText reads mShopInfoItem, which was set just above.
			showText(result.getInfoText());
		}
	}
}
