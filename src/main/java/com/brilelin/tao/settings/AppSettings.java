/*
 * Plain mutable holder for app-wide settings, paired with static key strings that SettingsStore
 * uses as SharedPreferences keys. Field initializers only apply to a fresh instance, because
 * SettingsStore.loadSettings overwrites every keyed field with its own literal defaults. Those
 * defaults sometimes differ: commentTime starts at 0 here but loads as 2, and bUITime starts at 0
 * but loads as 3.
 */
package com.brilelin.tao.settings;

public final class AppSettings
{
	public boolean isFirst = true;
	public int codeVer = 0;
	public int cfgVer = 0;
	public int showModeWifi = 0;
	public int showModeGprs = 1;
	public long upTime9 = 0;
	public long upTime19 = 0;
	public long upTime29 = 0;
	public long upTimeQj = 0;
	/**
	 * When these refresh times have never been stored, loadSettings defaults them to the current
	 * time rather than 0.
	 */
	public long rfreshTime9 = 0;
	public long rfreshTime19 = 0;
	public long rfreshTime29 = 0;
	public long rfreshTimeQj = 0;
	/**
	 * Only SettingsStore.incrementRunTime persists this counter; saveSettings never writes it.
	 */
	public long runTime = 0;
	public String regUrl;
	public String taoDoUrl;
	public String pushTag;
	/**
	 * pendingPushTag has no key, so SettingsStore neither saves nor loads it and it lives only in
	 * memory.
	 */
	public String pendingPushTag;
	public String goodsReportTexts;
	public boolean useUmeng = true;
	public boolean showGoTaobaoDlg = true;
	public int commentTime = 0;
	public String commentNotice;
	public int bUITime = 0;
	public String tabTitle9;
	public String tabTitle19;
	public String tabTitle29;
	public String tabTitleChao;
	public int chkUpdateDays = 0;
	public long chkUpdateTime = 0;
	public boolean goodsIsShowNotice = true;
	
	/**
	 * These strings are the stored preference keys, so renaming one orphans values already saved
	 * under the old name.
	 */
	public static String keyIsFirst = "isFirst";
	public static String keyCodeVer = "codeVer";
	public static String keyCfgVer = "cfgVer";
	public static String keyShowModeWifi = "show_mode_wifi";
	public static String keyShowModeGprs = "show_mode_gprs";
	public static String keyUpTime9 = "upTime9";
	public static String keyUpTime19 = "upTime19";
	public static String keyUpTime29 = "upTime29";
	public static String keyUpTimeQj = "upTimeQj";
	public static String keyRfreshTime9 = "rfreshTime9";
	public static String keyRfreshTime19 = "rfreshTime19";
	public static String keyRfreshTime29 = "rfreshTime29";
	public static String keyRfreshTimeQj = "rfreshTimeQj";
	public static String keyRunTime = "runTime";
	/**
	 * Several keys do not match their field names, such as regUrl under "regTbUrl" and
	 * goodsReportTexts under "goodsReportTag".
	 */
	public static String keyRegUrl = "regTbUrl";
	public static String keyTaoDoUrl = "taoDoAddr";
	public static String keyPushTag = "push_tag";
	public static String keyGoodsReportTag = "goodsReportTag";
	public static String keyUseUmeng = "isUseUmeng";
	public static String keyShowGoTaobaoDlg = "isShowGoTaobaoDlg";
	public static String keyCommentTime = "commentTime";
	public static String keyCommentNotice = "commentNotice";
	public static String keyBUITime = "bUITime";
	public static String keyTabTitle9 = "tabTitle9";
	public static String keyTabTitle19 = "tabTitle19";
	public static String keyTabTitle29 = "tabTitle29";
	public static String keyTabTitleChao = "tabTitleChao";
	public static String keyChkUpdateDays = "chkUpdateDays";
	public static String keyChkUpdateTime = "chkUpdateTime";
	public static String keyGoodsIsShowNotice = "goodsIsShowNotice";
}
