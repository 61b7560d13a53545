/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/** Configuration of one social service. */
public class SocializeConfig {
	/** SSO handlers by request code. */
	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	/** Enabled WeChat platforms (WEIXIN, WEIXIN_CIRCLE). */
	public final Map<SHARE_MEDIA, WXPlatform> wxPlatforms = new EnumMap<SHARE_MEDIA, WXPlatform>(SHARE_MEDIA.class);

	/** The stand-in has no Sina client to sign on with. */
	public static boolean isSupportSinaSSO(Context context) {
		return false;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.requestCode, handler);
	}

	/** The handler registered for the request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	/** The stand-in shows no toasts of its own. */
	public void closeToast() {
	}

	/** The stand-in never signs on, so there is nothing to follow. */
	public void addFollow(SHARE_MEDIA platform, String... uids) {
	}

	/** Enables WeChat friend sharing with a click-through url. */
	public WXPlatform supportWXPlatform(Context context, String appId, String contentUrl) {
		WXPlatform wx = new WXPlatform(contentUrl);
		wxPlatforms.put(SHARE_MEDIA.WEIXIN, wx);
		return wx;
	}

	/** Enables WeChat Moments sharing with a click-through url. */
	public WXPlatform supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		WXPlatform wx = new WXPlatform(contentUrl);
		wxPlatforms.put(SHARE_MEDIA.WEIXIN_CIRCLE, wx);
		return wx;
	}
}
