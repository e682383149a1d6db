/*
 * Adds load-more paging to a pull-to-refresh ListView. The base class drives pull gestures through
 * isReadyForPullDown and isReadyForPullUp, and this class builds the list with a fixed footer row
 * that reports the loading state. Scroll events arrive in onScrollStateChanged, which forwards
 * them to OnPullListView and calls startLoading once the footer is reached. The mLoading flag then
 * blocks further loads until the owner calls onPullUpRefreshComplete, while setHasMoreData and the
 * two enable setters switch the footer's text and visibility.
 */
package com.jalvenex.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvenex.R;
import com.jalvenex.view.PullToRefreshBase;

/**
 * 下拉刷新的 ListView。列表的最后一行是加载底栏（pull_to_load_footer）：开启滚动加载后，
 * 列表滚到底（滑动停下或抛出时最后一行可见）就调用 onPullUpToRefresh 取下一页，
 * 前提是还有更多数据、也没有正在加载。没有更多数据时底栏显示"没有更多数据了"。
 * 滚动状态转给 OnPullListView（列表的图片加载据此加锁、解锁）；给了底部栏时，
 * 列表往下翻就把底部栏藏起来，往回翻就再显示。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	/**
	 * Optional receiver of scroll-state changes; each method gets the list's first visible
	 * position at the moment the state changed.
	 */
	public interface OnPullListView {
		/** 手指按住滑动，lvIndex 是第一个可见行 */
		void scrollStateTouchScroll(int lvIndex);

		/** 滑动停止，scrolled 是第一个可见行 */
		void scrollStateIdle(int scrolled);

		/** 抛出滑动，scrolled 是第一个可见行 */
		void scrollStateFling(int scrolled);
	}

	private ListView mListView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Set through setScrollLoadEnabled; while it is false, reaching the bottom never starts a
	 * load.
	 */
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;
	/**
	 * True from startLoading until onPullUpRefreshComplete; while it is true, no second load can
	 * start.
	 */
	private boolean mLoading = false;
	private OnPullListView mOnPullListView;
	private ViewGroup mBottomBar;
	/**
	 * First visible position seen by the previous onScroll call, used only to tell the scroll
	 * direction.
	 */
	private int mLastFirstVisible = 0;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		// 底栏在 setAdapter 之前加上
		View footer = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, mListView, false);
		mFooterContent = footer.findViewById(R.id.pull_to_load_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
		// Added as not selectable (third argument false), so the footer does not act as a
		// clickable row.
		mListView.addFooterView(footer, null, false);
		mListView.setOnScrollListener(this);
		return mListView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// An empty list has nothing scrolled away, so a pull down can always start.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// Ready only when row 0 is shown and its top is not above the padding, which means the
		// list is at its very top.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	/**
	 * getCount includes the footer, so with 20 rows the count is 21, and this is true once
	 * position 20, the footer, is on screen.
	 */
	@Override
	protected boolean isReadyForPullUp() {
		// 底栏（最后一行）已经露出来
		return mListView.getLastVisiblePosition() >= mListView.getCount() - 1;
	}

	@Override
	protected void startLoading() {
		if (mLoading) {
			return;
		}
		// Set before the listener runs, so a scroll event during the callback returns early at the
		// check above.
		mLoading = true;
		mFooterContent.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.pull_to_refresh_header_hint_loading);
		// The owner's listener must end the load with onPullUpRefreshComplete; otherwise mLoading
		// stays true and no more pages load.
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		super.setPullLoadEnabled(pullLoadEnabled);
		showFooter();
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		showFooter();
	}

	private void showFooter() {
		// The footer row always stays in the list; only its content is hidden when neither scroll
		// loading nor pull loading is on.
		mFooterContent.setVisibility(mScrollLoadEnabled || mPullLoadEnabled ? View.VISIBLE : View.GONE);
	}

	/** 上拉加载结束，底栏回到"上拉加载更多"或"没有更多数据了"。 */
	public void onPullUpRefreshComplete() {
		// Clearing the flag lets the next scroll to the bottom load again; the footer text is
		// reset through setFooterHint.
		mLoading = false;
		setFooterHint();
	}

	public void setHasMoreData(boolean hasMoreData) {
		// With false, the footer says there is no more data and onScrollStateChanged stops loading
		// until true is set again.
		mHasMoreData = hasMoreData;
		setFooterHint();
	}

	private void setFooterHint() {
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(mHasMoreData ? R.string.pushmsg_center_pull_up_text
				: R.string.pull_to_refresh_no_more_data);
	}

	public void setBottomBar(ViewGroup bottomBar) {
		mBottomBar = bottomBar;
	}

	public void setOnPullListView(OnPullListView onPullListView) {
		mOnPullListView = onPullListView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int first = view.getFirstVisiblePosition();
		// Forwarded for every state before any load check, so the listener hears state changes
		// even while a page is loading.
		if (mOnPullListView != null) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				mOnPullListView.scrollStateTouchScroll(first);
			} else if (scrollState == SCROLL_STATE_IDLE) {
				mOnPullListView.scrollStateIdle(first);
			} else if (scrollState == SCROLL_STATE_FLING) {
				mOnPullListView.scrollStateFling(first);
			}
		}
		// 滚到底了：取下一页
		if (mScrollLoadEnabled && mHasMoreData && !mLoading && !isPullRefreshing()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			// Only a stop or a fling with the footer visible starts a load; a touch scroll never
			// does, and neither does a scroll during a pull-down refresh.
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 往下翻藏起底部栏，往回翻再显示
		if (mBottomBar != null) {
			// Equal positions leave the bar as it is, so small scrolls within one row do not make
			// it flicker.
			if (firstVisibleItem > mLastFirstVisible) {
				mBottomBar.setVisibility(View.GONE);
			} else if (firstVisibleItem < mLastFirstVisible) {
				mBottomBar.setVisibility(View.VISIBLE);
			}
		}
		mLastFirstVisible = firstVisibleItem;
	}
}
