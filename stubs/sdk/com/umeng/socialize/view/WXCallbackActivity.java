/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

/** Receives WeChat's callback; the stand-in has no result to forward and closes at once. */
public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
