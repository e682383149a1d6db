/*
 * Stateless static helpers: two of them scale a Bitmap through a Matrix, one converts dp to pixels
 * using the display density, and one asks ConnectivityManager whether an active network is
 * available.
 */
package com.jalvenex.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Helpers {
	
	/**
	 * Scales to exactly n_width by n_height with separate factors, so the aspect ratio is not
	 * kept: 200x100 to 50x50 uses 0.25 and 0.5. A null bitmap gives null.
	 */
	public static Drawable matrixImage(Bitmap bitmap_img,int n_width,int n_height){
		Drawable drawable = null;
		if(bitmap_img!=null){
			int width=bitmap_img.getWidth();
			int height=bitmap_img.getHeight();
			
			int new_Width=n_width;
			int new_Height=n_height;
		
			float scaleWidth = ((float)new_Width) / width;
			float scaleHeight = ((float)new_Height) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap bitmap1 = Bitmap.createBitmap(bitmap_img, 0, 0, width, height, matrix, true);
			drawable = new BitmapDrawable(bitmap1);
		}
	return drawable;
	}
	public static Bitmap matrixBitmap(Bitmap bitmap_img,int n_width,int n_height){
		Bitmap bitmap1=null;
		if(bitmap_img!=null){
			int width=bitmap_img.getWidth();
			int height=bitmap_img.getHeight();
			
			// Clamps each target side to the source size so the image only shrinks: 200x100 with
			// limits 150x150 becomes 150x100, using factors 0.75 and 1.0.
			int new_Width=width>n_width?n_width:width;
			int new_Height=height>n_height?n_height:height;
		
			float scaleWidth = ((float)new_Width) / width;
			float scaleHeight = ((float)new_Height) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap1 = Bitmap.createBitmap(bitmap_img, 0, 0, width, height, matrix, true);
		
		}
	return bitmap1;
	}
	/*
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3dp at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f) ;
	}
	
	/*
	 * 判断网络
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);       
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return (info != null && info.isAvailable());
	}
}
