/*
 * Handles a successful QQ login: copies the token fields from the login JSON into the shared
 * static tokenInfo, saves them to the "com_tencent_qq" preferences that initAuth reads back,
 * reports the result to the owner's handler, then replays any Qzone share that was waiting on the
 * login.
 */
package com.brilelin.tao.vendor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import org.json.JSONObject;

final class LoginCallbackListener extends QqShareHelper.LoginUiListener {
	final QqShareHelper owner;
	private final Context context;
	
	LoginCallbackListener(QqShareHelper outer, QqShareHelper owner, Context context) {
		// LoginUiListener is an inner class of QqShareHelper, so outer supplies its enclosing
		// instance.
		outer.super();
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	protected final void handleJson(JSONObject json) {
        if(json != null) {
        	QqShareHelper.tokenInfo.accessToken = json.optString("access_token");
        	QqShareHelper.tokenInfo.expiresTime = json.optString("expires_in");
        	QqShareHelper.tokenInfo.openId = json.optString("openid");
        	
        	// 保存登录信息
        	QqAuthData.TokenInfo info = QqShareHelper.tokenInfo;
        	if(info != null && context != null) {
        		SharedPreferences.Editor editor = context.getSharedPreferences("com_tencent_qq", Context.MODE_APPEND).edit();
        		editor.putString("token", info.accessToken);
        		editor.putString("expiresTime", info.expiresTime);
        		editor.putString("openid", info.openId);
        		editor.commit();
        	}
            
        	if(owner.handler != null) {
                Message message = new Message();
                message.arg1 = json.optInt("ret", -1);
                message.obj = json.optString("openid");
                // Code 55 carries the login result: arg1 is the "ret" value, or -1 when it is
                // absent.
                message.what = 55;
                owner.handler.sendMessage(message);
        	}
            
            if(owner.pendingShare) {
                // Cleared before the replay because shareToQzone sets it true again if the session
                // is still not valid.
                owner.pendingShare = false;
                owner.shareToQzone(owner.pendingTitle, owner.pendingDescription, owner.pendingSummary, owner.pendingUrl, owner.pendingPics);
            }
        }
	}
}
