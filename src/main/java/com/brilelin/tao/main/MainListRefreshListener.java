package com.brilelin.tao.main;

import android.text.format.DateUtils;

import com.vendor.pulltorefresh.PullToRefreshBase;
import de.halfbit.pinnedsection.PinnedSectionListView;

/**
 * Pull-to-refresh callback for the main list.
 */
final class MainListRefreshListener implements PullToRefreshBase.e<PinnedSectionListView> {

    final MainListFragment fragment;

    MainListRefreshListener(MainListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(PullToRefreshBase<PinnedSectionListView> refreshView) {
        String text = DateUtils.formatDateTime(fragment.getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.h().a(text);
        if (!fragment.loading) {
            fragment.forceRefresh();
        }
    }

}
