/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.bean;

/** Passed to the post listener with a share result; the app reads nothing from it. */
public class SocializeEntity {
}
