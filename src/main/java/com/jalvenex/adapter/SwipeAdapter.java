/*
 * Adapter for the liked items. Each inflated row gets a right-hand delete view fixed at
 * rightWidth, which a swipe list scrolls into sight. Rows are recycled through ViewHolder, and
 * every bind sets the row's texts, picture and delete click again. A delete click reports the
 * row's current position to the listener registered with setOnRightItemClickListener, if there is
 * one. onRefrash swaps in a new list.
 */
package com.jalvenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.GroupItem;
import com.jalvenex.view.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the liked items (layout like_adapter_shop). A row is the liked item as wide as the list
 * (item_left) followed by a delete view of rightWidth px (item_right) that lies beyond the list's
 * right edge; SwipeListView scrolls the row to show it, and a tap on it calls the listener.
 */
public class SwipeAdapter extends BaseAdapter {
	private Context context;
	private List<GroupItem> list;
	/**
	 * The delete view's width in px, applied when a row is inflated.
	 */
	private int rightWidth;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * May be null; delete taps are then ignored.
	 */
	private onRightItemClickListener mListener;

	public interface onRightItemClickListener {
		/**
		 * Gets the tapped delete view and the row position it was bound to.
		 */
		void onRightItemClick(View v, int position);
	}

	public SwipeAdapter(Context context, List<GroupItem> list, int rightWidth,
			SwipeListView swipeListView) {
		this.context = context;
		this.list = list;
		this.rightWidth = rightWidth;
		JalvenexApplication app = (JalvenexApplication) context.getApplicationContext();
		imageLoader = app.getmImageLoader();
		options = app.setOptions();
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the list with the caller's own instance, so later changes the caller makes to it
	 * show on the next redraw.
	 */
	public void onRefrash(List<GroupItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// LikeAllActivity hands over the task's result, which is null when nothing came back.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.like_adapter_shop, parent, false);
			holder = new ViewHolder();
			holder.right = convertView.findViewById(R.id.item_right);
			holder.img = (ImageView) convertView.findViewById(R.id.shop_img);
			holder.title = (TextView) convertView.findViewById(R.id.shop_title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.shop_price);
			holder.from = (TextView) convertView.findViewById(R.id.shop_from);
			// 左边与列表同宽（布局里 match_parent），右边的删除按钮宽 rightWidth，在列表右边以外
			holder.right.setLayoutParams(new LinearLayout.LayoutParams(
					rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupItem item = list.get(position);
		imageLoader.displayImage(item.getInfoImage_url(), holder.img, options);
		holder.title.setText(item.getInfoTitle());
		holder.subTitle.setText(item.getInfoSubTitle());
		holder.from.setText(item.getInfoFrom());
		// Set on every bind, so a recycled row reports its new position, not the one it was first
		// made for.
		holder.right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		View right;
		ImageView img;
		TextView title;
		TextView subTitle;
		TextView from;
	}
}
