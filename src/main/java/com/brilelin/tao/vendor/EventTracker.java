/*
 * Forwards a named analytics event to MobclickAgent, but only when the loaded settings have
 * useUmeng turned on.
 */
package com.brilelin.tao.vendor;

import android.content.Context;

import com.brilelin.tao.settings.SettingsStore;
import com.umeng.analytics.MobclickAgent;

public final class EventTracker {

	public static void trackEvent(Context context, String event) {
		if(SettingsStore.settings.useUmeng) {
			MobclickAgent.onEvent(context, event);
		}
	}
	
}
