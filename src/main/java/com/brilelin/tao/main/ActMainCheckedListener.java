package com.brilelin.tao.main;

import android.widget.CompoundButton;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.settings.SettingsStore;

final class ActMainCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ActMain activity;

    ActMainCheckedListener(ActMain activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Consumes the single callback raised by ActMainHandler's what 8.
        if (activity.pendingCheck) {
            activity.pendingCheck = false;
            return;
        }

        boolean changed = false;
        // wifiMode is 1 only when the switch is on and the device is not on Wi-Fi.
        if (isChecked) {
            ActMain.switchState = 1;
            boolean wifi = DeviceUtils.isWifiConnected(activity.getBaseContext());
            if (wifi) {
                ActMain.wifiMode = 0;
            } else {
                ActMain.wifiMode = 1;
            }
        } else {
            ActMain.switchState = 0;
            ActMain.wifiMode = 0;
        }

        // Type 1 stores the switch in showModeWifi and type 2 in showModeGprs, the fields MainListHandler
        // compares. Other types store nothing, and saving happens only on a change.
        byte newState = DeviceUtils.getNetworkType(activity);
        if (1 == newState && (activity.config.showModeWifi != ActMain.switchState)) {
            activity.config.showModeWifi = ActMain.switchState;
            changed = true;
        } else if (2 == newState && (activity.config.showModeGprs != ActMain.switchState)) {
            activity.config.showModeGprs = ActMain.switchState;
            changed = true;
        }

        if (changed) {
            SettingsStore.saveSettings(activity.getBaseContext());
        }

        // The visible page is asked to refresh even when nothing was saved.
        MainListFragment fragment = (MainListFragment) activity.pagerAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.refreshIfSettingsChanged();
        }
    }

}
