/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not available to this build.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.WXPlatform;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A social service. directShare sends nothing: it records the share in {@link #shared} and reports
 * to the post listener on the main looper.
 */
public class UMSocialService {
	/** What one directShare shared. */
	public static final class SharedContent {
		public final SHARE_MEDIA platform;
		/** Text of the share (Sina: text + "," + link). */
		public final String text;
		/** Title set through the WeChat platform, null for Sina. */
		public final String title;
		/** Click-through url set through the WeChat platform, null for Sina. */
		public final String contentUrl;
		public final String imageUrl;

		SharedContent(SHARE_MEDIA platform, String text, String title, String contentUrl, String imageUrl) {
			this.platform = platform;
			this.text = text;
			this.title = title;
			this.contentUrl = contentUrl;
			this.imageUrl = imageUrl;
		}
	}

	/** Status code reported when there was nothing to share. */
	public static final int NO_CONTENT = 40000;

	/** Every share that had content, oldest first; tests may read and clear it. */
	public static final List<SharedContent> shared = Collections.synchronizedList(new ArrayList<SharedContent>());

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private String text;
	private UMImage image;
	private BaseShareContent content;

	UMSocialService() {
	}

	/** The stand-in never signs on, so no sign-on listener is called. */
	public void registerListener(SocializeListeners.SocializeListener listener) {
	}

	public void unregisterListener(SocializeListeners.SocializeListener listener) {
	}

	/** Text of the next share. */
	public void setShareContent(String text) {
		this.text = text;
	}

	/** Image of the next share. */
	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	/** Text and image of the next WeChat share. */
	public void setShareMedia(BaseShareContent content) {
		this.content = content;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Shares the content set since the last share, then forgets it. On the main looper the listener
	 * gets onStart and then onComplete with 200, or {@link #NO_CONTENT} when neither text nor image
	 * was set.
	 */
	public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		String shareText = content != null && content.text != null ? content.text : text;
		UMImage shareImage = content != null ? content.image : image;
		final boolean hasContent = !TextUtils.isEmpty(shareText) || shareImage != null;
		if (hasContent) {
			WXPlatform wx = config.wxPlatforms.get(platform);
			shared.add(new SharedContent(platform, shareText, wx == null ? null : wx.title,
					wx == null ? null : wx.contentUrl, shareImage == null ? null : shareImage.imageUrl));
		}
		text = null;
		image = null;
		content = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, hasContent ? 200 : NO_CONTENT, entity);
			}
		});
	}
}
