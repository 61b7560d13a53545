/*
 * Runnable that performs the QQ share on the background thread started by shareToQQ, passing its
 * results to ShareCallbackListener.
 */
package com.brilelin.tao.vendor;

import android.os.Bundle;

final class ShareTask implements Runnable {
	final QqShareHelper owner;
	private final Bundle params;
	
	ShareTask(QqShareHelper owner, Bundle params) {
		this.owner = owner;
		this.params = params;
	}
	
	@Override
	public final void run() {
		// activity is null after clear(); the task then reports 52 instead of sharing.
		if(this.owner.activity == null) {
			if(this.owner.handler != null) {
				this.owner.handler.sendEmptyMessage(52);
			}
			return;
		}
	
        this.owner.qqShare.shareToQQ(this.owner.activity, this.params, new ShareCallbackListener(this));
	}
}
