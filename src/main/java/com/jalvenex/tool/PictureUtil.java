/*
 * Decodes image files at reduced size in two passes: a bounds-only pass reads the size,
 * calculateInSampleSize picks a power-of-two factor, and a second pass decodes the pixels at that
 * factor.
 */
package com.jalvenex.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;

	/**
	 * Decodes the picture file at path down-sampled to about 480x800 (never enlarged). Returns
	 * null when the file cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String path) {
		return getSmallBitmap(path, REQ_WIDTH, REQ_HEIGHT);
	}

	/**
	 * Decodes the picture file at path down-sampled to about reqWidth x reqHeight (never
	 * enlarged). Returns null when the file cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	// 最大的 2 的幂, 使得缩小后宽高仍不小于目标尺寸
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// For a 3000x4000 picture at the 480x800 default, a factor of 2 gives 1500x2000 and 4
		// gives 750x1000, while 8 would give a width of 375, below 480, so 4 is used; a picture
		// smaller than the target keeps 1.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
