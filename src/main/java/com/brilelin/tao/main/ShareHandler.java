/*
 * Closes the share screen when any of messages 51 to 54 arrives: dialog 51, the one
 * ShareItemClickListener shows, is removed before the activity finishes.
 */
package com.brilelin.tao.main;

import android.os.Handler;
import android.os.Message;

/**
 * 消息处理
 */
final class ShareHandler extends Handler
{
	final ActShare activity;

	/**
	 * 构造方法
	 * 
	 * @param activity 分享界面
	 */
	ShareHandler(ActShare activity)
	{
		this.activity = activity;
	}

	/**
	 * 消息处理循环
	 * 
	 * @param msg 消息
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		switch (msg.what)
		{
		case 51:
		case 52:
		case 53:
		case 54:
			activity.removeDialog(51);
			activity.finish();
			break;
		}
	}
}
