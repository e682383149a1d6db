/*
 * Single-pick variant of ShowImageActivity that changes only the grid adapter and the starting
 * state.
 */
package com.jalvenex.pic;

import android.os.Bundle;

import com.jalvenex.R;
import com.jalvenex.tool.Configuration;

import java.util.List;

/**
 * The same gallery picker for one picture (the head image): MyAdapteronly caps the pick at
 * Configuration.MULTI_IMAGE_SIZE_only. Each visit starts with nothing picked, so the caller finds
 * just the new picture in Configuration.mSelectedImage.
 */
public class ShowImageActivityOnly extends ShowImageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate takes its snapshot, so a cancel restores an empty pick
		// rather than an earlier one.
		Configuration.mSelectedImage.clear();
		Configuration.mSelected.clear();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected CommonAdapter<String> makeAdapter(List<String> names, String dir) {
		return new MyAdapteronly(this, names, R.layout.grid_item, dir);
	}
}
