/*
 * Pairs a row view with a cache of its child views. The private constructor inflates the row and
 * stores the holder as its tag, get recovers the holder from a reused row, and getView looks up
 * each child only once.
 */
package com.jalvenex.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvenex.tool.PictureUtil;

/**
 * Holds one row view of a CommonAdapter and the child views already looked up in it.
 */
public class ViewHolder {
	// 图片缩到大约这个边长再显示
	private static final int THUMB_SIZE = 200;

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the list hands the row back for reuse.
		mConvertView.setTag(this);
	}

	/**
	 * The holder of convertView when the list hands one back, otherwise a new row.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// A reused row keeps its layout, and layoutId matters only for new rows, so all rows of
		// one adapter must share one layout.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		// Only views that were found are kept; a missing id returns null and is searched for again
		// the next time.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public void setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
	}

	/**
	 * Shows the picture file at path, decoded down-sampled to about THUMB_SIZE px.
	 */
	public void setImageByUrl(int viewId, String path) {
		// Decodes on the calling thread; for a 3000x4000 photo, getSmallBitmap samples by 8, down
		// to 375x500.
		Bitmap bitmap = PictureUtil.getSmallBitmap(path, THUMB_SIZE, THUMB_SIZE);
		// 不是能解码的图片时保留默认图
		if (bitmap != null) {
			((ImageView) getView(viewId)).setImageBitmap(bitmap);
		}
	}
}
