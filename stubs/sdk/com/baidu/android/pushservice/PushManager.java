/*
 * Stand-in for the Baidu push / Frontia SDK, which is not available to this build.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Push service. It contacts no server: the device's tags are kept in {@link #tags}, and each call
 * reports back by sending the app's package an {@link #ACTION_RECEIVE} broadcast, which
 * {@link com.baidu.frontia.api.FrontiaPushMessageReceiver} decodes.
 * <p>
 * Extras of ACTION_RECEIVE: {@link #EXTRA_METHOD} ("onBind", "onSetTags", "onDelTags", "onListTags",
 * "onUnbind"), {@link #EXTRA_ERROR_CODE} (int, 0 = success), {@link #EXTRA_REQUEST_ID}; for onBind
 * {@link #EXTRA_APP_ID}, {@link #EXTRA_USER_ID}, {@link #EXTRA_CHANNEL_ID}; for onSetTags / onDelTags
 * {@link #EXTRA_SUCCESS_TAGS}, {@link #EXTRA_FAIL_TAGS}; for onListTags {@link #EXTRA_TAGS} (all
 * ArrayList&lt;String&gt;).<br>
 * Extras of {@link #ACTION_MESSAGE}: {@link #EXTRA_MESSAGE}, {@link #EXTRA_CUSTOM_CONTENT}.<br>
 * Extras of {@link #ACTION_NOTIFICATION_CLICK}: {@link #EXTRA_TITLE}, {@link #EXTRA_DESCRIPTION},
 * {@link #EXTRA_CUSTOM_CONTENT}.
 */
public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	public static final String EXTRA_TAGS = "tags";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";

	/** The device's tags; tests may read, change or replace it. */
	public static Set<String> tags = new LinkedHashSet<String>();

	private static int requestCount;

	/** Binds push; reports onBind, failed (error code 1, no ids) without an api key. */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent bind = result(context, "onBind");
		if (TextUtils.isEmpty(apiKey)) {
			bind.putExtra(EXTRA_ERROR_CODE, 1);
		} else {
			bind.putExtra(EXTRA_APP_ID, "stand-in-app").putExtra(EXTRA_USER_ID, "stand-in-user").putExtra(EXTRA_CHANNEL_ID, "stand-in-channel");
		}
		context.sendBroadcast(bind);
	}

	/** Adds the tags; reports onSetTags with all of them as successful. */
	public static void setTags(Context context, List<String> tags) {
		PushManager.tags.addAll(tags);
		context.sendBroadcast(result(context, "onSetTags").putStringArrayListExtra(EXTRA_SUCCESS_TAGS, new ArrayList<String>(tags))
				.putStringArrayListExtra(EXTRA_FAIL_TAGS, new ArrayList<String>()));
	}

	/** Reports onListTags with a copy of the tags. */
	public static void listTags(Context context) {
		context.sendBroadcast(result(context, "onListTags").putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(tags)));
	}

	/** Removes the tags; reports onDelTags with all of them as successful. */
	public static void delTags(Context context, List<String> tags) {
		PushManager.tags.removeAll(tags);
		context.sendBroadcast(result(context, "onDelTags").putStringArrayListExtra(EXTRA_SUCCESS_TAGS, new ArrayList<String>(tags))
				.putStringArrayListExtra(EXTRA_FAIL_TAGS, new ArrayList<String>()));
	}

	/** A successful ACTION_RECEIVE result for the method, addressed to the app's package. */
	private static synchronized Intent result(Context context, String method) {
		return new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra(EXTRA_METHOD, method)
				.putExtra(EXTRA_ERROR_CODE, 0).putExtra(EXTRA_REQUEST_ID, "stand-in-" + ++requestCount);
	}
}
