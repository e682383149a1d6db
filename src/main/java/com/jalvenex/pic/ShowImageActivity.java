/*
 * Builds a folder-by-folder picture chooser. In onCreate, scanImages queries MediaStore once and
 * fills mFolders and mDirs, and then the folder list and the grid are set up from them. showDir
 * swaps in a grid adapter made by makeAdapter whenever a folder is chosen. Picks live in
 * Configuration's shared lists, which the adapter changes directly; onCreate copies both lists
 * first, and cancel writes the copies back, so back, the back button and an empty OK all undo the
 * visit.
 */
package com.jalvenex.pic;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenex.R;
import com.jalvenex.tool.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gallery picker for several pictures (up to Configuration.MULTI_IMAGE_SIZE). The pictures are
 * those the phone's MediaStore knows, grouped by folder; the largest folder is shown first and the
 * bottom bar opens the list of folders. MyAdapter keeps the picks in Configuration.mSelectedImage
 * and mSelected; OK returns RESULT_OK, back puts both lists back as they were on entry.
 */
public class ShowImageActivity extends Activity {
	private GridView mGridView;
	private ListView mDirList;
	private TextView mChooseDir;
	private TextView mImageCount;

	// 文件夹路径 -> 其中图片的文件名
	private Map<String, List<String>> mFolders = new HashMap<String, List<String>>();
	/**
	 * Folder paths in display order, most pictures first once scanImages sorts them; they are the
	 * keys of mFolders.
	 */
	private List<String> mDirs = new ArrayList<String>();

	// 进来时已选的图片，取消时恢复
	private List<String> mOldSelectedImage;
	private List<String> mOldSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_activity_main);
		// Copied before any adapter runs, so these are the picks as they were on entry.
		mOldSelectedImage = new ArrayList<String>(Configuration.mSelectedImage);
		mOldSelected = new ArrayList<String>(Configuration.mSelected);

		mGridView = (GridView) findViewById(R.id.id_gridView);
		mDirList = (ListView) findViewById(R.id.id_list_dir);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK with nothing picked counts as a cancel and returns RESULT_CANCELED.
				if (Configuration.mSelectedImage.isEmpty()) {
					cancel();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		// 点底部栏显示或收起文件夹列表
		findViewById(R.id.id_bottom_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDirList.setVisibility(mDirList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		// Must run before the adapters are set, since both of them read mDirs and mFolders.
		scanImages();
		mDirList.setAdapter(new CommonAdapter<String>(this, mDirs, R.layout.list_dir_item) {
			@Override
			public void convert(ViewHolder helper, String dir) {
				List<String> names = mFolders.get(dir);
				// The folder's first file is its cover; every folder in mDirs holds at least one
				// name, because a folder is added only together with a file.
				helper.setImageByUrl(R.id.id_dir_item_image, dir + "/" + names.get(0));
				((TextView) helper.getView(R.id.id_dir_item_name)).setText(dirName(dir));
				((TextView) helper.getView(R.id.id_dir_item_count)).setText(names.size() + "张");
			}
		});
		mDirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDir(mDirs.get(position));
				mDirList.setVisibility(View.GONE);
			}
		});
		// With no pictures at all, the grid gets no adapter and the folder list stays empty.
		if (mDirs.size() > 0) {
			showDir(mDirs.get(0));
		}
	}

	/**
	 * Reads every picture path from MediaStore, as the phone's gallery does, and groups the
	 * file names by folder.
	 */
	private void scanImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return;
		}
		int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		while (cursor.moveToNext()) {
			String path = cursor.getString(column);
			// Splits at the last slash; for example, "/sdcard/DCIM/a.jpg" gives the folder
			// "/sdcard/DCIM" and the name "a.jpg".
			int i = path.lastIndexOf('/');
			String dir = path.substring(0, i);
			List<String> names = mFolders.get(dir);
			if (names == null) {
				names = new ArrayList<String>();
				mFolders.put(dir, names);
				mDirs.add(dir);
			}
			names.add(path.substring(i + 1));
		}
		// Closed once all rows are read; the maps hold plain strings, so nothing refers to the
		// cursor afterwards.
		cursor.close();
		// 图片最多的文件夹排在最前
		Collections.sort(mDirs, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Subtracting a's size from b's sorts in descending order, so a folder of 30 comes
				// before one of 12; Collections.sort is stable, so equal sizes keep the query
				// order.
				return mFolders.get(b).size() - mFolders.get(a).size();
			}
		});
	}

	private void showDir(String dir) {
		List<String> names = mFolders.get(dir);
		mGridView.setAdapter(makeAdapter(names, dir));
		mChooseDir.setText(dirName(dir));
		mImageCount.setText(names.size() + "张");
	}

	/**
	 * The grid's adapter for one folder: the file names and the folder's path.
	 */
	protected CommonAdapter<String> makeAdapter(List<String> names, String dir) {
		// ShowImageActivityOnly overrides this to swap in its single-pick adapter; the rest of the
		// screen is shared.
		return new MyAdapter(this, names, R.layout.grid_item, dir);
	}

	private static String dirName(String dir) {
		// Last path segment; for example, "/sdcard/DCIM" shows as "DCIM".
		return dir.substring(dir.lastIndexOf('/') + 1);
	}

	private void cancel() {
		// Clears and refills the same list objects rather than replacing them, so every holder of
		// Configuration's lists sees the restore.
		Configuration.mSelectedImage.clear();
		Configuration.mSelectedImage.addAll(mOldSelectedImage);
		Configuration.mSelected.clear();
		Configuration.mSelected.addAll(mOldSelected);
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default finish, so the system back key restores the picks too.
		cancel();
	}
}
