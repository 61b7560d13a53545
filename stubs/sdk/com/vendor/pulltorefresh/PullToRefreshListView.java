/*
 * Stand-in for the third-party pull-to-refresh widget (com.vendor.pulltorefresh), which is not
 * available to this build: a small replacement written for the project.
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
