/*
 * Background service, started with boolean extras, that checks for a new version and server
 * config, downloads the update package, measures or clears the image and text caches, and posts a
 * periodic local reminder. Version replies arrive on a pool thread and are passed on as messages
 * to DownloadHandler, which is created on the main thread; download results and progress reach it
 * the same way. Counters for pending checks, downloads and cache tasks, the downloading flag and
 * the two dialogs decide when stopIfIdle may end the service, and the paths that finish a check, a
 * cache task or a dialog call it. Each start also re-arms an alarm that restarts the service at
 * the next reminder time.
 */
package com.brilelin.tao.service;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.brilelin.tao.R;
import com.brilelin.tao.api.ApiCallback;
import com.brilelin.tao.api.ApiHelper;
import com.brilelin.tao.api.NetworkRequest;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.cache.FileUtil;
import com.brilelin.tao.f.Result;
import com.brilelin.tao.f.ResultBase;
import com.brilelin.tao.main.ActMain;
import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.model.AppConfig;
import com.brilelin.tao.model.PhotoSet;
import com.brilelin.tao.settings.PushSettings;
import com.brilelin.tao.settings.PushStore;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.vendor.ShareSettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * 后台服务：版本检查与服务器配置（请求类型1）、更新包下载、缓存大小统计与清理、本地提醒通知。
 * 由 startService 启动，所有 extra 均为 boolean。
 */
public class QService extends Service implements ApiCallback {

	/** 本地提醒通知的 id，下载通知从 NOTIFICATION_ID_BASE 起编号 */
	private static final int		REMINDER_ID				= 100;
	/**
	 * Download notification ids start here, apart from REMINDER_ID 100, which is also the request
	 * code of both reminder PendingIntents.
	 */
	private static final int		NOTIFICATION_ID_BASE	= 1000;

	/** 强制更新时的下载进度对话框 */
	static Dialog					progressDialog			= null;
	/** 最近一次成功的版本检查结果 */
	static AppConfig				updateInfo				= null;
	/** 缓存大小文本，未统计时为 null */
	private static volatile String	cacheSize				= null;
	/**
	 * Static, so ids keep rising across service instances in one process; each download takes the
	 * next, e.g. 1000 then 1001, giving concurrent downloads separate notifications.
	 */
	private static int				nextNotificationId		= NOTIFICATION_ID_BASE;

