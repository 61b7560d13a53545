package com.brilelin.tao.main;

import android.text.format.DateUtils;

import com.vendor.pulltorefresh.PullToRefreshBase;
import de.halfbit.pinnedsection.PinnedSectionListView;

/**
 * Pull-to-refresh callback for the ad list.
 */
final class ActAdListRefreshListener implements PullToRefreshBase.e<PinnedSectionListView> {

    final ActAdList activity;

    ActAdListRefreshListener(ActAdList activity) {
        this.activity = activity;
    }

    @Override
    public final void a(PullToRefreshBase<PinnedSectionListView> refreshView) {
        String text = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.h().a(text);
        if (!activity.loading) {
            activity.requestList();
        }
    }

}
