package com.brilelin.tao.f;

/**
 * Device facts for the server (统计因子), filled by SdkManager.init.
 */
public final class ReportData {
	public String imei;
	public String imsi;
	/** Own package name. */
	public String packageName;
	/** Screen width. */
	public int mode;
	/** Screen height. */
	public int channel;
	public String deviceModel;
	public String networkKind;
	public String carrierName;
	public int sdkVersion;

	public ReportData() {
	}
}
