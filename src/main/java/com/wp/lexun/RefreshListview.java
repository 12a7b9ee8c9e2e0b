/*
 * A ListView with a pull-down header that starts a refresh, and a footer that starts loading the
 * next page once the list comes to rest on its last row. onTouchEvent moves the header through the
 * states NONE, PULL, RELEASE and REFRESHING via setState, which hides or pins the header through
 * its top padding. The owner reports back through setResultSize, onRefreshComplete and
 * onLoadComplete. Together, resultSize, pageSize, loadEnable and isLoading decide whether
 * onScrollStateChanged may call onLoad again.
 */
package com.wp.lexun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.lexun.util.DateUtil;

import java.util.Date;

/**
 * 下拉刷新、滑到底部加载更多的列表
 * 
 */
public class RefreshListview extends ListView implements AbsListView.OnScrollListener {
	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		/**
		 * Called from onTouchEvent when a pull is released past the header height; the caller ends
		 * it with onRefreshComplete.
		 */
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadListener {
		/**
		 * Called from onScrollStateChanged; the caller ends it with onLoadComplete.
		 */
		void onLoad();
	}

	// 头部状态：无、下拉中、松开可刷新、刷新中
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 2;

	private View header;
	private TextView tip;
	private TextView lastUpdate;
	private View arrow;
	private View refreshing;
	private View loadFull;
	private View noData;
	private View more;
	private View loading;
	/**
	 * Top padding of minus this height hides the header exactly.
	 */
	private int headerHeight;
	private int state = NONE;
	/**
	 * -1 means the current gesture did not start at the top of the list, so it cannot pull the
	 * header.
	 */
	private float startY = -1;
	private boolean loadEnable = true;
	private boolean isLoading;
	private int pageSize = 10;
	/**
	 * Starts at 0, so no page load fires until setResultSize reports a full page.
	 */
	private int resultSize;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public RefreshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		arrow = header.findViewById(R.id.arrow);
		refreshing = header.findViewById(R.id.refreshing);
		View footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = footer.findViewById(R.id.loadFull);
		noData = footer.findViewById(R.id.noData);
		more = footer.findViewById(R.id.more);
		loading = footer.findViewById(R.id.loading);
		// measure(0, 0) passes UNSPECIFIED specs, so the result is the header's own wanted height,
		// taken before any layout.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		// 头部不是数据行，不可点击
		addHeaderView(header, null, false);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 每页条数 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
	}

	/** 本次返回的条数：满一页可加载更多，不满一页为已全部加载，0 为无数据 */
	public void setResultSize(int resultSize) {
		this.resultSize = resultSize;
		// With pageSize 10: a result of 10 shows the more view, 7 shows loadFull, and 0 shows
		// noData. A result of 12, or of 10 while loading is disabled, also shows loadFull.
		boolean hasMore = loadEnable && resultSize == pageSize;
		loading.setVisibility(GONE);
		more.setVisibility(hasMore ? VISIBLE : GONE);
		loadFull.setVisibility(resultSize > 0 && !hasMore ? VISIBLE : GONE);
		noData.setVisibility(resultSize == 0 ? VISIBLE : GONE);
	}

	/** 刷新完成（第一页已取回）：重新打开加载更多 */
	public void onRefreshComplete() {
		// Turns paging back on and stamps the header with the current HH:mm; setState(NONE) then
		// slides the header out.
		loadEnable = true;
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime,
				DateUtil.formatDate("HH:mm", new Date())));
		setState(NONE);
	}

	public void onLoadComplete() {
		isLoading = false;
		loading.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只有列表在顶部时才能下拉
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && state != REFRESHING) {
				// The cast applies to the difference before the integer division, so 151.0 px
				// becomes 151 / 2 = 75. With a 60 px header, 75 gives RELEASE, 40 gives PULL, and
				// a negative pull keeps the header hidden with NONE.
				int pull = (int) (ev.getY() - startY) / RATIO;
				setHeaderTop(Math.max(pull, 0) - headerHeight);
				setState(pull > headerHeight ? RELEASE : pull > 0 ? PULL : NONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go past the header height starts the refresh. The state stays REFRESHING,
			// which blocks further pulls and page loads, until onRefreshComplete.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				// A short pull snaps the header back without refreshing.
				setState(NONE);
			}
			startY = -1;
			break;
		}
		// The event always reaches ListView, so normal scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行，且上一页是满的，则加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& loadEnable && !isLoading && state != REFRESHING
				&& resultSize == pageSize && onLoadListener != null) {
			// Set before onLoad, so further idle events do nothing until onLoadComplete.
			// getCount() - 1 counts the footer, so the footer itself must be the last visible
			// item.
			isLoading = true;
			more.setVisibility(GONE);
			loading.setVisibility(VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void setState(int state) {
		this.state = state;
		// REFRESHING keeps the pull text; only RELEASE changes it.
		tip.setText(state == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
		arrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		refreshing.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		// PULL and RELEASE keep the padding that onTouchEvent set.
		if (state == NONE) {
			setHeaderTop(-headerHeight);
		} else if (state == REFRESHING) {
			setHeaderTop(0);
		}
	}

	private void setHeaderTop(int top) {
		// Negative top padding pushes the header content above the top edge of the list.
		header.setPadding(0, top, 0, 0);
	}
}
