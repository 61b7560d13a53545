/*
 * Dismiss handler for the service's message dialog: it closes the dialog if it is showing, and
 * during a forced update sends message 100 through ActCommon.
 */
package com.brilelin.tao.service;

import android.view.View;

import com.brilelin.tao.main.ActCommon;

/**
 * 消息对话框取消监听
 * 
 */
final class DismissClickListener implements View.OnClickListener {
	final QService	service;

	DismissClickListener(QService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		if (this.service.dialog != null && this.service.dialog.isShowing()) {
			this.service.dialog.dismiss();
		}
		if (this.service.forceUpdate) {
			ActCommon.sendMessage(100);
		}
	}
}
