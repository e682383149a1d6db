/*
 * Adapter for the home lists and the search results, with rows recycled through ViewHolder. When a
 * bottom bar is passed, the constructor also builds the banner header. It splits each
 * Configuration.cities entry into a picture URL and an item id, puts one page per banner in a
 * ViewPager with a matching dot, and adds the header to the ListView as not selectable. A tap on a
 * banner opens HomeFragmentDataInfo with that banner's id and URL. onRefrash replaces the list of
 * rows.
 */
package com.jalvenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenex.R;
import com.jalvenex.activity.HomeFragmentDataInfo;
import com.jalvenex.domain.ShopItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.jalvenex.tool.Configuration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the home lists and of the search results (layout adapter_shop).
 * The home lists are the ones given the bottom bar: for them the adapter puts one header row on
 * the ListView, the banners of get_focus (Configuration.cities), so their item click uses
 * position-1. Search passes no bottom bar and gets no header.
 */
public class MShopAdapter extends BaseAdapter {
	private Context context;
	private List<ShopItem> list;
	/**
	 * Kept only so that addBanner can add the header.
	 */
	private ListView listView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	// 轮播图：每条是 "headImage_url infoId"
	private List<String> bannerUrls = new ArrayList<String>();
	private List<String> bannerIds = new ArrayList<String>();
	/**
	 * One dot per banner. onPageSelected lights the dot whose index equals the page.
	 */
	private ImageView[] dots;

	public MShopAdapter(Context context, List<ShopItem> list, ListView listView,
			ViewGroup bottomBar, PullToRefreshListView pullListView,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.listView = listView;
		this.imageLoader = imageLoader;
		this.options = options;
		// The banner is built only when a bottom bar is passed, so search results get no header.
		if (bottomBar != null) {
			addBanner();
		}
	}

	public void onRefrash(List<ShopItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * The header row: a ViewPager of the banner pictures with a row of dots. With no banners the
	 * pager is hidden but the header stays, so the rows keep their positions.
	 */
	private void addBanner() {
		if (Configuration.cities != null) {
			for (String s : Configuration.cities) {
				int i = s.lastIndexOf(' ');
				bannerUrls.add(s.substring(0, i));
				bannerIds.add(s.substring(i + 1));
			}
		}
		// Passing listView sets the layout parameters; attaching is left to addHeaderView.
		View head = LayoutInflater.from(context).inflate(R.layout.layout_slideshow, listView, false);
		ViewPager viewPager = (ViewPager) head.findViewById(R.id.viewPager);
		LinearLayout dotLayout = (LinearLayout) head.findViewById(R.id.dotLayout);

		final List<ImageView> pages = new ArrayList<ImageView>();
		dots = new ImageView[bannerUrls.size()];
		for (int i = 0; i < bannerUrls.size(); i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(bannerUrls.get(i), image, options);
			// A copy of the loop index for the click handler, so each banner opens its own entry.
			final int index = i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开轮播图对应的条目
					Intent intent = new Intent(context, HomeFragmentDataInfo.class);
					Bundle bundle = new Bundle();
					bundle.putString("infoId", bannerIds.get(index));
					bundle.putString("infoUrl", bannerUrls.get(index));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			pages.add(image);

			dots[i] = new ImageView(context);
			dots[i].setPadding(4, 0, 4, 0);
			// Only the first dot starts lit, matching the pager's first page.
			dots[i].setImageResource(i == 0 ? R.drawable.dot_focus : R.drawable.dot_blur);
			dotLayout.addView(dots[i]);
		}

		// With no banners, the pager and dots are hidden, but the header is still added below.
		if (pages.size() == 0) {
			viewPager.setVisibility(View.GONE);
			dotLayout.setVisibility(View.GONE);
		}
		// The adapter is set even when there are no pages, so the pager is never left without one.
		viewPager.setAdapter(new ViewPagerAdapter(pages));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.length; i++) {
					dots[i].setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
				}
			}
		});
		// 不可点选：表头的点击不走列表的 onItemClick
		listView.addHeaderView(head, null, false);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shop, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.shop_img);
			holder.title = (TextView) convertView.findViewById(R.id.shop_title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.shop_price);
			holder.from = (TextView) convertView.findViewById(R.id.shop_from);
			holder.zanCount = (TextView) convertView.findViewById(R.id.shop_zan_count);
			holder.commentCount = (TextView) convertView.findViewById(R.id.shop_liuyan_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getView gets positions that do not count the header, because the ListView wraps this
		// adapter once a header is added.
		ShopItem item = list.get(position);
		imageLoader.displayImage(item.getInfoImage_url(), holder.img, options);
		holder.title.setText(item.getInfoTitle());
		holder.subTitle.setText(item.getInfoSubTitle());
		holder.from.setText(item.getInfoFrom());
		// The counts are passed to setText as they are, so they must already be text.
		holder.zanCount.setText(item.getInfoFavoriteCount());
		holder.commentCount.setText(item.getInfoCommentCount());
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
		TextView subTitle;
		TextView from;
		TextView zanCount;
		TextView commentCount;
	}
}
