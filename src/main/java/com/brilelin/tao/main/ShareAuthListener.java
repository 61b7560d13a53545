package com.brilelin.tao.main;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * 授权认证回调处理
 */
final class ShareAuthListener implements SocializeListeners.UMAuthListener
{
	/** Activity */
	final ActShare activity;

	/**
	 * 构造方法
	 * 
	 * @param activity activity
	 */
	ShareAuthListener(ActShare activity)
	{
		this.activity = activity;
	}

	/** 授权启动 */
	@Override
	public final void onStart(SHARE_MEDIA platform)
	{
	}

	/**
	 * 授权回调
	 * 
	 * @param bundle bundle
	 * @param platform platform
	 */
	@Override
	public final void onComplete(Bundle bundle, SHARE_MEDIA platform)
	{
		// Both a completed and a cancelled authorization close the share screen. An error leaves
		// it open.
		activity.finish();
	}

	/**
	 * 错误回调
	 * 
	 * @param e exception
	 * @param platform platform
	 */
	@Override
	public final void onError(SocializeException e, SHARE_MEDIA platform)
	{
	}

	/**
	 * 取消回调
	 * 
	 * @param platform platform
	 */
	@Override
	public final void onCancel(SHARE_MEDIA platform)
	{
		activity.finish();
	}
}
