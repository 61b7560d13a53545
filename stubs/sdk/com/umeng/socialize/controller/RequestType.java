/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.controller;

/** Kind of service asked from {@link UMServiceFactory}. */
public enum RequestType {
	SOCIAL
}
