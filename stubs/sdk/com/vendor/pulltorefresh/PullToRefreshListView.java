/*
 * Stand-in for the third-party pull-to-refresh widget (com.vendor.pulltorefresh), a version whose
 * list is a PinnedSectionListView. The served library (com.github.chrisbanes.pulltorefresh) wraps a
 * plain ListView, which the app's listeners and casts don't fit: a small replacement written for
 * the project.
 */
package com.vendor.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import de.halfbit.pinnedsection.PinnedSectionListView;

/** Pull-to-refresh around a {@link PinnedSectionListView}. */
public class PullToRefreshListView extends PullToRefreshBase<PinnedSectionListView> {
	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new PinnedSectionListView(context, null));
	}
}
