/*
 * Keeps one static ShareSettings and persists it in the "vendor_share_data" preferences.
 * loadSettings must run before either save method, since both return without writing while
 * settings is null; it fills the instance from stored values, with built-in defaults for missing
 * keys. saveSettings writes the configuration fields and saveClickStats writes only the click
 * count and shared flag, so the two groups are stored independently.
 */
package com.brilelin.tao.vendor;

import android.content.Context;
import android.content.SharedPreferences;

//用户配置缓存器
public final class ShareSettingsStore {
	/**
	 * Null until the first loadSettings with a non-null context; later loads refill the same
	 * object, so references already handed out see the new values.
	 */
	public static ShareSettings settings = null;

	//用户设置永久保存
	public static void saveSettings(Context context) {
		// A null context or unloaded settings makes this a silent no-op.
		if (context == null || settings == null) {
			return;
		}
		
		SharedPreferences.Editor ed = context.getSharedPreferences("vendor_share_data", Context.MODE_APPEND).edit();
		ed.putBoolean(ShareSettings.keyIsCallTaobaoClient, settings.isCallTaobaoClient);
		ed.putBoolean(ShareSettings.keyIsOrgUrlCallTC, settings.isOrgUrlCallTC);
		ed.putBoolean(ShareSettings.keyIsChgHttpToTaobao, settings.isChgHttpToTaobao);
		ed.putString(ShareSettings.keyShareQQTitle, settings.qqTitle);
		ed.putString(ShareSettings.keyShareQQContent, settings.qqContent);
		ed.putString(ShareSettings.keyShareQQComment, settings.qqComment);
		ed.putString(ShareSettings.keyShareWeiboContent, settings.weiboContent);
		ed.putString(ShareSettings.keyShareWxTitle, settings.wxTitle);
		ed.putString(ShareSettings.keyShareWxContent, settings.wxContent);
		
		ed.putString(ShareSettings.keyShareAppUiTitle, settings.appUiTitle);
		ed.putString(ShareSettings.keyShareAppUiContent, settings.appUiContent);
		ed.putString(ShareSettings.keyShareAppQQTitle, settings.appQQTitle);
		ed.putString(ShareSettings.keyShareAppQQContent, settings.appQQContent);
		ed.putString(ShareSettings.keyShareAppQQComment, settings.appQQComment);
		ed.putString(ShareSettings.keyShareAppWeiboContent, settings.appWeiboContent);
		ed.putString(ShareSettings.keyShareAppWxTitle, settings.appWxTitle);
		ed.putString(ShareSettings.keyShareAppWxContent, settings.appWxContent);
		ed.putString(ShareSettings.keyShareAppIcoImgUrl, settings.appIcoImgUrl);
		
		// appClickCount and appAlreadyShared are not written here; saveClickStats stores them.
		ed.putInt(ShareSettings.keyShareAppClickTotal, settings.appClickTotal);
		ed.putInt(ShareSettings.keyShareAppTime, settings.appShareTime);
		
		// commit writes synchronously; its boolean result is ignored, so a failed write goes
		// unreported.
		ed.commit();
	}

	/**
	 * Writes only the fields that change as the user clicks, leaving the configuration untouched.
	 */
	public static void saveClickStats(Context context) {
		if (context == null || settings == null) {
			return;
		}
		
		SharedPreferences.Editor ed = context.getSharedPreferences("vendor_share_data", Context.MODE_APPEND).edit();
		ed.putBoolean(ShareSettings.keyShareAppAlreadyShared, settings.appAlreadyShared);
		ed.putInt(ShareSettings.keyShareAppClickCount, settings.appClickCount);
		ed.commit();
	}
	
	public static ShareSettings loadSettings(Context context) {
		if (context == null) {
			return null;
		}
		
		if (settings == null) {
			settings = new ShareSettings();
		}
		
		// Each read falls back to its default when the key is absent, so a first run yields the
		// defaults below.
		SharedPreferences ed = context.getSharedPreferences("vendor_share_data", Context.MODE_APPEND);
		settings.isCallTaobaoClient = ed.getBoolean(ShareSettings.keyIsCallTaobaoClient, true);
		settings.isOrgUrlCallTC = ed.getBoolean(ShareSettings.keyIsOrgUrlCallTC, true);
		settings.isChgHttpToTaobao = ed.getBoolean(ShareSettings.keyIsChgHttpToTaobao, false);
		
		// Angle-bracket tokens such as <title>, <editor> and <price> are stored verbatim as
		// placeholders; nothing here replaces them.
		settings.qqTitle = ed.getString(ShareSettings.keyShareQQTitle, "<title>");
		settings.qqContent = ed.getString(ShareSettings.keyShareQQContent, "<editor>");
		settings.qqComment = ed.getString(ShareSettings.keyShareQQComment, "这个才卖<price>元，真便宜，还包邮！推荐你也来看看~O(∩_∩)O~");
		
		settings.weiboContent = ed.getString(ShareSettings.keyShareWeiboContent, "<title>，好便宜啊，才卖<price>，还包邮！赶紧抢啊");
		
		settings.wxTitle = ed.getString(ShareSettings.keyShareWxTitle, "<title>");
		settings.wxContent = ed.getString(ShareSettings.keyShareWxContent, "<editor>");
		
		settings.appAlreadyShared = ed.getBoolean(ShareSettings.keyShareAppAlreadyShared, false);
		// Without saved values appClickTotal is 20, not the field's initial 0, and appShareTime
		// below is 1.
		settings.appClickTotal = ed.getInt(ShareSettings.keyShareAppClickTotal, 20);
		settings.appClickCount = ed.getInt(ShareSettings.keyShareAppClickCount, 0);
		
		settings.appShareTime = ed.getInt(ShareSettings.keyShareAppTime, 1);
		settings.appUiTitle = ed.getString(ShareSettings.keyShareAppUiTitle, "推荐应用给好友");
		settings.appUiContent = ed.getString(ShareSettings.keyShareAppUiContent, "如果觉得我们的应用还不赖请分享给好友们吧！选择如下方式即可分享：");
		
		settings.appQQTitle = ed.getString(ShareSettings.keyShareAppQQTitle, "很靠谱的应用");
		settings.appQQContent = ed.getString(ShareSettings.keyShareAppQQContent, "这个应用很靠谱，推荐的宝贝相当给力啊! 吐血推荐~~");
		settings.appQQComment = ed.getString(ShareSettings.keyShareAppQQComment, "9块9，还包邮！推荐的宝贝超级赞~~推荐亲们也来看看！");
		settings.appWeiboContent = ed.getString(ShareSettings.keyShareAppWeiboContent, "这个应用很靠谱，推荐的宝贝相当给力啊! 9块9，还包邮！吐血推荐~~");
		settings.appWxTitle = ed.getString(ShareSettings.keyShareAppWxTitle, "这个应用很靠谱，推荐的宝贝相当给力啊! 吐血推荐~~");
		settings.appWxContent = ed.getString(ShareSettings.keyShareAppWxContent, "9块9，还包邮！每天精选最超值的包邮宝贝！");
		// The returned object is the static settings itself, not a copy.
		settings.appIcoImgUrl = ed.getString(ShareSettings.keyShareAppIcoImgUrl, "http://t2.qpic.cn/mblogpic/4ef663c8ea94c0b9c83c/2000");
		
		return settings;
	}
	
}
