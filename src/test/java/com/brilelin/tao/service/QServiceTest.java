/*
 * Tests run each QService job the way the OS would start it. An activity (ActSetting or ActMain)
 * is launched and tapped, and the service Intent the app sent is taken from the shadow application
 * and used to build and start QService. The test then polls with Host.await for the dialog, toast,
 * label, notification or alarm the job produces, with ApiServer standing in for the backend. setUp
 * clears static stores and server state before every test. tearDown first waits for each tracked
 * service to stop itself or show a dialog, then destroys the launched activities.
 */
package com.brilelin.tao.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilelin.tao.Host;
import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.main.ActCommon;
import com.brilelin.tao.main.ActGoodsReport;
import com.brilelin.tao.main.ActMain;
import com.brilelin.tao.main.ActSetting;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.settings.PushStore;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.vendor.ShareSettingsStore;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * Update check / download / forced update, cache size and clearing, tab relabel and local
 * reminder: each started from the app, with QService started from the Intent the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class QServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every activity launched through launch() is kept here so tearDown can destroy any that a
	 * test left alive.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();
	/**
	 * Only services started through startSentService are tracked. The one built straight from the
	 * alarm Intent in dueReminderOpensActMain is not, so tearDown does not wait for it.
	 */
	private final List<QService> services = new ArrayList<>();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// SdkManager is destroyed only when appContext is set, that is, when an earlier test left
		// it initialised.
		if (SdkManager.appContext != null) {
			SdkManager.destroy();
		}
		// Static stores can outlive a single test in the same runner, so they are nulled here to
		// keep one test's settings, update info or progress dialog out of the next.
		SettingsStore.settings = null;
		ShareSettingsStore.settings = null;
		PushStore.pushSettings = null;
		QService.updateInfo = null;
		QService.progressDialog = null;
		// messageHandler is a static field not visible from here, so reflection clears it;
		// set(null, null) targets the static field itself.
		Field handler = ActCommon.class.getDeclaredField("messageHandler");
		handler.setAccessible(true);
		handler.set(null, null);
		// Cleared so the event check in dueReminderOpensActMain sees only this test's calls.
		MobclickAgent.calls.clear();
		server = ApiServer.start();
		// These are the same reset values that tearDown restores.
		server.setLatest(-1, -1);
		server.setCfg(-1);
		// Clearing the recorded requests makes received("checkVersion").get(0) the request of the
		// current test.
		server.clearReceived();
	}

	@After
	public void tearDown() {
		// A check still under way would answer into the next test.
		for (QService s : services) {
			// The wait ends once the service has stopped itself or shows a dialog (&& binds
			// tighter than ||), or after 15 s.
			Host.await(() -> shadowOf(s).isStoppedBySelf() || s.dialog != null && s.dialog.isShowing(), 15000);
		}
		for (ActivityController<?> c : controllers) {
			// Activities a test already destroyed are skipped.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		server.setLatest(-1, -1);
		server.setCfg(-1);
	}

	private <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist when
		// this returns.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		return c;
	}

	/** Starts QService from the next Intent the app sent, as the OS would. */
	private ServiceController<QService> startSentService() {
		// Each call consumes the next Intent in the shadow's queue, so the services are taken in
		// the order the app asked for them. The null check gives a clear failure when nothing was
		// sent.
		Intent sent = shadowOf(app).getNextStartedService();
		assertNotNull("the app started no service", sent);
		assertEquals(QService.class.getName(), sent.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<QService> c = Robolectric.buildService(QService.class, sent).create().startCommand(0, 1);
		services.add(c.get());
		return c;
	}

	private void settingsTap(int rowId) {
		// ActSetting is launched without an Intent; only the tapped row matters.
		launch(ActSetting.class, null).get().findViewById(rowId).performClick();
	}

	/** ActMain from its launcher Intent. */
	private ActMain launchMain() {
		// The launcher Intent gives ActMain the same Intent a launch from the home screen would.
		return launch(ActMain.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
	}

	private static Dialog awaitDialog() {
		// Polls for up to 15 s until the latest dialog exists and is showing, then returns that
		// dialog.
		assertTrue("no update dialog", Host.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 15000));
		return ShadowDialog.getLatestDialog();
	}

	private boolean awaitToast(int resId) {
		String text = app.getString(resId);
		// Compares the latest toast with the resource's text, so only the wanted message ends the
		// wait.
		return Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	/** Settings' "check update" → dialog → yes → APK from the server → installer for the file. */
	@Test
	public void userUpdateDownloadsApkAndStartsInstaller() throws Exception {
		server.setLatest(2, 1);
		settingsTap(R.id.layout_check_update);
		QService service = startSentService().get();
		Dialog dialog = awaitDialog();
		// The checkVersion request from the Settings row carries user = 1.
		assertEquals(1, server.received("checkVersion").get(0).getInt("user"));
		assertEquals(app.getString(R.string.update_title_text),
				((TextView) dialog.findViewById(R.id.update_dialog_title_text)).getText().toString());
		dialog.findViewById(R.id.update_dialog_updateyes).performClick();
		assertFalse(dialog.isShowing());

		// A one-element array so the polling lambda can keep the installer Intent it finds.
		Intent[] installer = new Intent[1];
		// Started activities are drained until one has ACTION_VIEW; any other started activity is
		// skipped.
		assertTrue("installer not started", Host.await(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
				installer[0] = i;
			}
			return installer[0] != null;
		}, 20000));
		// This MIME type makes the Intent open the package installer.
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		assertTrue(apk.getName().endsWith(".apk"));
		// The downloaded file must match the server's data file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/tao-1.apk")), Files.readAllBytes(apk.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		// The completion notification opens the same file as the installer Intent.
		assertEquals(installer[0].getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * A user check with no newer version says so; with the server down it reports net_error,
	 * while the automatic check at start stays quiet (the one net_error toast is the list's).
	 */
	@Test
	public void userCheckReportsLatestVersionOrNetworkError() {
		settingsTap(R.id.layout_check_update);
		QService service = startSentService().get();
		assertTrue("no latest-version toast", awaitToast(R.string.str_in_lastest_version));
		// When there is no newer version, only the toast appears and no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue("service left running", Host.await(() -> shadowOf(service).isStoppedBySelf(), 2000));

		// The finally block restarts the server, so tearDown's setLatest and setCfg calls and
		// later tests find one running.
		server.stop();
		try {
			// The toast record is reset so the awaited net_error can only come from this second
			// check.
			ShadowToast.reset();
			settingsTap(R.id.layout_check_update);
			startSentService();
			assertTrue("no net_error toast", awaitToast(R.string.net_error));

			// The list's failures are toasted first; the automatic check adds none.
			launchMain();
			// ActMain's list loads fail first; three seconds lets their toasts land, giving the
			// baseline count.
			Host.run(3000);
			int listToasts = ShadowToast.shownToastCount();
			// The automatic check is the service ActMain asked for at launch.
			QService auto = startSentService().get();
			assertTrue(Host.await(() -> shadowOf(auto).isStoppedBySelf(), 15000));
			// An unchanged toast count shows the automatic check failed without a toast.
			assertEquals(listToasts, ShadowToast.shownToastCount());
		} finally {
			server = ApiServer.start();
		}
	}

	/** A forced update offered at app start; declining it closes the app. */
	@Test
	public void declinedForcedUpdateClosesApp() {
		server.setLatest(2, 2);
		ActMain main = launchMain();
		startSentService();
		Dialog dialog = awaitDialog();
		// A forced offer shows the forced variant of the "no" label.
		TextView no = dialog.findViewById(R.id.update_dialog_updateno);
		assertEquals(app.getString(R.string.update_force_dialog_no), no.getText().toString());
		no.performClick();
		Host.run(200);
		assertTrue("app not closed", main.isFinishing());
	}

	/** A failed forced download closes the progress dialog and offers the update again. */
	@Test
	public void failedForcedDownloadOffersUpdateAgain() {
		server.setLatest(2, 2);
		settingsTap(R.id.layout_check_update);
		QService service = startSentService().get();
		Dialog first = awaitDialog();
		// The server is changed after the dialog is shown, so the download of the offered file
		// fails.
		server.setLatest(3, 2); // the offered tao-2.apk is gone now
		first.findViewById(R.id.update_dialog_updateyes).performClick();
		assertTrue(QService.progressDialog.isShowing());
		assertTrue("no failure toast", Host.await(() -> "下载失败！请检查网络！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertFalse(QService.progressDialog.isShowing());
		// After the failure a new dialog is showing, not the first one.
		assertTrue(service.dialog != first && service.dialog.isShowing());
		// The failed download leaves no task counted.
		assertEquals(0, service.taskCount);
	}

	/** Settings' "clear cache" empties the cache dirs and shows 0B and "cleared". */
	@Test
	public void clearCacheFromSettings() throws Exception {
		ActSetting setting = launch(ActSetting.class, null).get();
		TextView label = setting.findViewById(R.id.text_clear_cache);
		// Before any size is known, the label is formatted with an empty size.
		assertEquals(app.getString(R.string.str_clear_cache, ""), label.getText().toString());
		File pic = new File(DeviceUtils.picsDir, "bxpic");
		File list = new File(DeviceUtils.memoryDir, "t_123/c_99/l_0");
		list.getParentFile().mkdirs();
		Files.write(pic.toPath(), new byte[300]);
		Files.write(list.toPath(), new byte[200]);
		setting.findViewById(R.id.layout_clear_cache).performClick();
		// The label switches to "clearing" at the click, before the service has run.
		assertEquals(app.getString(R.string.str_clearing), label.getText().toString());
		startSentService();
		assertTrue("label not 0B", Host.await(() -> app.getString(R.string.str_clear_cache, "0B").equals(label.getText().toString()), 10000));
		assertEquals(app.getString(R.string.str_clear_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(pic.exists() || list.exists());
		// Only the files go; both cache directories still exist.
		assertTrue(new File(DeviceUtils.picsDir).isDirectory() && new File(DeviceUtils.memoryDir).isDirectory());
	}

	/** Returning to Settings after the check interval asks for the cache size and shows it. */
	@Test
	public void settingsResumeShowsCacheSize() throws Exception {
		ActivityController<ActSetting> c = launch(ActSetting.class, null);
		// Both directories are emptied first so the size is exact: 1536 + 512 = 2048 bytes, shown
		// as "2.00KB".
		for (String dir : new String[] { DeviceUtils.picsDir, DeviceUtils.memoryDir }) {
			for (File f : new File(dir).listFiles()) {
				f.delete();
			}
		}
		Files.write(new File(DeviceUtils.picsDir, "bxpic").toPath(), new byte[1536]);
		Files.write(new File(DeviceUtils.memoryDir, "l_0").toPath(), new byte[512]);
		c.pause();
		// A check time of 0 makes the interval seem long past, so the resume asks QService for the
		// size.
		SettingsStore.settings.chkUpdateTime = 0;
		c.resume();
		startSentService();
		TextView label = c.get().findViewById(R.id.text_clear_cache);
		assertTrue("size not shown", Host.await(() -> app.getString(R.string.str_clear_cache, "2.00KB").equals(label.getText().toString()), 10000));
		// The static getCacheSize gives the same string the label shows.
		assertEquals("2.00KB", QService.getCacheSize());
	}

	/**
	 * An update answer with a newer config relabels ActMain's tabs and keeps the titles; its other
	 * settings reach their stores: the register row, the report tags, share and push texts.
	 */
	@Test
	public void newConfigRelabelsTabs() {
		server.setCfg(7);
		ActMain main = launchMain();
		TextView nine = main.findViewById(R.id.checkbox_nine);
		// Before the service runs, the tab keeps its built-in label.
		assertEquals("9块9", nine.getText().toString());
		startSentService();
		assertTrue("tabs not relabelled", Host.await(() -> "9块9包邮".equals(nine.getText().toString()), 10000));
		assertEquals("19块9包邮", ((TextView) main.findViewById(R.id.checkbox_nineteen)).getText().toString());
		assertEquals("29块9包邮", ((TextView) main.findViewById(R.id.checkbox_twentynine)).getText().toString());
		assertEquals("超值精选", ((TextView) main.findViewById(R.id.checkbox_chaozhi)).getText().toString());
		// The config version 7 given to the server is stored.
		assertEquals(7, SettingsStore.settings.cfgVer);
		// The new tab title is also saved under tabTitleChao in the default preferences.
		assertEquals("超值精选", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("tabTitleChao", null));

		settingsTap(R.id.layout_reg_account);
		// The register row now opens the URL from the config instead of the one checked in
		// WebTest.
		assertEquals("http://shop.example/reg.html", shadowOf(app).getNextStartedActivity().getStringExtra("KEY_WEBURL"));
		View tags = launch(ActGoodsReport.class, new Intent(app, ActGoodsReport.class)).get().findViewById(R.id.layout_tags);
		// The report layout holds a tag view for "图片不符" but none for "价格不对".
		assertNotNull(tags.findViewWithTag("图片不符"));
		assertNull(tags.findViewWithTag("价格不对"));
		assertEquals("<title> 包邮", app.getSharedPreferences("vendor_share_data", 0).getString("shareWxTitle", null));
		assertEquals("年货节包邮", app.getSharedPreferences("push_data", 0).getString("pushTitle", null));
		// A number keeps its type; an empty value leaves the setting as it was.
		assertEquals(3, SettingsStore.settings.commentTime);
		assertEquals("恳请亲赐一个好评吧 小编会更用心地推荐宝贝哦~", SettingsStore.settings.commentNotice);
	}

	/** A due reminder posts a notification that opens ActMain, which tracks and clears it. */
	@Test
	public void dueReminderOpensActMain() {
		launchMain();
		// pushTime is 4 days back, and hours 0 to 24 cover the whole day, so a reminder is due
		// now.
		PushStore.pushSettings.pushTime = System.currentTimeMillis() - 4 * 86400000L;
		PushStore.pushSettings.beginTime = 0;
		PushStore.pushSettings.endTime = 24;
		// Taken before the service starts, so the saved autoPushTime must be at or after it.
		long before = System.currentTimeMillis();
		startSentService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActMain.class.getName(), open.getComponent().getClassName());
		assertEquals("auto_push_click", open.getStringExtra("KEY_NOTIFICATION"));
		assertTrue(app.getSharedPreferences("push_data", 0).getLong("autoPushTime", 0) >= before);
		// The next reminder, pushDay days on, comes by an alarm that starts QService.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// Worked: pushTime is now minus 4 days, so the alarm is set for now minus 1 day.
		assertEquals(PushStore.pushSettings.pushTime + 3 * 86400000L, alarm.getTriggerAtMs());

		// Opening ActMain from the notification's Intent logs the click event and clears the
		// notification.
		launch(ActMain.class, open);
		assertTrue(MobclickAgent.calls.contains("onEvent:ed_auto_push_click"));
		assertEquals(0, shadowOf(nm).size());

		// Moving pushTime 3 more days back makes a reminder due again. The alarm's Intent then
		// starts a new QService and posts one notification.
		PushStore.pushSettings.pushTime -= 3 * 86400000L;
		Robolectric.buildService(QService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		assertEquals(1, shadowOf(nm).size());
	}

	/** No reminder outside beginTime..endTime, nor before pushDay days have passed. */
	@Test
	public void reminderWaitsForHoursAndDays() {
		launchMain();
		PushStore.pushSettings.pushTime = System.currentTimeMillis() - 4 * 86400000L;
		PushStore.pushSettings.beginTime = 0;
		// With beginTime and endTime both 0, no hour of the day is allowed.
		PushStore.pushSettings.endTime = 0;
		ServiceController<QService> service = startSentService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		// A due reminder outside the hours is set for the next start of the hours.
		assertEquals(DeviceUtils.getTomorrowMidnightMillis(),
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());

		// Two days since pushTime is fewer than the three days the alarm above adds, so even with
		// full hours nothing is posted.
		PushStore.pushSettings.pushTime = System.currentTimeMillis() - 2 * 86400000L;
		PushStore.pushSettings.endTime = 24;
		// The same service gets a second start, with start id 2.
		service.startCommand(0, 2);
		assertEquals(0, shadowOf(nm).size());
	}
}
