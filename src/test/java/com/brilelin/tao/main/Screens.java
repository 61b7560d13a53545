package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilelin.tao.manage.QApplication;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.vendor.ShareSettingsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/** What the screen tests share: the server, started screens (destroyed after each test), installed apps. */
abstract class Screens {
	static final String TAOBAO_PAGE = "http://shop.example/taobao/item.htm?id=1001";

	final QApplication app = (QApplication) RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	ApiServer server;

	@Before
	public void startServer() {
		server = ApiServer.start();
		server.clearReceived();
	}

	@After
	public void destroyScreens() {
		for (ActivityController<? extends Activity> c : controllers)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		if (SdkManager.initialized)
			SdkManager.destroy();
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** Taps {@code view} in {@code from} and opens the {@code type} screen with the Intent the app started. */
	<T extends Activity> T tap(Activity from, int view, Class<T> type) {
		from.findViewById(view).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return open(type, started);
	}

	/** The detail screen as a list row opens it (app already started), for goods 1001 of the server's list. */
	ActGoodsDetail detail() {
		SdkManager.init(app);
		GoodsItem item = new GoodsItem();
		item.goodsId = 1001;
		item.productId = 51001;
		item.url = TAOBAO_PAGE;
		item.pageJs = "document.body.style.margin='0';";
		app.setSelectedGoods(item);
		return open(ActGoodsDetail.class, new Intent(app, ActGoodsDetail.class));
	}

	void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * On the page {@code screen} opens: below versionCode 83 a taobao scheme loads taoDoUrl
	 * and goods links stay in the page; from 83 they go to the Taobao client, rewritten, once.
	 */
	WebView taobaoHandOff(Supplier<WebView> screen) {
		SdkManager.init(app);
		ShareSettingsStore.settings.isChgHttpToTaobao = true;
		install("com.taobao.taobao", 82);
		WebView web = screen.get();
		String h5 = "http://h5.m.taobao.com/awp/core/detail.htm?id=1";
		assertTrue(client(web).shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=1"));
		assertEquals(SettingsStore.settings.taoDoUrl, shadowOf(web).getLastLoadedUrl());
		assertFalse(client(web).shouldOverrideUrlLoading(web, h5));
		assertNull(shadowOf(app).getNextStartedActivity());

		install("com.taobao.taobao", 83);
		assertTrue(client(web).shouldOverrideUrlLoading(web, h5));
		Intent handOff = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, handOff.getAction());
		assertEquals("com.taobao.taobao", handOff.getPackage());
		assertEquals("taobao://h5.m.taobao.com/awp/core/detail.htm?id=1", handOff.getDataString());
		assertFalse(client(web).shouldOverrideUrlLoading(web, "http://item.taobao.com/item.htm?id=2"));
		return web;
	}

	static WebViewClient client(WebView web) {
		return shadowOf(web).getWebViewClient();
	}
}
