/*
 * Holds the push-notification settings. PushStore.loadPush passes the current field values as
 * fallbacks, so these initializers become the effective defaults for any key that has never been
 * stored.
 */
package com.brilelin.tao.settings;

public final class PushSettings
{
	public int pushDay = 3;

	public long pushTime = 0;

	public boolean sound = true;

	public boolean vibrate = true;

	public boolean canClear = false;

	public int beginTime = 11;

	public int endTime = 22;
	
	public String pushTitle = "9块9包邮";
	
	public String pushContent = "又有新宝贝上架啦！物美价廉！不要错过哦~";
	
	/**
	 * The keys name entries in the "push_data" preferences file that PushStore reads and writes.
	 */
	public static String keyAutoPushDay = "autoPushDay";
	public static String keyAutoPushTime = "autoPushTime";
	public static String keySound = "isound";
	public static String keyVibrate = "isVibrate";
	public static String keyCanClear = "isCanClear";
	public static String keyBeginTime = "beginTime";
	public static String keyEndTime = "endTime";
	public static String keyPushTitle = "pushTitle";
	public static String keyPushContent = "pushContent";
}
