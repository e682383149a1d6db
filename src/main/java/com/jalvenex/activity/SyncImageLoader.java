/*
 * Pauses the shared ImageLoader while a list scrolls and resumes it once the list stops. The
 * mAllowLoad flag makes repeated lock or unlock calls do nothing until the state flips.
 */
package com.jalvenex.activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds the lists' image loading back while they scroll. The rows draw their pictures through the
 * application's ImageLoader; lock() pauses its loading while the list is touched or flung, and
 * unlock() lets it go on for the visible rows (setLoadLimit) once the list stops.
 */
public class SyncImageLoader {
	/**
	 * True while loading runs. It starts true, so the first call that has an effect is lock().
	 */
	private boolean mAllowLoad = true;
	// 可视区域的第一行和最后一行
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * Keeps the visible range. An empty list gives end -1 (the callers clamp end to the last
	 * row), which leaves the old range.
	 */
	public void setLoadLimit(int start, int end) {
		// A reversed range is ignored. For example, start 0 and end -1 keep the stored values.
		if (start > end) {
			return;
		}
		mStartLoadLimit = start;
		mStopLoadLimit = end;
	}

	/** 滑动时暂停加载 */
	public void lock() {
		if (mAllowLoad) {
			mAllowLoad = false;
			ImageLoader.getInstance().pause();
		}
	}

	/** 停止滑动后继续加载 */
	public void unlock() {
		if (!mAllowLoad) {
			mAllowLoad = true;
			ImageLoader.getInstance().resume();
		}
	}
}
