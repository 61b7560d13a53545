/*
 * Relays the result of a QQ share started by ShareTask to the owning helper's handler: 52 on
 * cancel, 53 on completion and 54 on error, sending nothing once the handler has been cleared.
 */
package com.brilelin.tao.vendor;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class ShareCallbackListener implements IUiListener {
	final ShareTask task;
	
	ShareCallbackListener(ShareTask task) {
		this.task = task;
	}
	
	@Override
	public final void onCancel() {
        if(task.owner.handler != null) {
            task.owner.handler.sendEmptyMessage(52);
        }
	}
	
	@Override
	public final void onComplete(Object response) {
        if(task.owner.handler != null) {
            task.owner.handler.sendEmptyMessage(53);
        }
	}
	
	@Override
	public final void onError(UiError error) {
        if(task.owner.handler != null) {
            task.owner.handler.sendEmptyMessage(54);
        }
	}
}
