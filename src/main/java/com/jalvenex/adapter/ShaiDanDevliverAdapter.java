/*
 * Adapter for a show's picture grid. It returns the caller's ImageViews directly and does no
 * inflating or recycling. The grid changes only when the caller's list changes.
 */
package com.jalvenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The picture grid of a show: each cell is one of the caller's ImageViews (the picked pictures
 * and the "+" tile), shown as they are.
 */
public class ShaiDanDevliverAdapter extends BaseAdapter {
	private Context context;
	private List<ImageView> imageViews;

	public ShaiDanDevliverAdapter(Context context, List<ImageView> imageViews) {
		this.context = context;
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		// Reads the caller's list each time, so items the caller adds appear on the next redraw.
		return imageViews.size();
	}

	@Override
	public Object getItem(int position) {
		return imageViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and the same view is always returned for a position. Each
		// ImageView must therefore appear only once in the list, since a view can have only one
		// parent.
		return imageViews.get(position);
	}
}
