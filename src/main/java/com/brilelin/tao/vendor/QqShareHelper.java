/*
 * Shares content to QQ and Qzone through the Tencent SDK and reports outcomes to a caller-supplied
 * Handler as codes: 52 for cancel or no activity, 53 complete, 54 error, 55 login result. QQAuth
 * and the saved token are static and shared by all instances; initAuth loads them once and reset()
 * drops them, while Tencent and QQShare are built lazily per instance. A Qzone share without a
 * valid session is stored, a login starts, and LoginCallbackListener replays it on success.
 * clear() detaches the activity and handler so later callbacks send nothing.
 */
package com.brilelin.tao.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.main.ShareMenuItems;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class QqShareHelper implements ShareMenuItems {
	Handler handler = null;
	Activity activity = null;
	
	/**
	 * pendingShare and the pending fields hold one Qzone share waiting for login; a newer request
	 * overwrites them.
	 */
	boolean pendingShare = false;
	String pendingTitle, pendingDescription, pendingSummary, pendingUrl, pendingPics;
	
	/**
	 * Passed as "cflag" in QQ shares; nothing here changes it from 0.
	 */
	private int shareFlags = 0;

	private Tencent tencent = null;
	
	public static QQAuth qqAuth = null;
	/**
	 * Filled from and written back to the "com_tencent_qq" preferences; null until initAuth runs
	 * and again after reset().
	 */
	static QqAuthData.TokenInfo tokenInfo = null;
	QQShare qqShare = null;
	
	public final class ShareUiListener implements IUiListener {
		private Context context = null;
		private boolean finished;
		
		public ShareUiListener(Context context) {
			this.context = context;
		}
		
		@Override
		public final void onComplete(Object response) {
			String toast = "onComplete" + response;
			
            DeviceUtils.log(toast);
            
			if(!finished && handler != null) {
				handler.sendEmptyMessage(53);
			}
		}

		@Override
		public final void onError(UiError ue) {
			if(!finished && handler != null) {
				handler.sendEmptyMessage(54);
			}
			
		}

		@Override
		public final void onCancel() {
			if(!finished && handler != null) {
				handler.sendEmptyMessage(52);
			}
		}
	}
	
	public class LoginUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
           // The login response is cast to JSONObject; handleJson is a hook left empty here and
           // overridden by LoginCallbackListener.
           handleJson((JSONObject) o);
        }
        
        protected void handleJson(JSONObject json) {
        	
        }

        @Override
        public void onError(UiError e) {
        	// A failed or cancelled login drops any share that was waiting for it.
        	pendingShare = false;
        }

        @Override
        public void onCancel() {
        	pendingShare = false;
        }
	}
	
	private static void initAuth(Context context) {
		// Runs only the first time or after reset(); a saved token is restored into QQAuth only
		// when one was stored.
		if(qqAuth == null) {
			qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
			
			tokenInfo = new QqAuthData.TokenInfo();
			// 读取已保存的登录信息
			if(tokenInfo != null && context != null) {
				SharedPreferences prefs = context.getSharedPreferences("com_tencent_qq", Context.MODE_APPEND);
				tokenInfo.accessToken = prefs.getString("token", "");
				tokenInfo.expiresTime = prefs.getString("expiresTime", "");
				tokenInfo.openId = prefs.getString("openid", "");
			}
			if(!DeviceUtils.isEmpty(tokenInfo.accessToken)) {
				qqAuth.setAccessToken(tokenInfo.accessToken, tokenInfo.expiresTime);
				qqAuth.setOpenId(context, tokenInfo.openId);
			}
		}
		
	}
	
	private void initTencent(Context context) {
		if(tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
	}
	
	public QqShareHelper(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public final void clear() {
		handler = null;
		activity = null;
		qqShare = null;
	}
	
	public static void reset() {
		qqAuth = null;
		tokenInfo = null;
	}
	
	public final void shareToQQ(String title, String summary, String targetUrl, String imageUrl) {
		Context context = activity.getApplicationContext();
		
		initAuth(context);
		initTencent(context);
		
		// The QQShare is built once with the token available at that moment and reused until
		// clear().
		if(qqShare == null) {
			qqShare = new QQShare(this.activity, qqAuth.getQQToken());
		}
		
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		params.putString("imageUrl", imageUrl);
		params.putInt("req_type", 1);
        params.putInt("cflag", this.shareFlags);
        
		// The share call runs on a new thread; ShareTask re-checks the activity there because
		// clear() may have run in the meantime.
		new Thread(new ShareTask(this, params)).start();
	}
	
	public final void shareToQzone(String title, String description, String summary, String shareurl, String imageUrl) {
		if(activity == null) {
			if(handler != null) {
				handler.sendEmptyMessage(52);
			}
			
			return;
		}
		
		Context context = activity.getApplicationContext();
		
		initAuth(context);
		initTencent(context);
		// The Tencent session decides whether to share now; the QQAuth session below decides
		// whether a login is started.
		if(tencent.isSessionValid()
				&& tencent.getOpenId() != null) {
			Bundle params = new Bundle();
			params.putString("title", title);// 标题
			params.putString("description", description);// 描述
			params.putString("pics", imageUrl);// 图片
			params.putString("summary", summary);// 摘要
			params.putString("shareurl", shareurl);// 内容地址
			params.putString("act", "进入应用");// 动作

			tencent.story(activity, params, new ShareUiListener(activity));
		} else {
			// 未登录时先保存分享内容，登录成功后再分享
			pendingTitle = title;
			pendingDescription = description;
			pendingSummary = summary;
			pendingUrl = shareurl;
			pendingPics = imageUrl;
			
			Context context_l = activity.getApplicationContext();
			initAuth(context_l);
			initTencent(context_l);
			
			// If QQAuth already holds a valid session no login starts, yet pendingShare is still
			// set and waits for a later login result.
			if(!qqAuth.isSessionValid()) {
				IUiListener loginListener = new LoginCallbackListener(this, this, context_l);

				tencent.loginWithOEM(activity, "all", loginListener, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_ID", "xxxx");
			}

			pendingShare = true;
		}
	}
	
	/**
	 * 判断qq版本
	 */
	public static boolean isQqShareSupported(Activity activity) {
		boolean result = checkQqVersion(activity);
		return result;
	}
	
	/**
	 * 判断qq版本
	 */
	private static boolean checkQqVersion(Activity activity) {
		// Example: "4.1.0" gives major 4, minor 1 and true; "4.0.5" gives false; a name with no
		// dot, or a null name, throws inside the try and gives false.
		final boolean[] strVer = { false };
		
		final PackageManager mgr = activity.getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = mgr.getPackageInfo("com.tencent.mobileqq", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pkgInfo != null) {
			final String versionName = pkgInfo.versionName;
			
			try {
				final String[] splits = versionName.split("\\.");
				final int major = Integer.parseInt(splits[0]);
				final int minor = Integer.parseInt(splits[1]);
				if (major > 4 || (major == 4 && minor > 0)) {
					strVer[0] = true;
				}
			} catch (Exception e) {
			}
		}
		return strVer[0];
	}
	
}
