package com.jalvenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvenex.R;

/**
 * 下拉刷新的容器：上面是刷新头（pull_to_refresh_header），下面是可刷新的视图 T。
 * 刷新头放在容器的上边界之外（顶部 padding 为负的头高），下拉时容器整体 scrollTo 把它拉出来；
 * 拉过头高再松手就开始刷新，调用 onPullDownToRefresh。上拉加载（到底部后向上拉、或滚动到底）
 * 由子类决定何时调用 startLoading。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// 刷新头的状态
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private View mHeaderLayout;
	private TextView mHintView;
	private TextView mTimeLabel;
	private TextView mTimeView;
	private ImageView mArrowView;
	private ProgressBar mProgressBar;
	private int mHeaderHeight;
	private int mHeaderState = STATE_RESET;

	private T mRefreshableView;
	protected OnRefreshListener<T> mRefreshListener;
	protected boolean mPullLoadEnabled = false;

	private int mTouchSlop;
	private float mLastMotionY;
	private float mDownY;
	private boolean mIsBeingDragged;
	// true：正在向上拉（上拉加载）；false：正在下拉刷新
	private boolean mPullingUp;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHintView = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTimeLabel = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_last_update_time_text);
		mTimeView = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_time);
		mArrowView = (ImageView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = (ProgressBar) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_progressbar);
		addView(mHeaderLayout);

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// 头的高度是布局里定死的，这里量一次，把头藏到容器上边界以外
		mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();
		setPadding(0, -mHeaderHeight, 0, 0);
		setHeaderState(STATE_RESET);
	}

	/** 子类创建可刷新的视图（例如 ListView）。 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已经在最顶上，可以下拉刷新。 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新视图已经到底，可以上拉加载。 */
	protected abstract boolean isReadyForPullUp();

	/** 开始加载下一页（上拉加载）。 */
	protected abstract void startLoading();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** 刷新头里"最后更新:"这一行是否显示。 */
	public void setShowHead(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		mTimeLabel.setVisibility(visibility);
		mTimeView.setVisibility(visibility);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mTimeView.setText(label);
	}

	/** 下拉刷新结束，收起刷新头。 */
	public void onPullDownRefreshComplete() {
		setHeaderState(STATE_RESET);
		scrollTo(0, 0);
	}

	protected boolean isPullRefreshing() {
		return mHeaderState == STATE_REFRESHING;
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			mHintView.setText(R.string.pull_to_refresh_header_hint_ready);
			mArrowView.setVisibility(View.VISIBLE);
			mArrowView.setRotation(180);
			mProgressBar.setVisibility(View.GONE);
			break;
		case STATE_REFRESHING:
			mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
			mArrowView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		default:
			mHintView.setText(R.string.pull_to_refresh_header_hint_normal);
			mArrowView.setVisibility(View.VISIBLE);
			mArrowView.setRotation(0);
			mProgressBar.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastMotionY = mDownY;
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && !isPullRefreshing()) {
				float dy = ev.getY() - mDownY;
				if (dy > mTouchSlop && isReadyForPullDown()) {
					mIsBeingDragged = true;
					mPullingUp = false;
				} else if (dy < -mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
					mIsBeingDragged = true;
					mPullingUp = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没接住按下（比如空列表）时由这里接着处理
			mDownY = ev.getY();
			mLastMotionY = mDownY;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				// 按下时没有子视图接住：在这里判断方向
				onInterceptTouchEvent(ev);
			}
			if (mIsBeingDragged) {
				pull(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				pull(ev.getY());
				mIsBeingDragged = false;
				release(ev.getY());
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 手指移动：下拉时让刷新头跟着手指出来。 */
	private void pull(float y) {
		float dy = y - mLastMotionY;
		mLastMotionY = y;
		if (mPullingUp) {
			return;
		}
		int scrollY = (int) Math.min(0, getScrollY() - dy);
		scrollTo(0, scrollY);
		setHeaderState(-scrollY > mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
	}

	/** 松手：拉过头高就刷新，否则收回。 */
	private void release(float y) {
		if (mPullingUp) {
			if (mDownY - y > mHeaderHeight) {
				startLoading();
			}
			return;
		}
		if (mHeaderState == STATE_RELEASE_TO_REFRESH && mRefreshListener != null) {
			setHeaderState(STATE_REFRESHING);
			scrollTo(0, -mHeaderHeight);
			mRefreshListener.onPullDownToRefresh(this);
		} else {
			onPullDownRefreshComplete();
		}
	}
}
