/*
 * Adapter for the group-buy lists. It recycles rows through ViewHolder and fills them with a
 * GroupItem's picture, title, prices and head counts. Pictures come from the application's shared
 * ImageLoader with the application's display options. onRefrash replaces the whole list, and
 * getCount treats a null list as empty.
 */
package com.jalvenex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.GroupItem;
import com.jalvenex.listview.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the group-buy lists (layout adapter_group). No header row: GroupFragment and
 * ChannelFragment index their items by the row position itself.
 */
public class MGroupAdapter extends BaseAdapter {
	private Context context;
	private List<GroupItem> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Only context and list are kept; the loader and options are taken from the application.
	 */
	public MGroupAdapter(Context context, List<GroupItem> list, ListView listView,
			ViewGroup bottomBar, PullToRefreshListView pullListView) {
		this.context = context;
		this.list = list;
		JalvenexApplication app = (JalvenexApplication) context.getApplicationContext();
		imageLoader = app.getmImageLoader();
		options = app.setOptions();
	}

	/**
	 * Swaps in the caller's list as it is and redraws.
	 */
	public void onRefrash(List<GroupItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never called for it.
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
			// Inflating against parent without attaching it keeps the layout's own parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_group, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.shop_img);
			holder.title = (TextView) convertView.findViewById(R.id.shop_title);
			holder.newPrice = (TextView) convertView.findViewById(R.id.shop_new_price);
			holder.price = (TextView) convertView.findViewById(R.id.shop_price);
			holder.number = (TextView) convertView.findViewById(R.id.group_number);
			holder.seat = (TextView) convertView.findViewById(R.id.zuo_wei);
			// 原价划线
			holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every bind, so a recycled row shows no leftovers from its last
		// item.
		GroupItem item = list.get(position);
		imageLoader.displayImage(item.getInfoImage_url(), holder.img, options);
		holder.title.setText(item.getInfoTitle());
		// The values are shown as they are after a yen sign. For example, a group money of "9.9"
		// shows "¥9.9".
		holder.newPrice.setText("¥" + item.getGroupMoney());
		holder.price.setText("¥" + item.getGroupPrice());
		holder.number.setText("已团" + item.getGroupNumber() + "人");
		holder.seat.setText("限" + item.getGroupMax() + "人");
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
		TextView newPrice;
		TextView price;
		TextView number;
		TextView seat;
	}
}
