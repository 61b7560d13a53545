package com.brilelin.tao.api;

import com.brilelin.tao.f.Result;
import com.brilelin.tao.f.ResultBase;
import com.brilelin.tao.model.AppConfig;
import com.brilelin.tao.model.PhotoSet;

/**
 * Receives the parsed reply of a NetworkRequest. A failed request delivers null or a result whose
 * code is not 100. Runs on a pool thread, except the cached goods list replay.
 */
public interface ApiCallback {
	/** Reply to the goods report (type 5). */
	public abstract void onGoodsReportResponse(ResultBase result);

	/** Reply to the feedback (type 3). */
	public abstract void onBaseResponse(ResultBase result);

	/** The activity list (type 6). */
	public abstract void onBulletin(Result<PhotoSet> result);

	/** The goods list (type 2); version is the goods type. */
	public abstract void onBulletinWithVersion(Result<PhotoSet> result, int version);

	/** The update and config answer (type 1). */
	public abstract void onUpdateInfo(Result<AppConfig> result);

	/** The click report (type 4) has finished. */
	public abstract void onFinish();
}