	/** 强制更新：取消即退出应用 */
	boolean							forceUpdate				= false;
	/** 用户手动检查时提示“已是最新版本” */
	boolean							notifyLatest			= false;
	/** 更新对话框 */
	Dialog							dialog					= null;
	/**
	 * Application context, set in onCreate and passed to SdkManager.init and
	 * PushManager.startWork.
	 */
	Context							context					= null;
	NotificationManager				notificationManager		= null;
	/** 正在运行的下载任务数 */
	int								taskCount				= 0;
	/**
	 * Receives messages 4 and 5 from onUpdateInfo and 0, 1 or -1 from DownloadTask, and runs the
	 * posted CheckDone and DialogProgress.
	 */
	DownloadHandler					handler					= null;
	/** 尚未应答的版本检查数 */
	private int						checkCount				= 0;
	/** 正在运行的缓存统计与清理任务数 */
	private int						cacheTaskCount			= 0;
	/** 用户已确认更新，下载即将开始 */
	private boolean					downloading				= false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = getApplicationContext();
		// 下载线程与网络线程都向它发送消息，必须在主线程创建
		this.handler = new DownloadHandler(this);
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 绑定百度推送；回调读取设置，需先初始化
		if (!SdkManager.initialized) {
			SdkManager.init(this.context);
		}
		// The push api_key is read from the manifest meta-data through DeviceUtils.getMetaData.
		PushManager.startWork(this.context, 0, DeviceUtils.getMetaData(this.context, "api_key"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 服务进程被重建时，SDK参数、设置与缓存目录尚未初始化
		if (!SdkManager.initialized) {
			SdkManager.init(getApplicationContext());
		}
		// These run on every start, including one caused by the reminder alarm itself, so each
		// start re-arms the next alarm.
		showReminder();
		setReminderAlarm();
		if (intent != null) {
			boolean userCheck = intent.getBooleanExtra("KEY_USER_CHECK_NEWVER", false);
			if (userCheck) {
				// Set before the check is submitted so a failed reply can report back; CheckDone
				// clears it once no check is pending.
				this.notifyLatest = true;
			}
			if (intent.getBooleanExtra("KEY_CHECK_NEWVER", false)) {
				checkNewVersion(userCheck);
			}
			if (intent.getBooleanExtra("KEY_CHECK_CACHE_SIZE", false)) {
				// Raised before the task starts so the stopIfIdle call below cannot stop the
				// service while it runs; onPostExecute lowers it again.
				this.cacheTaskCount += 1;
				new CacheSizeTask(this).execute();
			}
			if (intent.getBooleanExtra("KEY_CLEAR_CACHE_SIZE", false)) {
				this.cacheTaskCount += 1;
				new ClearCacheTask(this).execute();
			}
		}
		// When no task, check or dialog is pending, as on an alarm start with no extras, the
		// service stops right here; work started above keeps it alive until its own completion
		// calls stopIfIdle.
		stopIfIdle();
		// Not sticky: a killed service is not recreated without a new intent.
		return START_NOT_STICKY;
	}

	/**
	 * 提交版本检查请求（类型1），应答在 onUpdateInfo
	 */
	private void checkNewVersion(boolean userCheck) {
		// Balanced by the CheckDone that onUpdateInfo posts for every reply, so a pending check
		// keeps the service running.
		this.checkCount += 1;
		// Sends the app's versionCode and the stored cfgVer; applyConfig later compares the
		// reply's cfgVer with that same stored value.
		SdkManager.submit(new NetworkRequest(ApiHelper.buildCheckVersionRequest(DeviceUtils.versionCode, SettingsStore.settings.cfgVer,
				userCheck), this));
	}

	/**
	 * 版本检查应答，运行在网络线程池中
	 */
	@Override
	public void onUpdateInfo(Result<AppConfig> result) {
		// Success needs code 100 and a parsed value; any other reply, null included, counts as a
		// failure.
		if (result != null && result.code == 100 && result.value != null) {
			QService.updateInfo = result.value;
			// updateType 2 marks a forced update, which makes the update dialog non-cancelable and
			// switches its title and cancel texts.
			this.forceUpdate = result.value.updateType == 2;
			// Runs on the network thread before message 5 is sent, so the stores are already
			// reloaded when the handler acts on it.
			applyConfig(result.value);
			this.handler.sendEmptyMessage(5);
		} else if (this.notifyLatest) {
			// 只有用户手动检查时提示失败
			this.handler.sendEmptyMessage(4);
		}
		// 排在 5/4 之后执行
		this.handler.post(new CheckDone(this));
	}

	/**
	 * 服务器配置版本更新时，把应答中以存储键命名的非空设置写入持有该键的存储，重新载入三个存储，并通知主界面
	 */
	private void applyConfig(AppConfig value) {
		// Only a newer server cfgVer is applied; e.g. stored 3 with reply 3 changes nothing, while
		// reply 4 proceeds.
		if (value.cfgVer <= SettingsStore.settings.cfgVer) {
			return;
		}
		// 先保存，使每个键都在存储中并带有其类型
		SettingsStore.saveSettings(this);
		ShareSettingsStore.saveSettings(this);
		PushStore.savePush(this);
		// The three stores are the default preferences, vendor_share_data and push_data; every
		// reply key is tried against each, so a key held by several stores is written in all of
		// them.
		for (SharedPreferences prefs : new SharedPreferences[] { PreferenceManager.getDefaultSharedPreferences(this),
				getSharedPreferences("vendor_share_data", MODE_APPEND), getSharedPreferences("push_data", MODE_APPEND) }) {
			Map<String, ?> stored = prefs.getAll();
			SharedPreferences.Editor editor = prefs.edit();
			// settings is the whole data object, so update fields such as versionCode pass through
			// here too and are written only if a store already holds that key.
			for (Iterator<String> keys = value.settings.keys(); keys.hasNext();) {
				String key = keys.next();
				Object old = stored.get(key);
				String text = value.settings.optString(key);
				// Keys no store holds, JSON null and empty text are skipped, so the server can
				// neither add a new key nor blank out a setting.
				if (old == null || value.settings.isNull(key) || text.length() == 0) {
					continue;
				}
				// The stored value's type picks the setter; e.g. a stored Integer with reply "15"
				// becomes putInt(15), since optInt also converts numeric strings.
				if (old instanceof Boolean) {
					editor.putBoolean(key, value.settings.optBoolean(key));
				} else if (old instanceof Integer) {
					editor.putInt(key, value.settings.optInt(key));
				} else if (old instanceof Long) {
					editor.putLong(key, value.settings.optLong(key));
				} else {
					// Every other stored type gets the reply's text.
					editor.putString(key, text);
				}
			}
			// commit writes synchronously, so the load calls below read the new values.
			editor.commit();
		}
		SettingsStore.loadSettings(this);
		ShareSettingsStore.loadSettings(this);
		PushStore.loadPush(this);
		// Sent only when the cfgVer check passed; receivers see KEY_CFG_CHG set to true.
		Intent intent = new Intent("com.brilelin.tao.xgservice.getversion");
		intent.putExtra("KEY_CFG_CHG", true);
		sendBroadcast(intent);
	}

	@Override
	public void onGoodsReportResponse(ResultBase result) {
		// 服务只提交类型1的请求
	}

	@Override
	public void onBaseResponse(ResultBase result) {
		// 服务只提交类型1的请求
	}

	@Override
	public void onBulletin(Result<PhotoSet> result) {
		// 服务只提交类型1的请求
	}

	@Override
	public void onBulletinWithVersion(Result<PhotoSet> result, int version) {
		// 服务只提交类型1的请求
	}

	@Override
	public void onFinish() {
		// 服务只提交类型1的请求
	}

	/**
	 * 版本检查结束，已弹出更新对话框
	 */
	static void onUpdateCheckDone(QService s) {
		s.notifyLatest = false;
	}

	/**
	 * “已是最新版本”每次手动检查只提示一次
	 */
	static void hideLatestNotice(QService s) {
		s.notifyLatest = false;
	}

	/**
	 * 用户确认更新
	 */
	static void onUpdateConfirmed(QService s) {
		// Keeps stopIfIdle from ending the service in the gap between the dialog closing and
		// startDownload, which clears the flag again.
		s.downloading = true;
	}

	/**
	 * 强制更新：显示不可取消的下载进度对话框，取消按钮退出应用
	 */
	static void onForcedUpdateConfirmed(QService s) {
		// An earlier progress dialog is closed first, so only one shows and the static field
		// refers to it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Dialog dlg = new Dialog(s, R.style.dialog_bg_dim_enabled);
		dlg.setContentView(R.layout.dlg_n_updating);
		// Neither back nor an outside touch can close it.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		dlg.findViewById(R.id.btn_not_update).setOnClickListener(new DialogCancelListener(s));
		// Stored before showing so startDownload can attach its dismiss listener and
		// DialogProgress can find it.
		progressDialog = dlg;
		showWindow(dlg);
	}

	/**
	 * 缓存清理完成
	 */
	static void onCacheCleared(QService s) {
		// The cache is reported as empty without a recount.
		cacheSize = "0B";
		// BitmapLoader 保存图片时不会创建目录
		FileUtil.ensureDirectory(DeviceUtils.picsDir);
		// Matches the increment made for KEY_CLEAR_CACHE_SIZE in onStartCommand.
		s.cacheTaskCount -= 1;
		s.stopIfIdle();
	}

	/**
	 * 缓存大小文本，未统计时为 null
	 */
	public static String getCacheSize() {
		return cacheSize;
	}

	/**
	 * 没有下载、检查、缓存任务和对话框时停止服务
	 */
	final void stopIfIdle() {
		// A dialog that failed to show counts as not showing, so it never holds the service open.
		if (this.taskCount <= 0 && this.checkCount <= 0 && this.cacheTaskCount <= 0 && !this.downloading
				&& (this.dialog == null || !this.dialog.isShowing())
				&& (progressDialog == null || !progressDialog.isShowing())) {
			stopSelf();
		}
	}

	/**
	 * 显示更新对话框，强制更新时不能取消
	 */
	final void showForceUpdateDialog() {
		// 已在下载时不再提示
		if (this.taskCount > 0) {
			return;
		}
		// An earlier update dialog, e.g. from a second check, is dismissed so only one is on
		// screen.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		// updateInfo must already hold the result of a successful check, since its description is
		// read below.
		Dialog dlg = new Dialog(this, R.style.dialog_bg_dim_enabled);
		dlg.setContentView(R.layout.dlg_c_update);
		// A forced update cannot be closed with back; outside touches close neither kind.
		dlg.setCancelable(!this.forceUpdate);
		dlg.setCanceledOnTouchOutside(false);
		((TextView) dlg.findViewById(R.id.update_dialog_title_text))
				.setText(this.forceUpdate ? R.string.update_force_title_text : R.string.update_title_text);
		((TextView) dlg.findViewById(R.id.update_dialog_content_text))
				.setText(updateInfo.updateDesc == null ? "" : updateInfo.updateDesc);
		TextView yes = (TextView) dlg.findViewById(R.id.update_dialog_updateyes);
		yes.setText(R.string.update_dialog_yes);
		yes.setOnClickListener(new UpdateClickListener(this));
		TextView no = (TextView) dlg.findViewById(R.id.update_dialog_updateno);
		no.setText(this.forceUpdate ? R.string.update_force_dialog_no : R.string.update_dialog_no);
		no.setOnClickListener(new DismissClickListener(this));
		// “不再提示”没有保存的设置项
		dlg.findViewById(R.id.checkbox_not_show_again).setVisibility(View.GONE);
		// Any dismissal, by button or by back, re-runs the idle check so the service can stop.
		dlg.setOnDismissListener(new IdleCheck(this));
		this.dialog = dlg;
		showWindow(dlg);
	}

	/**
	 * 服务没有窗口令牌，对话框使用系统悬浮窗类型（需要 SYSTEM_ALERT_WINDOW 权限）
	 */
	private static void showWindow(Dialog dlg) {
		dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		try {
			// Without the window permission show throws; the dialog then never shows and
			// stopIfIdle treats it as closed.
			dlg.show();
		} catch (WindowManager.BadTokenException e) {
			// 未获悬浮窗权限
			e.printStackTrace();
		}
	}

	/**
	 * 开始下载更新包
	 */
	final void startDownload() {
		// Needs updateInfo from a successful check; apkUrl is the download source.
		DownloadTask task = new DownloadTask(this, updateInfo.apkUrl);
		task.appName = getString(R.string.app_name);
		task.appId = updateInfo.versionCode;
		task.notificationId = nextNotificationId++;
		task.serviceIntent = new Intent(this, QService.class);
		// 在缓存目录之外，清理缓存不会删除（无SD卡时 memoryDir 即 files 目录）
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getDir("update", Context.MODE_PRIVATE);
		}
		// Named by the new versionCode, e.g. 42 gives tao_42.tmp, so a retry for the same version
		// writes over the same file.
		task.tempFile = new File(dir, "tao_" + task.appId + ".tmp");

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.lay_notification);
		views.setImageViewResource(R.id.notificationImage, R.drawable.notification_icon);
		views.setTextViewText(R.id.notificationTitle, task.appName);
		views.setTextViewText(R.id.notificationPercent, "0%");
		// The bar starts at 0 of 100; showProgress later edits these same views.
		views.setProgressBar(R.id.notificationProgress, 100, 0, false);
		task.notification = new Notification.Builder(this).setSmallIcon(R.drawable.notification_icon).setContent(views)
				.setWhen(System.currentTimeMillis()).setOngoing(true).setOnlyAlertOnce(true).build();
		// Ongoing, so it cannot be swiped away while the download runs.
		this.notificationManager.notify(task.notificationId, task.notification);

