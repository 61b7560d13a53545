package com.brilelin.tao.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;
import com.brilelin.tao.Host;
import com.brilelin.tao.main.ActMain;
import com.brilelin.tao.service.QService;
import com.brilelin.tao.settings.AppSettings;
import com.brilelin.tao.settings.SettingsStore;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.ApiServer;

/**
 * Each launch of ActMain asks for QService, whose onCreate binds push (PushManager.startWork);
 * the stand-in's results reach the manifest receiver, whose onBind → onSetTags → onListTags chain
 * replaces the device's tags and saves settings.pushTag.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTagsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<ActMain> main;

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** Starts the QService the app asked for, as the OS does, and lets the push results reach the receiver. */
	private void startRequestedService() {
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(QService.class.getName(), request.getComponent().getClassName());
		ServiceController<QService> service = Robolectric.buildService(QService.class, request);
		service.create().startCommand(0, 1);
		Host.run(1000);
		service.destroy();
	}

	private long setTagsCalls() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "onSetTags".equals(i.getStringExtra(PushManager.EXTRA_METHOD))).count();
	}

	@Test
	public void startReplacesStaleTagsAndSavesPushTag() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(AppSettings.keyPushTag, "ver_0,group_5,Channel_test").commit();
		PushManager.tags = new LinkedHashSet<String>(Arrays.asList("ver_0", "group_5", "Channel_test", "old_tag"));

		ApiServer.start();
		main = Robolectric.buildActivity(ActMain.class).setup();
		startRequestedService();

		String pushTag = SettingsStore.settings.pushTag;
		assertTrue(pushTag, pushTag.matches("ver_1,group_([0-9]|[1-5][0-9]),Channel_test"));
		assertEquals(new LinkedHashSet<String>(Arrays.asList(pushTag.split(","))), PushManager.tags);
		assertEquals(pushTag, PreferenceManager.getDefaultSharedPreferences(app).getString(AppSettings.keyPushTag, null));

		// The next launch reads this version's tag back from the preferences and leaves the tags alone.
		main.pause().stop().destroy();
		long before = setTagsCalls();
		main = Robolectric.buildActivity(ActMain.class).setup();
		startRequestedService();
		assertEquals(before, setTagsCalls());
		assertEquals(pushTag, SettingsStore.settings.pushTag);
	}
}
