/*
 * Handles a pull-to-refresh on the ad list: stamps the pull header's last-updated label with the
 * current date and time, abbreviated, then asks the activity to request the list.
 */
package com.brilelin.tao.main;

import android.text.format.DateUtils;

import com.vendor.pulltorefresh.PullToRefreshBase;
import de.halfbit.pinnedsection.PinnedSectionListView;

final class ActAdListRefreshListener implements PullToRefreshBase.OnRefreshListener<PinnedSectionListView> {

    final ActAdList activity;

    ActAdListRefreshListener(ActAdList activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
        String text = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(text);
        // A pull during a running load only updates the label and starts no second request.
        if (!activity.loading) {
            activity.requestList();
        }
    }

}
