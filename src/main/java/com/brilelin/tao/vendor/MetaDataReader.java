/*
 * Looks up a string meta-data value declared for this application's own package; a null context or
 * name, a failed package lookup, or a missing key all give null.
 */
package com.brilelin.tao.vendor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataReader {
	public static String value = "";
	
	public static String readMetaData(Context context, String name) {
		if (context == null || name == null) {
			return null;
		}
		String result = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = null;
			if (null != appInfo)
				meta = appInfo.metaData;
			// Bundle.getString yields null for non-string values such as numeric entries.
			if (null != meta)
				result = meta.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
}
