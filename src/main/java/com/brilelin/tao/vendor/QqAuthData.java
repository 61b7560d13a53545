/*
 * Holds the QQ access token, its expiry and the open id as plain strings.
 */
package com.brilelin.tao.vendor;

public final class QqAuthData {
	
	public static final class TokenInfo {
		public String accessToken;
		public String expiresTime;
		public String openId;
	}
	

}
