/*
 * Confirm handler: it reports the accepted update to QService, dismisses the dialog, reports a
 * forced confirmation when forceUpdate is set, and starts the download last.
 */
package com.brilelin.tao.service;

import android.view.View;

/**
 * 更新包升级点击监听
 * 
 */
final class UpdateClickListener implements View.OnClickListener {
	final QService	service;

	UpdateClickListener(QService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		QService.onUpdateConfirmed(this.service);
		if (this.service.dialog != null && this.service.dialog.isShowing()) {
			this.service.dialog.dismiss();
		}
		if (this.service.forceUpdate) {
			QService.onForcedUpdateConfirmed(this.service);
		}
		this.service.startDownload();
	}
}
