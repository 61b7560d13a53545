/*
 * Stand-in for the Tencent connect / tauth SDK (QQ and Qzone), which is not available to this build.
 */
package com.tencent.tauth;

/** Error reported to an {@link IUiListener}. */
public class UiError {
	public UiError(int errorCode, String errorMessage, String errorDetail) {
	}
}
