/*
 * Pull-to-refresh list driven by touch handling: while the list shows its first row, dragging down
 * grows the header's inner layout by half the finger's travel, and releasing past headerHeight
 * calls onRefresh and holds the header open. The refreshing and loading flags each block a second
 * request until stopRefresh or stopLoadMore clears them, so the caller must call those once its
 * work ends. Without a listener, a release only collapses the header and footer taps do nothing.
 */
package com.talnetra.luoyang.tianxia.teacherapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (always the one header row, so item positions start at 1) and a
 * load-more footer shown while setPullLoadEnable(true). Pulling the header down past its height and letting go
 * calls onRefresh; tapping the footer calls onLoadMore. stopRefresh / stopLoadMore end either state.
 */
public class XListView extends ListView {

	/** Told when the user asks for a refresh or for more items. */
	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private LinearLayout header, headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private TextView footer;
	private int headerHeight;
	private int visibleHeight;
	private float lastY = -1;
	private boolean refreshing;
	private boolean loading;
	private boolean footerAdded;
	private XListViewListener listener;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels, used both as the refresh threshold and as the height held during a
		// refresh; at density 2.0 it is 120 px, and the footer gets 30 px of padding above and
		// below.
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The texts sit in an inner layout whose height is set: ListView measures a row of height 0 unbounded.
		header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerTime.setTextSize(12);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		header.addView(headerContent);
		setVisibleHeight(0);
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading guard sends one onLoadMore however often the footer is tapped before
				// stopLoadMore.
				if (!loading && listener != null) {
					loading = true;
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
	}

	private void setVisibleHeight(int height) {
		// Clamped at 0 so an upward drag never gives a negative height; fresh layout params make
		// the list lay the row out again.
		visibleHeight = Math.max(0, height);
		headerContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, visibleHeight));
	}

	public void setPullLoadEnable(boolean enable) {
		// footerAdded keeps the footer from being added twice or removed when it is absent.
		if (enable && !footerAdded) {
			addFooterView(footer, null, false);
		} else if (!enable && footerAdded) {
			removeFooterView(footer);
		}
		footerAdded = enable;
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		// Until this runs, the header stays open and pulls are ignored.
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText("上次更新：" + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// -1 means no ACTION_DOWN reached this view, so the first move only seeds lastY
				// and gives a step of 0.
				if (lastY == -1) {
					lastY = ev.getRawY();
				}
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (!refreshing && getFirstVisiblePosition() == 0 && (visibleHeight > 0 || dy > 0)) {
					// Half the step is applied: a 300 px drag opens 150 px, past a 120 px
					// headerHeight, so the hint turns to 松开刷新. Upward steps shrink an open header
					// but never start one.
					setVisibleHeight(visibleHeight + (int) (dy / 2));
					headerHint.setText(visibleHeight > headerHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				// Releasing or cancelling past the threshold starts a refresh with the header held
				// at headerHeight; otherwise the header collapses, unless a refresh is already
				// under way.
				if (!refreshing && visibleHeight > headerHeight && listener != null) {
					refreshing = true;
					headerHint.setText("正在刷新...");
					setVisibleHeight(headerHeight);
					listener.onRefresh();
				} else if (!refreshing) {
					setVisibleHeight(0);
				}
				break;
		}
		// The event always reaches ListView too, so the list still scrolls during a pull.
		return super.onTouchEvent(ev);
	}
}
