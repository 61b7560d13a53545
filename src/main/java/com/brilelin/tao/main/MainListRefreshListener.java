/*
 * Handles a pull-to-refresh on the goods list: stamps the pull header with the current date and
 * time, abbreviated, then forces a refresh of the fragment.
 */
package com.brilelin.tao.main;

import android.text.format.DateUtils;

import com.vendor.pulltorefresh.PullToRefreshBase;
import de.halfbit.pinnedsection.PinnedSectionListView;

final class MainListRefreshListener implements PullToRefreshBase.OnRefreshListener<PinnedSectionListView> {

    final MainListFragment fragment;

    MainListRefreshListener(MainListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
        String text = DateUtils.formatDateTime(fragment.getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(text);
        // A pull during a running load only updates the label.
        if (!fragment.loading) {
            fragment.forceRefresh();
        }
    }

}
