/*
 * Cancel handler for the update progress dialog: it dismisses the shared dialog if it is showing,
 * and during a forced update sends message 100 through ActCommon.
 */
package com.brilelin.tao.service;

import android.view.View;

import com.brilelin.tao.main.ActCommon;

/**
 * 取消升级对话框监听
 * 
 */
final class DialogCancelListener implements View.OnClickListener {
	final QService	service;

	DialogCancelListener(QService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		if (QService.progressDialog != null && QService.progressDialog.isShowing()) {
			QService.progressDialog.dismiss();
		}
		if (this.service.forceUpdate) {
			ActCommon.sendMessage(100);
		}
	}
}
