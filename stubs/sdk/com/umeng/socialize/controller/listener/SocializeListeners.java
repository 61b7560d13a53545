/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

/** Holder of the listener types. */
public class SocializeListeners {
	/** Common type of the listeners a service can register and unregister. */
	public interface SocializeListener {
	}

	/** Authorisation callbacks. */
	public interface UMAuthListener extends SocializeListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(Bundle values, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	/** Share callbacks; a status code of 200 is success. */
	public interface SnsPostListener extends SocializeListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
