/*
 * Stand-in for the Tencent connect / tauth SDK (QQ and Qzone), which is not available to this build.
 */
package com.tencent.tauth;

/** Result of a share or login. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
