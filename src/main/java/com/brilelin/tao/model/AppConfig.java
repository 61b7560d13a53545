package com.brilelin.tao.model;

/**
 * The server's update and config answer (request type 1).
 */
public class AppConfig {
	// Update part
	public int versionCode;
	public String versionName;
	/** 0 no update, 1 update offered, 2 forced update. */
	public int updateType;
	public String apkUrl;
	public String updateDesc;

	// Config part
	public int cfgVer;
	public String tabTitle9;
	public String tabTitle19;
	public String tabTitle29;
	public String tabTitleChao;
}
