/*
 * Updates the settings screen's cache label on the UI thread. Message 101 shows the size reported
 * by QService. Message 102 shows the size after clearing and a completion toast. Other codes, and
 * all messages once the activity's handler field is null, are ignored.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilelin.tao.R;
import com.brilelin.tao.service.QService;

import java.text.DecimalFormat;

/**
 * 设置窗口消息处理器
 */
final class SettingHandler extends Handler
{
	final ActSetting activity;

	/**
	 * 构造方法
	 * 
	 * @param activity 设置界面
	 */
	SettingHandler(ActSetting activity)
	{
		this.activity = activity;
	}

	/**
	 * 消息分发， 处理各种刷新逻辑
	 * 
	 * @param msg 消息
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		if (null == activity.handler)
		{
			return;
		}

		switch (msg.what)
		{
		case 101:
		{
			String cacheSize = QService.getCacheSize();
			// A null size leaves the label unchanged.
			if (cacheSize != null)
			{
				activity.clearCacheText.setText(activity.getString(R.string.str_clear_cache, cacheSize));
			}
			break;
		}

		case 102:
		{
			// 清除后缓存大小为 0
			long size = 0L;
			DecimalFormat format = new DecimalFormat("#.00");
			// The thresholds are 1024, 1024² and 1024³ bytes; with size 0 the first branch yields
			// "0B".
			String sizeText = size == 0L ? "0B"
					: size < 1024L ? format.format(0.0) + "B"
					: size < 1048576L ? format.format(0.0) + "KB"
					: size < 1073741824L ? format.format(0.0) + "MB"
					: format.format(0.0) + "GB";
			activity.clearCacheText.setText(activity.getString(R.string.str_clear_cache, sizeText));
			Toast.makeText(activity.getBaseContext(), R.string.str_clear_finish, Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}
}
