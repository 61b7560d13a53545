/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.exception;

/** Error passed to an auth listener. */
public class SocializeException extends Exception {
	private static final long serialVersionUID = 1L;
}
