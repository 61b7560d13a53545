/*
 * Stand-in for the Tencent connect / tauth SDK (QQ and Qzone), which is not available to this build.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main entry over the app id's shared {@link QQToken}. Sends nothing: stories with content are
 * recorded in {@link #stories}; a login always succeeds with the LOGIN_* values.
 */
public class Tencent {
	/** Values of the login that loginWithOEM completes. */
	public static final String LOGIN_ACCESS_TOKEN = "stand-in-access-token";
	public static final String LOGIN_EXPIRES_IN = "7776000";
	public static final String LOGIN_OPENID = "stand-in-openid";

	/** Copies of the parameters of every story with content, oldest first ("title", "description", "summary", "shareurl", "pics", ...). */
	public static final List<Bundle> stories = Collections.synchronizedList(new ArrayList<Bundle>());

	private final QQToken token;

	private Tencent(QQToken token) {
		this.token = token;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQToken.session(appId));
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	/** Posts a story to Qzone; reported like {@link QQShare#shareToQQ}. */
	public void story(Activity activity, Bundle params, IUiListener listener) {
		boolean hasContent = false;
		for (String key : new String[] { "title", "description", "summary", "shareurl", "pics" }) {
			hasContent |= !TextUtils.isEmpty(params.getString(key));
		}
		if (hasContent && !QQShare.userCancels) {
			stories.add(new Bundle(params));
		}
		QQShare.report(hasContent, listener);
	}

	/**
	 * Logs in at once: stores the LOGIN_* token in the shared session and, on the main looper,
	 * completes the listener with {access_token, expires_in, openid, ret:0}.
	 */
	public void loginWithOEM(Activity activity, String scope, final IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		token.setAccessToken(LOGIN_ACCESS_TOKEN, LOGIN_EXPIRES_IN);
		token.setOpenId(LOGIN_OPENID);
		final JSONObject response;
		try {
			response = new JSONObject().put("access_token", LOGIN_ACCESS_TOKEN).put("expires_in", LOGIN_EXPIRES_IN)
					.put("openid", LOGIN_OPENID).put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
