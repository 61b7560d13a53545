/*
 * Constants shared by implementing classes: the four goods category ids used by MainListFragment's
 * switches, and a list of app-market package names.
 */
package com.brilelin.tao.main;

public interface MainConstants
{
	// 商品类别
	public static final int[] categoryIds =
	{ 99, 199, 299, 2099 };

	// 默认的应用市场包名
	public final String[] marketPackages =
	{ "com.tencent.android.qqdownloader", "com.qihoo.appstore", "com.xiaomi.market", "com.baidu.appsearch", "com.wandoujia.phoenix2", "com.dragon.android.pandaspace",
			"com.hiapk.marketpho", "cn.goapk.market" };
}
