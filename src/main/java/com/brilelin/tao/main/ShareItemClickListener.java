/*
 * Starts a share on the platform chosen by list position, using the activity's social service and
 * post listener. Each case first records the platform in activity.state, then prepares content
 * through ActShare's static helpers. Whether the activity finishes here, waits behind dialog 51
 * for a ShareHandler message, or waits for ShareResultListener depends on the platform.
 */
package com.brilelin.tao.main;

import android.view.View;
import android.widget.AdapterView;

import com.brilelin.tao.vendor.QqShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.db.OauthHelper;

final class ShareItemClickListener implements AdapterView.OnItemClickListener
{
	final ActShare activity;

	ShareItemClickListener(ActShare activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ActShare mainActivity = activity;
		// Positions: 0 Qzone, 1 QQ, 2 Sina, 3 WeChat circle, 4 WeChat. state is set first so
		// ShareResultListener can tell which platform is sharing.
		switch (position)
		{
		case 0:
			activity.state = 0;
			ActShare.shareQzone(activity);
			// The activity stays open either way; the progress dialog appears only when QQ sharing
			// is supported.
			if (QqShareHelper.isQqShareSupported(mainActivity))
			{
				activity.showDialog(51);
			}
			break;

		case 1:
			activity.state = 1;
			ActShare.shareQq(activity);
			if (QqShareHelper.isQqShareSupported(mainActivity))
			{
				activity.showDialog(51);
			}
			else
			{
				// Without QQ support the share screen closes at once.
				activity.finish();
			}
			break;

		case 2:
			activity.state = 2;
			ActShare.shareSina(activity, mainActivity);
			SocializeConfig config = activity.socialService.getConfig();
			config.closeToast();
			config.addFollow(SHARE_MEDIA.SINA, "YOUR_SINA_UID");
			// Results go to activity.postListener, the ShareResultListener that finishes the
			// screen and shows the outcome.
			activity.socialService.directShare(mainActivity, SHARE_MEDIA.SINA, activity.postListener);
			ActShare.markShareFinished(activity);

			// Both branches finish only when already authenticated, so an unauthenticated share
			// keeps the screen open for the authorization flow.
			if (SocializeConfig.isSupportSinaSSO(mainActivity))
			{
				if (OauthHelper.isAuthenticated(mainActivity, SHARE_MEDIA.SINA))
				{
					activity.finish();
				}
			}
			else
			{
				if (OauthHelper.isAuthenticated(mainActivity, SHARE_MEDIA.SINA))
				{
					activity.finish();
				}
			}
			break;

		case 3:
			activity.state = 3;
			ActShare.shareWxCircle(activity, mainActivity);
			activity.socialService.getConfig().closeToast();
			// The screen is not finished here; the post listener finishes it when the share
			// completes.
			activity.socialService.directShare(mainActivity, SHARE_MEDIA.WEIXIN_CIRCLE, activity.postListener);
			ActShare.markShareFinished(activity);
			break;

		case 4:
			activity.state = 4;
			ActShare.shareWxFriend(activity, mainActivity);
			activity.socialService.getConfig().closeToast();
			activity.socialService.directShare(mainActivity, SHARE_MEDIA.WEIXIN, activity.postListener);
			ActShare.markShareFinished(activity);
			break;

		default:
			break;
		}
	}
}
