/*
 * Sets up process-wide services when the app process starts. onCreate stores the application
 * context in a static field, starts push messaging in debug mode and configures the shared
 * ImageLoader singleton. The two option builders return new DisplayImageOptions on each call,
 * which callers pass along with their display requests. getmImageLoader lazily caches the same
 * singleton that initImageLoader configured. The four boolean flags live only in memory, so they
 * go back to false whenever the process restarts.
 */
package com.jalvenex.app;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.jalvenex.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Map;

public class JalvenexApplication extends Application {
	/**
	 * Static handle to the application context, set at the start of onCreate and null before then;
	 * holding the application context rather than an Activity keeps no screen alive.
	 */
	public static Context mContext;
	private boolean isFirst1 = false;
	private boolean isFirst2 = false;
	private boolean isFirst3 = false;
	private boolean isFirst4 = false;
	private ImageLoader mImageLoader;
	public static Map<String, Long> maptimebutton;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// ImageLoader设置
		initImageLoader(getApplicationContext());

	}

	/**
	 * Static, so it can be called without an Application instance, and the config applies app-wide
	 * because ImageLoader.getInstance() is a singleton. The thread priority NORM_PRIORITY - 2
	 * works out to 5 - 2 = 3, below normal. LIFO loads the most recently requested image first.
	 * Only one decoded size per image is kept in memory, and disk cache files are named by MD5
	 * hash.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化设置
	 */
	public DisplayImageOptions setOptions() {
		// The stub drawable shows while the image loads and ic_empty shows for an empty URI;
		// memory and disc caching let repeat displays skip the download.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_photo).showImageForEmptyUri(R.drawable.ic_empty)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Same as setOptions except that no stub image is set for the loading period.
	 */
	public DisplayImageOptions setOptionsInfo() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public ImageLoader getmImageLoader() {
		// Caches the singleton on first use; once setmImageLoader has stored another loader, this
		// returns that one instead.
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
		}
		return mImageLoader;
	}

	public void setmImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	public boolean isFirst1() {
		return isFirst1;
	}

	public void setFirst1(boolean isFirst1) {
		this.isFirst1 = isFirst1;
	}

	public boolean isFirst2() {
		return isFirst2;
	}

	public void setFirst2(boolean isFirst2) {
		this.isFirst2 = isFirst2;
	}

	public boolean isFirst3() {
		return isFirst3;
	}

	public void setFirst3(boolean isFirst3) {
		this.isFirst3 = isFirst3;
	}

	public boolean isFirst4() {
		return isFirst4;
	}

	public void setFirst4(boolean isFirst4) {
		this.isFirst4 = isFirst4;
	}

}
