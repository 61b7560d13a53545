package com.brilelin.tao.service;

import android.content.Context;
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
		QService service2 = this.service;
		Context context = this.service.context;
		service2.startDownload();
	}
}
