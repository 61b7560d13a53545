package com.brilelin.tao.main;

public interface SettingCallback
{
	// 账户页面: 已买到的宝贝、购物车、物流、收藏夹
	public static final String[] ACCOUNT_URLS =
	{ "http://shop.example/my/bought", "http://shop.example/my/cart", "http://shop.example/my/logistics",
			"http://shop.example/my/favorites" };

	// ACCOUNT_URLS under a second name (index 1 = shopping cart)
	public static final String[] urls = ACCOUNT_URLS;
}
