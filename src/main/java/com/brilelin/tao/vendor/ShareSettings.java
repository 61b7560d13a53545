/*
 * Holds the sharing configuration that ShareSettingsStore saves and loads: toggles, text templates
 * for each share target for both items and the app, and counters for the share-app prompt. The
 * static strings are the preference keys each field is stored under.
 */
package com.brilelin.tao.vendor;

public final class ShareSettings {
	public static String keyIsCallTaobaoClient = "isCallTaobaoClient";
	public static String keyIsOrgUrlCallTC = "isOrgUrlCallTC";
	public static String keyIsChgHttpToTaobao = "isChgHttpToTaobao";
	
	public static String keyShareQQTitle = "shareQQTitle";
	public static String keyShareQQContent = "shareQQContent";
	public static String keyShareQQComment = "shareQQComment";
	
	public static String keyShareWeiboContent = "shareWeiboContent";
	
	public static String keyShareWxTitle = "shareWxTitle";
	public static String keyShareWxContent = "shareWxContent";
	
	/**
	 * keyAlreadyShared and keyShareAppAlreadyShared hold the same key string, so either one names
	 * the stored appAlreadyShared flag.
	 */
	public static String keyAlreadyShared = "isAlreadyShared";
	public static String keyShareAppClickTotal = "shareAppClickTotal";
	public static String keyShareAppClickCount = "shareAppClickCount";
	public static String keyShareAppTime = "shareAppTime";
	public static String keyShareAppAlreadyShared = "isAlreadyShared";
	
	public static String keyShareAppUiTitle = "shareAppUiTitle";
	public static String keyShareAppUiContent = "shareAppUiContent";
	
	public static String keyShareAppQQTitle = "shareAppQQTitle";
	public static String keyShareAppQQContent = "shareAppQQContent";
	public static String keyShareAppQQComment = "shareAppQQComment";
	public static String keyShareAppWeiboContent = "shareAppWeiboContent";
	public static String keyShareAppWxTitle = "shareAppWxTitle";
	public static String keyShareAppWxContent = "shareAppWxContent";
	public static String keyShareAppIcoImgUrl = "shareAppIcoImgUrl";
	
	//用户配置区--------------------------------------------------
	public boolean isCallTaobaoClient = true;
	/**
	 * These boolean defaults match the ones loadSettings uses when a key is missing.
	 */
	public boolean isOrgUrlCallTC = true;
	
	public boolean isChgHttpToTaobao = false;
	
	public String qqTitle;
	public String qqContent;
	public String qqComment;
	
	public String weiboContent;
	
	public String wxTitle;
	public String wxContent;
	
	public String appUiTitle;
	public String appUiContent;
	
	public String appQQTitle;
	public String appQQContent;
	public String appQQComment;
	public String appWeiboContent;
	public String appWxTitle;
	public String appWxContent;
	
	public String appIcoImgUrl;
	
	/**
	 * Counters start at 0 here, but loadSettings reads appClickTotal with a default of 20 and
	 * appShareTime with 1, so loaded values differ from a freshly constructed instance.
	 */
	public int appClickTotal = 0;
	public int appClickCount = 0;
	public int appShareTime = 0;
	
	public boolean appAlreadyShared = false;
}
