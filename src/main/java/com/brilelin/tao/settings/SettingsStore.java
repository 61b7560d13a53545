/*
 * Keeps one static AppSettings mirrored in the app's default SharedPreferences. loadSettings
 * creates or refreshes the shared instance, saveSettings writes its keyed fields back, and
 * incrementRunTime bumps and stores only the run counter. loadSettings must run first with a
 * non-null context; before that the other two methods return without writing anything.
 */
package com.brilelin.tao.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SettingsStore
{
	/**
	 * This shared instance is null until loadSettings runs, and callers read and change its fields
	 * directly before saving.
	 */
	public static AppSettings    settings     = null;

	public static void saveSettings(Context ctx)
	{
		// Nothing is written while either the context or the loaded instance is missing.
		if (ctx == null || settings == null)
			return;

		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		editor = prefs.edit();

		// runTime is deliberately absent from this list, so saving never overwrites the counter
		// kept by incrementRunTime. pendingPushTag has no key and is also never saved.
		editor.putBoolean(AppSettings.keyIsFirst, settings.isFirst);
		editor.putInt(AppSettings.keyCodeVer, settings.codeVer);
		editor.putInt(AppSettings.keyCfgVer, settings.cfgVer);
		editor.putInt(AppSettings.keyShowModeWifi, settings.showModeWifi);
		editor.putInt(AppSettings.keyShowModeGprs, settings.showModeGprs);
		editor.putLong(AppSettings.keyUpTime9, settings.upTime9);
		editor.putLong(AppSettings.keyUpTime19, settings.upTime19);
		editor.putLong(AppSettings.keyUpTime29, settings.upTime29);
		editor.putLong(AppSettings.keyUpTimeQj, settings.upTimeQj);
		editor.putLong(AppSettings.keyRfreshTime9, settings.rfreshTime9);
		editor.putLong(AppSettings.keyRfreshTime19, settings.rfreshTime19);
		editor.putLong(AppSettings.keyRfreshTime29, settings.rfreshTime29);
		editor.putLong(AppSettings.keyRfreshTimeQj, settings.rfreshTimeQj);
		editor.putString(AppSettings.keyRegUrl, settings.regUrl);
		editor.putString(AppSettings.keyTaoDoUrl, settings.taoDoUrl);
		editor.putString(AppSettings.keyPushTag, settings.pushTag);
		editor.putString(AppSettings.keyGoodsReportTag, settings.goodsReportTexts);
		editor.putBoolean(AppSettings.keyUseUmeng, settings.useUmeng);
		editor.putBoolean(AppSettings.keyShowGoTaobaoDlg, settings.showGoTaobaoDlg);
		editor.putInt(AppSettings.keyCommentTime, settings.commentTime);
		editor.putString(AppSettings.keyCommentNotice, settings.commentNotice);
		editor.putInt(AppSettings.keyBUITime, settings.bUITime);
		editor.putString(AppSettings.keyTabTitle9, settings.tabTitle9);
		editor.putString(AppSettings.keyTabTitle19, settings.tabTitle19);
		editor.putString(AppSettings.keyTabTitle29, settings.tabTitle29);
		editor.putString(AppSettings.keyTabTitleChao, settings.tabTitleChao);
		editor.putInt(AppSettings.keyChkUpdateDays, settings.chkUpdateDays);
		editor.putLong(AppSettings.keyChkUpdateTime, settings.chkUpdateTime);
		editor.putBoolean(AppSettings.keyGoodsIsShowNotice, settings.goodsIsShowNotice);
		// commit writes synchronously, and a failed write is not reported.
		editor.commit();
	}

	/**
	 * Unlike PushStore.loadPush, the defaults here are literals rather than current field values,
	 * so reloading discards any in-memory change that was never saved.
	 */
	public static AppSettings loadSettings(Context ctx)
	{
		if (ctx == null)
			return null;

		if (settings == null)
			settings = new AppSettings();

		// curTime is captured once, so all four refresh-time defaults share the same value and an
		// absent key counts as refreshed now.
		long curTime = System.currentTimeMillis();
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		settings.isFirst = prefs.getBoolean(AppSettings.keyIsFirst, true);
		settings.codeVer = prefs.getInt(AppSettings.keyCodeVer, 0);
		settings.cfgVer = prefs.getInt(AppSettings.keyCfgVer, 0);
		settings.showModeWifi = prefs.getInt(AppSettings.keyShowModeWifi, 0);
		settings.showModeGprs = prefs.getInt(AppSettings.keyShowModeGprs, 1);
		settings.upTime9 = prefs.getLong(AppSettings.keyUpTime9, 0);
		settings.upTime19 = prefs.getLong(AppSettings.keyUpTime19, 0);
		settings.upTime29 = prefs.getLong(AppSettings.keyUpTime29, 0);
		settings.upTimeQj = prefs.getLong(AppSettings.keyUpTimeQj, 0);
		settings.rfreshTime9 = prefs.getLong(AppSettings.keyRfreshTime9, curTime);
		settings.rfreshTime19 = prefs.getLong(AppSettings.keyRfreshTime19, curTime);
		settings.rfreshTime29 = prefs.getLong(AppSettings.keyRfreshTime29, curTime);
		settings.rfreshTimeQj = prefs.getLong(AppSettings.keyRfreshTimeQj, curTime);
		settings.runTime = prefs.getLong(AppSettings.keyRunTime, 0);
		settings.regUrl = prefs.getString(AppSettings.keyRegUrl, "http://u.m.taobao.com/reg/newUser.htm");
		settings.taoDoUrl = prefs.getString(AppSettings.keyTaoDoUrl, "http://m.taobao.com/channel/act/sale/tbdl1.html");
		settings.pushTag = prefs.getString(AppSettings.keyPushTag, "");
		// The default is a single comma-separated string holding six texts, and it is stored and
		// returned as one string.
		settings.goodsReportTexts = prefs.getString(AppSettings.keyGoodsReportTag, "价格不对,已经下架,打开失败,无法购买,山寨冒牌,质量不好");
		settings.useUmeng = prefs.getBoolean(AppSettings.keyUseUmeng, true);
		settings.showGoTaobaoDlg = prefs.getBoolean(AppSettings.keyShowGoTaobaoDlg, true);
		// These literal defaults override the AppSettings initializers, giving a commentTime of 2
		// and a bUITime of 3 instead of 0.
		settings.commentTime = prefs.getInt(AppSettings.keyCommentTime, 2);
		settings.commentNotice = prefs.getString(AppSettings.keyCommentNotice, "恳请亲赐一个好评吧 小编会更用心地推荐宝贝哦~");
		settings.bUITime = prefs.getInt(AppSettings.keyBUITime, 3);
		settings.tabTitle9 = prefs.getString(AppSettings.keyTabTitle9, "9块9");
		settings.tabTitle19 = prefs.getString(AppSettings.keyTabTitle19, "19块9");
		settings.tabTitle29 = prefs.getString(AppSettings.keyTabTitle29, "29块9");
		settings.tabTitleChao = prefs.getString(AppSettings.keyTabTitleChao, "取精街");
		settings.chkUpdateDays = prefs.getInt(AppSettings.keyChkUpdateDays, 0);
		settings.chkUpdateTime = prefs.getLong(AppSettings.keyChkUpdateTime, 0);
		settings.goodsIsShowNotice = prefs.getBoolean(AppSettings.keyGoodsIsShowNotice, true);
		
		return settings;
	}

	/**
	 * Increments the in-memory run counter and commits only that key, leaving every other stored
	 * setting untouched. For example, a stored value of 4 loaded earlier becomes 5 both in memory
	 * and in storage.
	 */
	public static void incrementRunTime(Context ctx)
	{
		if (ctx == null || settings == null)
			return;

		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		editor = prefs.edit();

		// Incrementing before the put keeps the stored value equal to the in-memory one.
		settings.runTime++;
		editor.putLong(AppSettings.keyRunTime, settings.runTime);

		editor.commit();
	}
}
