package com.brilelin.tao.model;

import org.json.JSONObject;

/**
 * The server's update and config answer (request type 1).
 */
public class AppConfig {
	// Update part
	public int versionCode;
	/** 0 no update, 1 update offered, 2 forced update. */
	public int updateType;
	public String apkUrl;
	public String updateDesc;

	// Config part
	public int cfgVer;
	/** The answer's data: settings named by their preference keys (AppSettings, ShareSettings, PushSettings). */
	public JSONObject settings;
}
