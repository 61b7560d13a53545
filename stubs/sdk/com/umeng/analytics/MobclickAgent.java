/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which is not available to this build.
 * It sends nothing; it only keeps the calls it gets so tests can read them.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Analytics entry point. Every call is appended to {@link #calls} as "onResume:&lt;class name&gt;",
 * "onPause:&lt;class name&gt;", "onEvent:&lt;event id&gt;" or "updateOnlineConfig".
 */
public class MobclickAgent {
	/** The calls received, oldest first; tests may read and clear it. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the session of an activity. */
	public static void onResume(Context context) {
		calls.add("onResume:" + context.getClass().getName());
	}

	/** Ends the session of an activity. */
	public static void onPause(Context context) {
		calls.add("onPause:" + context.getClass().getName());
	}

	/** Counts a custom event. */
	public static void onEvent(Context context, String eventId) {
		calls.add("onEvent:" + eventId);
	}

	/** Would fetch the online parameters; nothing reads them back. */
	public static void updateOnlineConfig(Context context) {
		calls.add("updateOnlineConfig");
	}
}
