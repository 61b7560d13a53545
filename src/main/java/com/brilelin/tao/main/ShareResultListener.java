/*
 * Reports social share results for the share screen. onStart shows a progress toast only when
 * activity.state is 2, the value ShareItemClickListener sets for position 2. onComplete finishes
 * the activity, then toasts success for code 200 and failure otherwise.
 */
package com.brilelin.tao.main;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareResultListener implements SocializeListeners.SnsPostListener
{
	final ActShare activity;

	ShareResultListener(ActShare activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onStart()
	{
		if (activity.state == 2)
		{
			Toast.makeText(activity.getApplicationContext(), "分享中...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
	{
		// The toasts use the application context, which stays valid after the activity finishes.
		activity.finish();
		if (eCode == 200)
		{
			Toast.makeText(activity.getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(activity.getApplicationContext(), "分享失败!", Toast.LENGTH_SHORT).show();
		}
	}
}
