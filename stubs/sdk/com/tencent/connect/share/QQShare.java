/*
 * Stand-in for the Tencent connect / tauth SDK (QQ and Qzone), which is not available to this build.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Share to a QQ friend. Sends nothing: a share with content is recorded in {@link #shared} and
 * reported on the main looper as onComplete({"ret":0}); an empty one as onError; while
 * {@link #userCancels} is set, a share is not recorded and is reported as onCancel.
 */
public class QQShare {
	/** Copies of the parameters of every share with content, oldest first ("title", "summary", "targetUrl", "imageUrl", ...). */
	public static final List<Bundle> shared = Collections.synchronizedList(new ArrayList<Bundle>());

	/** Set by a test: the user closes QQ's screens without sharing. */
	public static volatile boolean userCancels;

	public QQShare(Context context, QQToken token) {
	}

	/** May be called on any thread; the listener is called on the main looper. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		boolean hasContent = false;
		for (String key : new String[] { "title", "summary", "targetUrl", "imageUrl" }) {
			hasContent |= !TextUtils.isEmpty(params.getString(key));
		}
		if (hasContent && !userCancels) {
			shared.add(new Bundle(params));
		}
		report(hasContent, listener);
	}

	/** Calls onComplete({"ret":0}) or, without content, onError (onCancel while userCancels) on the main looper. */
	public static void report(final boolean hasContent, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userCancels) {
					listener.onCancel();
					return;
				}
				if (!hasContent) {
					listener.onError(new UiError(-6, "nothing to share", null));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
