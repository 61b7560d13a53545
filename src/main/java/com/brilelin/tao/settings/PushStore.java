/*
 * Persists one shared PushSettings instance in the "push_data" SharedPreferences file. loadPush
 * creates the static instance if needed and fills it from stored values, while savePush writes
 * every field back. Call loadPush first, because savePush silently does nothing while the instance
 * is still null.
 */
package com.brilelin.tao.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class PushStore
{
	/**
	 * This shared instance is null until loadPush succeeds with a non-null context.
	 */
	public static PushSettings    pushSettings     = null;

	public static void savePush(Context ctx)
	{
		if (ctx == null || pushSettings == null)
			return;

		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		prefs = ctx.getSharedPreferences("push_data", Context.MODE_APPEND);
		editor = prefs.edit();

		editor.putInt(PushSettings.keyAutoPushDay, pushSettings.pushDay);
		editor.putLong(PushSettings.keyAutoPushTime, pushSettings.pushTime);
		editor.putBoolean(PushSettings.keySound, pushSettings.sound);
		editor.putBoolean(PushSettings.keyVibrate, pushSettings.vibrate);
		editor.putBoolean(PushSettings.keyCanClear, pushSettings.canClear);
		editor.putInt(PushSettings.keyBeginTime, pushSettings.beginTime);
		editor.putInt(PushSettings.keyEndTime, pushSettings.endTime);
		editor.putString(PushSettings.keyPushTitle, pushSettings.pushTitle);
		editor.putString(PushSettings.keyPushContent, pushSettings.pushContent);

		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}

	public static PushSettings loadPush(Context ctx)
	{
		// A null context returns null without creating or touching the shared instance.
		if (ctx == null)
			return null;

		if (pushSettings == null)
			pushSettings = new PushSettings();

		SharedPreferences prefs;
		prefs = ctx.getSharedPreferences("push_data", Context.MODE_APPEND);
		// Each fallback is the field's current value. On a fresh instance the PushSettings
		// initializers apply, and on a repeat call any unstored key keeps its unsaved in-memory
		// value.
		pushSettings.pushDay = prefs.getInt(PushSettings.keyAutoPushDay, pushSettings.pushDay);
		pushSettings.pushTime = prefs.getLong(PushSettings.keyAutoPushTime, pushSettings.pushTime);
		pushSettings.sound = prefs.getBoolean(PushSettings.keySound, pushSettings.sound);
		pushSettings.vibrate = prefs.getBoolean(PushSettings.keyVibrate, pushSettings.vibrate);
		pushSettings.canClear = prefs.getBoolean(PushSettings.keyCanClear, pushSettings.canClear);
		pushSettings.beginTime = prefs.getInt(PushSettings.keyBeginTime, pushSettings.beginTime);
		pushSettings.endTime = prefs.getInt(PushSettings.keyEndTime, pushSettings.endTime);
		pushSettings.pushTitle = prefs.getString(PushSettings.keyPushTitle, pushSettings.pushTitle);
		pushSettings.pushContent = prefs.getString(PushSettings.keyPushContent, pushSettings.pushContent);
		return pushSettings;
	}
}
