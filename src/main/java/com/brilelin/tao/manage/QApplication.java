/*
 * Process-wide application object that holds the currently selected goods item and four photo-set
 * slots across screens. onCreate initialises the Frontia library with the application context, and
 * releaseModules resets and empties every slot.
 */
package com.brilelin.tao.manage;

import android.app.Application;

import com.baidu.frontia.FrontiaApplication;
import com.brilelin.tao.model.GoodsItem;
import com.brilelin.tao.model.PhotoSet;

public class QApplication extends Application {
	private PhotoSet moduleA = null;
	private PhotoSet moduleB = null;
	private PhotoSet moduleC = null;
	private PhotoSet moduleD = null;
	/**
	 * Kept across activities until setSelectedGoods replaces it or releaseModules sets it to null.
	 */
	private GoodsItem selectedGoods = null;

	public final GoodsItem getSelectedGoods() {
		return selectedGoods;
	}

	public final void setSelectedGoods(GoodsItem goods) {
		this.selectedGoods = goods;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FrontiaApplication.initFrontiaApplication(this.getApplicationContext());
	}

	/**
	 * 释放各模块资源
	 */
	public final void releaseModules() {
		// Each non-null slot is reset with true before being cleared. A null slot is skipped but
		// still set to null, so a second call in a row only clears fields.
		if (this.moduleA != null) {
			this.moduleA.reset(true);
		}
		this.moduleA = null;
		if (this.moduleB != null) {
			this.moduleB.reset(true);
		}
		this.moduleB = null;
		if (this.moduleC != null) {
			this.moduleC.reset(true);
		}
		this.moduleC = null;
		if (this.moduleD != null) {
			this.moduleD.reset(true);
		}
		this.moduleD = null;
		this.selectedGoods = null;
	}
}