		// taskCount takes over from the downloading flag here, so the service never looks idle in
		// between.
		this.taskCount += 1;
		this.downloading = false;
		// Assigned before start so dismissing the progress dialog can interrupt the thread at any
		// time.
		task.downloadThread = new Thread(task);
		// 关闭进度对话框即取消下载
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(task);
		}
		task.downloadThread.start();
	}

	/**
	 * 本地提醒：距上次提醒满 pushDay 天且在 beginTime 到 endTime 点之间时发出通知，点击打开主界面
	 */
	private void showReminder() {
		PushSettings push = PushStore.pushSettings;
		// A pushDay of 0 or less turns the reminder off.
		if (push.pushDay <= 0) {
			return;
		}
		long now = System.currentTimeMillis();
		// 首次运行从现在开始计时
		if (push.pushTime <= 0) {
			push.pushTime = now;
			PushStore.savePush(this);
			return;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Example: pushDay 3 needs 259200000 ms since pushTime, and with beginTime 9 and endTime
		// 21 the hour must be 9 to 20.
		if (now - push.pushTime < push.pushDay * 86400000L || hour < push.beginTime || hour >= push.endTime) {
			return;
		}
		Intent open = new Intent(this, ActMain.class);
		open.putExtra("KEY_NOTIFICATION", "auto_push_click");
		// CLEAR_TOP with SINGLE_TOP reuses a running ActMain instead of stacking another on top of
		// it.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int defaults = 0;
		if (push.sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (push.vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.notification_icon).setTicker(push.pushTitle)
				.setContentTitle(push.pushTitle).setContentText(push.pushContent).setWhen(now).setDefaults(defaults)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, REMINDER_ID, open, PendingIntent.FLAG_UPDATE_CURRENT)).build();
		// FLAG_NO_CLEAR keeps the notice through clear-all when canClear is false.
		if (!push.canClear) {
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}
		this.notificationManager.notify(REMINDER_ID, notification);
		// The interval restarts only after a notice is shown, so a start outside the window does
		// not reset the count.
		push.pushTime = now;
		PushStore.savePush(this);
	}

	/**
	 * 在下次提醒时间（上次提醒 pushDay 天后，移入 beginTime 到 endTime 点之间）重新启动服务，应用关闭时也能提醒
	 */
	private void setReminderAlarm() {
		PushSettings push = PushStore.pushSettings;
		if (push.pushDay <= 0) {
			return;
		}
		Calendar due = Calendar.getInstance();
		// Due at pushTime plus pushDay days, but never in the past: an overdue reminder is due
		// now.
		due.setTimeInMillis(Math.max(push.pushTime + push.pushDay * 86400000L, System.currentTimeMillis()));
		int hour = due.get(Calendar.HOUR_OF_DAY);
		// Outside the window the alarm moves to beginTime:00:00; e.g. beginTime 9, endTime 21:
		// 23:30 goes to 09:00 the next day and 07:00 to 09:00 the same day.
		if (hour < push.beginTime || hour >= push.endTime) {
			if (hour >= push.endTime) {
				due.add(Calendar.DATE, 1);
			}
			due.set(Calendar.HOUR_OF_DAY, push.beginTime);
			due.set(Calendar.MINUTE, 0);
			due.set(Calendar.SECOND, 0);
			due.set(Calendar.MILLISECOND, 0);
		}
		// The same request code with FLAG_UPDATE_CURRENT gives an equal PendingIntent, so this
		// replaces the earlier alarm instead of adding one.
		PendingIntent start = PendingIntent.getService(this, REMINDER_ID, new Intent(this, QService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, due.getTimeInMillis(), start);
	}

	/**
	 * 缓存大小显示格式
	 */
	static String formatSize(long size) {
		// The pattern always prints two decimals, e.g. 1536 gives 1.50KB and 500 gives 500.00B;
		// zero is handled apart because the pattern would print .00.
		DecimalFormat format = new DecimalFormat("#.00");
		if (size == 0L) {
			return "0B";
		} else if (size < 1024L) {
			return format.format(size) + "B";
		} else if (size < 1048576L) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1073741824L) {
			return format.format(size / 1048576.0) + "MB";
		}
		return format.format(size / 1073741824.0) + "GB";
	}

	/**
	 * Sums file lengths recursively; a directory that cannot be listed counts as 0.
	 */
	private static long dirSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0L;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += dirSize(child);
			}
		}
		return size;
	}

	/**
	 * 一次版本检查应答处理完毕（在 DownloadHandler 的 5/4 之后运行）
	 */
	private static final class CheckDone implements Runnable {
		final QService	service;

		CheckDone(QService service) {
			this.service = service;
		}

		@Override
		public final void run() {
			// Guarded so a late reply cannot push the count below zero.
			if (this.service.checkCount > 0) {
				this.service.checkCount -= 1;
			}
			// Once no check is pending, a later automatic check no longer reports failure.
			if (this.service.checkCount == 0) {
				this.service.notifyLatest = false;
			}
			this.service.stopIfIdle();
		}
	}

	/**
	 * 更新对话框关闭后，无其他任务时停止服务
	 */
	private static final class IdleCheck implements DialogInterface.OnDismissListener {
		final QService	service;

		IdleCheck(QService service) {
			this.service = service;
		}

		@Override
		public final void onDismiss(DialogInterface dialog) {
			this.service.stopIfIdle();
		}
	}

	/**
	 * 统计图片与文本缓存目录的大小，完成后广播 check_cache_size
	 */
	private static final class CacheSizeTask extends AsyncTask<Object, Object, String> {
		final QService	service;

		CacheSizeTask(QService service) {
			this.service = service;
		}

		@Override
		protected final String doInBackground(Object... params) {
			// Runs off the main thread; both directories are summed and formatted here, so
			// cacheSize only ever holds display text.
			return formatSize(dirSize(new File(DeviceUtils.picsDir)) + dirSize(new File(DeviceUtils.memoryDir)));
		}

		@Override
		protected final void onPostExecute(String result) {
			// onPostExecute runs on the main thread, where the other counter changes and
			// stopIfIdle calls also happen.
			cacheSize = result;
			// The broadcast carries no data; receivers read getCacheSize.
			this.service.sendBroadcast(new Intent("com.brilelin.tao.xgservice.check_cache_size"));
			this.service.cacheTaskCount -= 1;
			this.service.stopIfIdle();
		}
	}

	/**
	 * 更新包下载任务。下载线程结束时向 DownloadHandler 发送 0 完成、1 失败、-1 取消
	 */
	static final class DownloadTask implements Runnable, DialogInterface.OnDismissListener {
		File			tempFile;
		PendingIntent	pendingIntent;
		Notification	notification;
		String			appName;
		int				notificationId;
		Intent			serviceIntent;
		Thread			downloadThread;
		int				appId;
		/**
		 * The outcome also sent as the message's what: 0, 1 or -1.
		 */
		short			commandId;
		final QService	service;
		final String	apkUrl;

		DownloadTask(QService service, String apkUrl) {
			this.service = service;
			this.apkUrl = apkUrl;
		}

		/**
		 * 进度对话框关闭（取消按钮）时中断下载；下载已结束时 downloadThread 为 null
		 */
		@Override
		public final void onDismiss(DialogInterface dialog) {
			if (this.downloadThread != null) {
				this.downloadThread.interrupt();
			}
		}

		@Override
		public final void run() {
			// Starts as failure, so a non-200 reply or an early exception reports 1.
			int what = 1;
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(this.apkUrl).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// -1 when the length is unknown; progress then stays at 0%.
					long total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(this.tempFile);
					byte[] buffer = new byte[8192];
					long done = 0L;
					int percent = 0;
					long shownTime = 0L;
					int n;
					// Set to success before reading, so only a normal end of stream leaves 0.
					what = 0;
					while ((n = in.read(buffer)) != -1) {
						// The interrupt is polled only after a read returns, so a blocked read
						// delays the cancel until data arrives or the read times out; a timeout
						// still ends as -1 through the check after the finally block.
						if (Thread.currentThread().isInterrupted()) {
							what = -1;
							break;
						}
						out.write(buffer, 0, n);
						done += n;
						// Example: 512000 of 2048000 bytes gives 25.
						int newPercent = total > 0 ? (int) (done * 100 / total) : 0;
						long now = System.currentTimeMillis();
						// 通知更新有频率限制，最多每半秒一次
						if (newPercent != percent && now - shownTime >= 500L) {
							percent = newPercent;
							shownTime = now;
							showProgress(percent);
						}
					}
				}
			} catch (IOException e) {
				what = 1;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// 被取消（进度对话框关闭）时按 -1 处理
			if (what != 0 && Thread.currentThread().isInterrupted()) {
				// Covers both an IOException and a loop stopped by the cancel.
				what = -1;
			}
			this.commandId = (short) what;
			// The task itself is the message object, so the handler knows which download and
			// notification finished.
			Message.obtain(this.service.handler, what, this).sendToTarget();
		}

		private void showProgress(int percent) {
			// Runs on the download thread and edits the notification's views in place before
			// notifying again under the same id.
			this.notification.contentView.setTextViewText(R.id.notificationPercent, percent + "%");
			this.notification.contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
			this.service.notificationManager.notify(this.notificationId, this.notification);
			// Dialog views may only be changed on the main thread, hence the post.
			this.service.handler.post(new DialogProgress(percent));
		}
	}

	/**
	 * 在主线程更新强制更新进度对话框
	 */
	private static final class DialogProgress implements Runnable {
		final int	percent;

		DialogProgress(int percent) {
			this.percent = percent;
		}

		@Override
		public final void run() {
			// A normal update has no progress dialog, so its progress is dropped here.
			if (progressDialog == null || !progressDialog.isShowing()) {
				return;
			}
			setProgress(progressDialog.findViewById(R.id.progress_update));
			setProgress(progressDialog.findViewById(R.id.update_dialog_content_progressbar));
		}

		private void setProgress(View view) {
			// Either id may be a bar or a text; a missing view is null and matches neither branch.
			if (view instanceof ProgressBar) {
				((ProgressBar) view).setProgress(this.percent);
			} else if (view instanceof TextView) {
				((TextView) view).setText(this.percent + "%");
			}
		}
	}
}
