/*
 * Stand-in for the third-party PinnedSectionListView widget (com.vendor.views), which is not
 * available to this build: a small replacement written for the project.
 */
package com.vendor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the current section drawn at its top. A row is a section
 * header when the adapter ({@link b}, possibly wrapped for header / footer views) says its view type
 * is pinned.
 */
public class PinnedSectionListView extends ListView {
	/** Adapter that tells which view types are section headers. */
	public interface b extends ListAdapter {
		boolean c(int viewType);
	}

	/** The app's scroll listener; every scroll event is passed on to it. */
	private OnScrollListener appScrollListener;
	/** The pinned header view, its adapter position and its view type; null / -1 when none. */
	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedType = -1;
	/** How far the next section's header pushes the pinned view up (0 or negative). */
	private int pinnedOffset;

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (appScrollListener != null) {
					appScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (appScrollListener != null) {
					appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				updatePinned();
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		appScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void layoutChildren() {
		// The data may have changed: bind the pinned view again.
		pinnedPosition = -1;
		super.layoutChildren();
		updatePinned();
	}

	/** The view type of the position if it is a pinned one, else -1. */
	private static int pinnedType(ListAdapter adapter, int position) {
		ListAdapter inner = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		if (!(inner instanceof b)) {
			return -1;
		}
		// Header and footer views have negative types.
		int type = adapter.getItemViewType(position);
		return type >= 0 && ((b) inner).c(type) ? type : -1;
	}

	/** Finds the section header at or above the first visible row and binds it as the pinned view. */
	private void updatePinned() {
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition();
		int position = -1;
		int type = -1;
		if (adapter != null) {
			for (int i = Math.min(first, adapter.getCount() - 1); i >= 0 && type < 0; i--) {
				type = pinnedType(adapter, i);
				position = i;
			}
		}
		if (type < 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		if (position != pinnedPosition || pinnedView == null) {
			pinnedView = adapter.getView(position, type == pinnedType ? pinnedView : null, this);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = position;
			pinnedType = type;
		}
		pinnedOffset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (pinnedType(adapter, first + i) >= 0) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				pinnedOffset = Math.min(0, top - pinnedView.getHeight());
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
