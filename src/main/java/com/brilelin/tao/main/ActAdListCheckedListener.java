/*
 * Reacts to the ad list's display switch by setting the activity's Wi-Fi and network states, then
 * rebuilding the list with the matching display mode.
 */
package com.brilelin.tao.main;

import android.widget.CompoundButton;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.model.PhotoSet;

final class ActAdListCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ActAdList activity;

    ActAdListCheckedListener(ActAdList activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // A set hasLoaded flag makes the listener ignore exactly one change event and then clears
        // itself, so that event never rebuilds the list.
        if (activity.hasLoaded) {
            activity.hasLoaded = false;
            return;
        }

        // Checking sets networkState to 1 only when the device is not on Wi-Fi. Unchecking
        // resets both states to 0.
        if (isChecked) {
            activity.wifiState = 1;
            boolean wifi = DeviceUtils.isWifiConnected(activity.getBaseContext());
            if (!wifi) {
                activity.networkState = 1;
            }
        } else {
            activity.wifiState = 0;
            activity.networkState = 0;
        }

        // Images are cleared and the adapter detached before the photo set is recycled, so the
        // list does not draw recycled data; it is reattached only after setDisplayMode gets the
        // new states.
        activity.listAdapter.clearImages();

        activity.pinnedListView.setAdapter(null);

        PhotoSet dset = activity.adData;
        if (dset != null) {
            dset.recycleAll();
        }

        activity.listAdapter.setDisplayMode(activity.wifiState, activity.networkState);
        activity.pinnedListView.setAdapter(activity.listAdapter);
    }

}
