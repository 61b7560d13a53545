/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Configuration of one social service. */
public class SocializeConfig {
	/** SSO handlers by request code. */
	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	/** Enabled WeChat platforms (WEIXIN, WEIXIN_CIRCLE). */
	public final Map<SHARE_MEDIA, WXPlatform> wxPlatforms = new EnumMap<SHARE_MEDIA, WXPlatform>(SHARE_MEDIA.class);
	/** Accounts to follow after authorising, by platform. */
	public final Map<SHARE_MEDIA, List<String>> follows = new EnumMap<SHARE_MEDIA, List<String>>(SHARE_MEDIA.class);
	/** Whether the SDK may show its own toasts; the stand-in never shows any. */
	public boolean showToast = true;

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

	public void closeToast() {
		showToast = false;
	}

	public void addFollow(SHARE_MEDIA platform, String... uids) {
		follows.put(platform, Arrays.asList(uids));
	}

	/** Enables WeChat friend sharing with a click-through url. */
	public WXPlatform supportWXPlatform(Context context, String appId, String contentUrl) {
		WXPlatform wx = new WXPlatform(appId, contentUrl);
		wxPlatforms.put(SHARE_MEDIA.WEIXIN, wx);
		return wx;
	}

	/** Enables WeChat Moments sharing with a click-through url. */
	public WXPlatform supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		WXPlatform wx = new WXPlatform(appId, contentUrl);
		wxPlatforms.put(SHARE_MEDIA.WEIXIN_CIRCLE, wx);
		return wx;
	}
}
