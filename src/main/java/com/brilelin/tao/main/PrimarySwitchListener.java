/*
 * Saves the Wi-Fi display option from a settings switch. The value is inverted: switch on stores
 * showModeWifi 0 and off stores 1, and AdListHandler auto-enables images on network type 1 only
 * when it is 1.
 */
package com.brilelin.tao.main;

import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.widget.SwitcherView;

final class PrimarySwitchListener implements SwitcherView.OnSwitchListener
{
	final ActSetting activity;

	PrimarySwitchListener(ActSetting activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSwitched(boolean isSwitchOn)
	{
		activity.config.showModeWifi = isSwitchOn ? 0 : 1;
		SettingsStore.saveSettings(activity.getBaseContext());
	}
}
