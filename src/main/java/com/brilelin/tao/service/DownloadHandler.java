/*
 * Main-thread handler for QService that acts on version-check and download outcomes chosen by
 * message.what. Cases 5 and 4 report a version check. Cases 1, 0, 2, -1 and 3 each get a
 * QService.DownloadTask in message.obj and wind it down: they interrupt and drop its thread,
 * decrement taskCount, stop its service intent, and stop the service when the count reaches zero.
 * They differ in how they treat the temporary file and notification and in what they broadcast.
 */
package com.brilelin.tao.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.main.ActCommon;

import java.io.File;

/**
 * 更新包下载处理
 * 
 */
final class DownloadHandler extends Handler {
	final QService	service;

	DownloadHandler(QService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 5:// 检查版本成功
				// The forced dialog appears for updateType 1 or forceUpdate. Otherwise a "latest
				// version" toast appears only when notifyLatest is set, and if neither holds
				// nothing is shown.
				if (QService.updateInfo.updateType == 1 || this.service.forceUpdate) {
					this.service.showForceUpdateDialog();
					QService.onUpdateCheckDone(this.service);
				} else if (this.service.notifyLatest) {
					QService.hideLatestNotice(this.service);
					Toast.makeText(this.service.getBaseContext(), R.string.str_in_lastest_version, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:// 检查版本失败
				Toast.makeText(this.service.getBaseContext(), this.service.getString(R.string.net_error), Toast.LENGTH_LONG).show();
				break;
			case 1: {// 下载失败
				QService.DownloadTask task = (QService.DownloadTask) message.obj;
				DeviceUtils.log();
				// The partial download is deleted, and the task drops its file and pending-intent
				// references.
				if (task.tempFile.exists()) {
					task.tempFile.delete();
				}
				task.tempFile = null;
				task.pendingIntent = null;
				task.notification.contentView.setTextViewText(R.id.notificationTitle, task.appName + "下载失败！");
				// Plain assignment replaces any earlier flags, leaving only alert-once plus
				// auto-cancel.
				task.notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
				task.notification.flags |= Notification.FLAG_AUTO_CANCEL;
				this.service.notificationManager.notify(task.notificationId, task.notification);
				this.service.stopService(task.serviceIntent);
				task.downloadThread.interrupt();
				task.downloadThread = null;
				this.service.taskCount -= 1;

				Intent intent = new Intent();
				intent.putExtra("APP_ID", task.appId);
				// Failure is broadcast with command id 4 and completion with 3. Cases 2 and -1
				// send the task's own commandId, and case 3 sends no broadcast.
				intent.putExtra("KEY_COMMAND_ID", (short) 4);
				intent.setAction("android.intent.action.xgnine.dl.service");
				this.service.sendBroadcast(intent);

				Toast.makeText(this.service.getBaseContext(), "下载失败！请检查网络！", Toast.LENGTH_SHORT).show();

				if (QService.progressDialog != null && QService.progressDialog.isShowing()) {
					QService.progressDialog.dismiss();
				}
				// During a forced update, the update dialog is shown again after a failed
				// download.
				if (this.service.forceUpdate) {
					this.service.showForceUpdateDialog();
				}
				// Checked after the decrement, so the service stops only when no other counted
				// download remains.
				if (this.service.taskCount == 0) {
					this.service.stopSelf();
				}
				break;
			}
			case 0: {// 下载完成
				QService.DownloadTask task = (QService.DownloadTask) message.obj;
				// Every ".tmp" in the full path becomes ".apk", so "/d/app.tmp" turns into
				// "/d/app.apk". The result of renameTo is not checked, and tempFile points to the
				// new name either way.
				File saveFile = new File(task.tempFile.getAbsolutePath().replace(".tmp", ".apk"));
				task.tempFile.renameTo(saveFile);
				task.tempFile = saveFile;
				Uri pathUri = Uri.fromFile(task.tempFile);
				Intent install = new Intent("android.intent.action.VIEW");
				install.setDataAndType(pathUri, "application/vnd.android.package-archive");
				// Using notificationId as the request code keeps each task's pending intent
				// separate.
				task.pendingIntent = PendingIntent.getActivity(this.service, task.notificationId, install, 0);
				task.notification.contentView.setTextViewText(R.id.notificationTitle, task.appName + "下载完成,点击安装。");
				task.notification.icon = R.drawable.notification_icon;
				task.notification.setLatestEventInfo(this.service, task.appName, "下载完成,点击安装。", task.pendingIntent);
				task.notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
				task.notification.flags |= Notification.FLAG_AUTO_CANCEL;
				this.service.notificationManager.notify(task.notificationId, task.notification);
				DeviceUtils.log();
				task.downloadThread.interrupt();
				task.downloadThread = null;
				this.service.taskCount -= 1;
				this.service.stopService(task.serviceIntent);

				Intent intent = new Intent();
				intent.putExtra("APP_ID", task.appId);
				intent.putExtra("KEY_COMMAND_ID", (short) 3);
				intent.setAction("android.intent.action.xgnine.dl.service");
				this.service.sendBroadcast(intent);
				if (this.service.taskCount == 0) {
					this.service.stopSelf();
				}
				// A Service context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.service.startActivity(install);

				if (QService.progressDialog != null && QService.progressDialog.isShowing()) {
					QService.progressDialog.dismiss();
				}
				if (this.service.forceUpdate) {
					ActCommon.sendMessage(100);
				}
				break;
			}
			case 2: {// 结束任务，保留临时文件
				QService.DownloadTask task = (QService.DownloadTask) message.obj;
				// Only the reference is dropped here, so the partial temporary file stays on disk.
				task.tempFile = null;
				this.service.notificationManager.cancel(task.notificationId);
				task.downloadThread.interrupt();
				task.downloadThread = null;
				this.service.taskCount -= 1;
				this.service.stopService(task.serviceIntent);

				Intent intent = new Intent();
				intent.putExtra("APP_ID", task.appId);
				intent.putExtra("KEY_COMMAND_ID", task.commandId);
				intent.setAction("android.intent.action.xgnine.dl.service");
				this.service.sendBroadcast(intent);
				if (this.service.taskCount == 0) {
					this.service.stopSelf();
				}
				break;
			}
			case -1: {// 取消下载
				QService.DownloadTask task = (QService.DownloadTask) message.obj;
				// Cancelling deletes the temporary file and broadcasts the task's own commandId.
				if (task.tempFile.exists()) {
					task.tempFile.delete();
				}
				task.tempFile = null;
				this.service.notificationManager.cancel(task.notificationId);
				task.downloadThread.interrupt();
				task.downloadThread = null;
				this.service.taskCount -= 1;
				this.service.stopService(task.serviceIntent);

				Intent intent = new Intent();
				intent.putExtra("APP_ID", task.appId);
				intent.putExtra("KEY_COMMAND_ID", task.commandId);
				intent.setAction("android.intent.action.xgnine.dl.service");
				this.service.sendBroadcast(intent);
				if (this.service.taskCount == 0) {
					this.service.stopSelf();
				}
				break;
			}
			case 3: {// 下载停止
				QService.DownloadTask task = (QService.DownloadTask) message.obj;
				// Handled like a cancel, except that no broadcast is sent.
				if (task.tempFile.exists()) {
					task.tempFile.delete();
				}
				task.tempFile = null;
				this.service.notificationManager.cancel(task.notificationId);
				task.downloadThread.interrupt();
				task.downloadThread = null;
				this.service.taskCount -= 1;
				this.service.stopService(task.serviceIntent);
				if (this.service.taskCount == 0) {
					this.service.stopSelf();
				}
				break;
			}
			default:
				break;
		}
	}
}
