/*
 * Deletes the picture and memory cache directories on a background thread, then tells QService on
 * the main thread and broadcasts a clear-finished action.
 */
package com.brilelin.tao.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.cache.FileUtil;

/**
 * 缓存清理
 * 
 */
final class ClearCacheTask extends AsyncTask<Object, Object, Object> {
	final QService	service;

	ClearCacheTask(QService service) {
		this.service = service;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// 清理缓存文件
		FileUtil.deleteDir(DeviceUtils.picsDir);
		// memoryDir also holds the responses cached by SdkManager.writeLocalFile, so those are
		// removed too.
		FileUtil.deleteDir(DeviceUtils.memoryDir);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Void) result);
		QService.onCacheCleared(this.service);
		Intent intent = new Intent();
		intent.setAction("com.brilelin.tao.xgservice.clear.cache.finish");
		this.service.sendBroadcast(intent);
	}
}
