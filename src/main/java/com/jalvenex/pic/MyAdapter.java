/*
 * Grid adapter that shows the images of one directory and lets the user mark them, up to
 * Configuration.MULTI_IMAGE_SIZE. Each item is a file name joined to mDirPath, and that full path
 * is what goes into Configuration.mSelected and mSelectedImage. Selection lives in those shared
 * static lists, so it outlives the adapter and counts toward the cap across directories.
 */
package com.jalvenex.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.tool.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
	private String mDirPath;
	private int imaegWidth = 80;
	private int imageheight = 80;
	private List<ImageView> addImageView = new ArrayList<ImageView>();
	private Context context;
	private List<File> listStr = new ArrayList<File>();

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		mDirPath = dirPath;
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void convert(final ViewHolder helper, final String item) {
		// 设置no_pic 默认
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置默认图
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		// 加载图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

		// Views are recycled, so dimming left from an earlier item is cleared first. The check at
		// the end of convert applies it again if this path is already selected.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v) {
				// 已经选择过该图片
				if (Configuration.mSelectedImage
						.contains(mDirPath + "/" + item)) {
					Configuration.mSelected.remove(mDirPath + "/" + item);
					Configuration.mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);

					mImageView.setColorFilter(null);
				} else
				// 未选择该图片
				{
					// Only mSelectedImage decides both the toggle and the cap: with a cap of N and
					// N paths chosen, tapping an unchosen picture shows a toast and changes
					// nothing.
					if (Configuration.mSelectedImage.size() >= Configuration.MULTI_IMAGE_SIZE) {
						Toast.makeText(mContext, R.string.multifileSize,
								Toast.LENGTH_SHORT).show();
					} else {
						Configuration.mSelected.add(mDirPath + "/" + item);
						Configuration.mSelectedImage
								.add(mDirPath + "/" + item);
						mSelect.setImageResource(R.drawable.pictures_selected);
						// #77000000 is ARGB black at alpha 0x77, about 47% opacity, laid over the
						// picture to mark it chosen.
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
			}
		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (Configuration.mSelectedImage.contains(mDirPath + "/" + item)) {
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

	/**
	 * 作用：保存图片 参数：Bitmap b 图片 imagename 图片名
	 */
	public void savePic(Bitmap b, String imagename) {
		try {
			// Fixed target directory. Nothing here creates it, so if it is absent the stream
			// cannot open and the FileNotFoundException is only printed.
			String sdpath = "/storage/sdcard1/jalvenex/";
			File f = new File(sdpath, imagename);

			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fos = new FileOutputStream(f);
			if (null != fos) {
				// The output is PNG, which is lossless, so the quality argument 90 has no effect.
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
