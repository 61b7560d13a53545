/*
 * Tests drive the in-app web page (ActCommonWeb) the way the app reaches it. Settings rows are
 * clicked and the Intent each one starts is reopened as a page, which must load the row's URL and
 * show its title. A page is also opened directly with a URL under the extra KEY_WEBURL, to check
 * the Taobao hand-off and the error layout with its refresh and help buttons.
 */
package com.brilelin.tao.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-app web page (ActCommonWeb) and the Settings rows that open it. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends Screens {
	/**
	 * The URL travels under the extra "KEY_WEBURL", the same key the Settings rows put on the
	 * Intents they start.
	 */
	ActCommonWeb page(String url) {
		return open(ActCommonWeb.class, new Intent(app, ActCommonWeb.class).putExtra("KEY_WEBURL", url));
	}

	@Test
	public void settingsRowsOpenTheirPagesWithTitles() {
		ActSetting settings = open(ActSetting.class, new Intent(app, ActSetting.class));
		String taobao = app.getString(R.string.str_mobile_taobao);
		// Each row holds the view id to click, the URL the page must load and the title it must
		// show. The middle four rows take their URLs from SettingCallback.ACCOUNT_URLS indexes 0
		// to 3 in order.
		Object[][] rows = {
				{ R.id.layout_reg_account, "http://u.m.taobao.com/reg/newUser.htm", taobao },
				{ R.id.layout_buy_record, SettingCallback.ACCOUNT_URLS[0], taobao },
				{ R.id.layout_shopping_car, SettingCallback.ACCOUNT_URLS[1], taobao },
				{ R.id.layout_check_logistics, SettingCallback.ACCOUNT_URLS[2], taobao },
				{ R.id.layout_collect, SettingCallback.ACCOUNT_URLS[3], taobao },
				{ R.id.layout_shopping_guide, "http://shop.example/index.php?/web/help", "帮助" } };
		for (Object[] row : rows) {
			settings.findViewById((Integer) row[0]).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(ActCommonWeb.class.getName(), started.getComponent().getClassName());
			// The page is opened from the Intent the click produced, so it sees exactly the extras
			// the row put there.
			ActCommonWeb web = open(ActCommonWeb.class, started);
			assertEquals(row[1], shadowOf(web.webView).getLastLoadedUrl());
			assertEquals(row[2], ((TextView) web.findViewById(R.id.text_title)).getText().toString());
		}
	}

	@Test
	public void taobaoLinkGoesToClientFrom83ElseFallbackPage() {
		// A lambda, so each call of it opens a fresh page and hands over its WebView.
		taobaoHandOff(() -> page("http://shop.example/my/bought").webView);
	}

	@Test
	public void loadErrorShowsErrorLayoutRefreshReloadsHelpLoads() {
		ActCommonWeb p = page("http://shop.example/my/cart");
		WebView web = p.webView;
		// The load error is fed straight into the page's WebViewClient through the three-argument
		// onReceivedError form, as if the cart URL had failed.
		client(web).onReceivedError(web, -2, "host lookup", "http://shop.example/my/cart");
		Host.run(100);
		assertEquals(View.VISIBLE, p.errorLayout.getVisibility());
		p.findViewById(R.id.imageview_refresh).performClick();
		assertEquals(View.GONE, p.errorLayout.getVisibility());
		// Refresh must reload the WebView rather than load a URL again, so exactly one reload
		// invocation is counted.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		p.findViewById(R.id.image_help).performClick();
		// Help loads a URL on the help.shop.example host, not the shop.example help URL that the
		// Settings row opens.
		assertEquals("http://help.shop.example/index.php?/web/help", shadowOf(web).getLastLoadedUrl());
	}
}
