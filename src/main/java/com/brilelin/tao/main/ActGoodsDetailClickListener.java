/*
 * Dismisses the detail activity's dialog, clears showGoTaobaoDlg in the shared settings and saves
 * the settings so the change persists.
 */
package com.brilelin.tao.main;

import android.view.View;

import com.brilelin.tao.settings.SettingsStore;

final class ActGoodsDetailClickListener implements View.OnClickListener {

    final ActGoodsDetail activity;

    ActGoodsDetailClickListener(ActGoodsDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
        SettingsStore.settings.showGoTaobaoDlg = false;
        SettingsStore.saveSettings(activity.getBaseContext());
    }

}
