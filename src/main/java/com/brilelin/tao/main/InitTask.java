/*
 * Runs once in the background for the main screen and recreates the launcher shortcut only when
 * DeviceUtils reports it missing; the task returns null, so nothing follows it.
 */
package com.brilelin.tao.main;

import android.content.Context;
import android.os.AsyncTask;

import com.brilelin.tao.cache.DeviceUtils;

final class InitTask extends AsyncTask<Object, Object, Object>
{
	final ActMain activity;

	/**
	 * 构造方法
	 * 
	 * @param activity activity
	 */
	InitTask(ActMain activity)
	{
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		// The application context is used so the background work does not depend on the activity's
		// own context.
		Context context = activity.getApplicationContext();

		if (!DeviceUtils.hasLauncherShortcut(context))
		{
			DeviceUtils.refreshShortcuts(context);
		}
		return null;
	}
}
