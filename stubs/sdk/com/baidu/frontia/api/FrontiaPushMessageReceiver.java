/*
 * Stand-in for the Baidu push / Frontia SDK, which is not available to this build.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

import java.util.List;

/**
 * Decodes the push broadcasts (actions and extras listed on {@link PushManager}) and dispatches
 * them to the callbacks.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE), intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		} else if (PushManager.ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(PushManager.EXTRA_TITLE), intent.getStringExtra(PushManager.EXTRA_DESCRIPTION),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		} else if (PushManager.ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
			int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
			String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
			List<String> success = intent.getStringArrayListExtra(PushManager.EXTRA_SUCCESS_TAGS);
			List<String> fail = intent.getStringArrayListExtra(PushManager.EXTRA_FAIL_TAGS);
			if ("onBind".equals(method)) {
				onBind(context, errorCode, intent.getStringExtra(PushManager.EXTRA_APP_ID), intent.getStringExtra(PushManager.EXTRA_USER_ID),
						intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), requestId);
			} else if ("onSetTags".equals(method)) {
				onSetTags(context, errorCode, success, fail, requestId);
			} else if ("onDelTags".equals(method)) {
				onDelTags(context, errorCode, success, fail, requestId);
			} else if ("onListTags".equals(method)) {
				onListTags(context, errorCode, intent.getStringArrayListExtra(PushManager.EXTRA_TAGS), requestId);
			} else if ("onUnbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
