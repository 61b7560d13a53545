/*
 * Stand-in for the Tencent connect / tauth SDK (QQ and Qzone), which is not available to this build.
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The login session of one app id, shared by every {@link QQAuth} and
 * {@link com.tencent.tauth.Tencent} created with that id.
 */
public class QQToken {
	/** Sessions by app id; tests may read or clear it. */
	public static final Map<String, QQToken> sessions = new HashMap<String, QQToken>();

	private String accessToken;
	private long expiresAt;
	private String openId;

	/** The session of the app id, created on first use. */
	public static synchronized QQToken session(String appId) {
		QQToken token = sessions.get(appId);
		if (token == null) {
			token = new QQToken();
			sessions.put(appId, token);
		}
		return token;
	}

	/** Stores a token valid for expiresIn seconds from now; an unreadable expiresIn gives an expired token. */
	public synchronized void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		try {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresAt = 0;
		}
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized void setOpenId(String openId) {
		this.openId = openId;
	}

	public synchronized String getOpenId() {
		return openId;
	}

	/** A token is present and not expired. */
	public synchronized boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresAt;
	}
}
