package com.brilelin.tao.cache;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.brilelin.tao.R;
import com.brilelin.tao.main.ActMain;
import com.brilelin.tao.vendor.MetaDataReader;

/**
 * Device, network, package, bitmap and directory helpers. The app's channel, version and package
 * fields are set by SdkManager.init.
 */
public final class DeviceUtils
{
	// 友盟渠道 (UMENG_CHANNEL)
	public static String umengChannel;
	// 自身版本号 (versionCode)
	public static int versionCode;
	// 自身包名
	public static String packageName;
	// 自身版本名称 (versionName)
	public static String versionName;
	// 上次安装的版本号, 0 为首次安装
	public static int lastVersionCode;
	// 最近一次取得的网络类型
	public static byte netTypeByte;
	// 文本缓存目录, 以分隔符结尾
	public static String memoryDir;
	// 图片缓存目录, 以分隔符结尾
	public static String picsDir;

	/**
	 * Debug log call; the logging was stripped.
	 */
	public static void log()
	{
	}

	/**
	 * Debug log of a message; the logging was stripped.
	 */
	public static void log(String message)
	{
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * Splits on commas, trims and drops empty items. Null gives an empty list.
	 */
	public static List<String> splitCommas(String s)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (s == null)
		{
			return list;
		}
		for (String item : s.split(","))
		{
			item = item.trim();
			if (item.length() > 0)
			{
				list.add(item);
			}
		}
		return list;
	}

	private static NetworkInfo getActiveNetwork(Context context)
	{
		if (context == null)
		{
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		{
			return null;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return null;
		}
		return info;
	}

	/**
	 * 0 no connection, 1 Wi-Fi, 2 mobile.
	 */
	public static byte getNetworkType(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		if (info == null)
		{
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? (byte) 1 : (byte) 2;
	}

	/**
	 * True when the active connection is Wi-Fi (a direct connection), false on mobile data,
	 * without a connection or for a null context.
	 */
	public static boolean isWifiConnected(Context context)
	{
		return getNetworkType(context) == 1;
	}

	/**
	 * "wifi", or the mobile subtype name (e.g. "UMTS"); null without a connection.
	 */
	public static String getNetworkKind(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		if (info == null)
		{
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return "wifi";
		}
		return info.getSubtypeName();
	}

	public static String getMetaData(Context context, String name)
	{
		return MetaDataReader.readMetaData(context, name);
	}

	/**
	 * versionCode of the installed package pkg, -1 when it is not installed.
	 */
	public static int getVersionCode(Context context, String pkg)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return -1;
		}
	}

	public static int getPackageVersionCode(Context context, String pkg)
	{
		return getVersionCode(context, pkg);
	}

	/**
	 * {widthPixels, heightPixels}
	 */
	public static int[] getScreenSize(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	private static TelephonyManager getTelephony(Context context)
	{
		if (context == null)
		{
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImei(Context context)
	{
		TelephonyManager tm = getTelephony(context);
		try
		{
			return tm == null ? null : tm.getDeviceId();
		}
		catch (SecurityException e)
		{
			return null;
		}
	}

	public static String getImsi(Context context)
	{
		TelephonyManager tm = getTelephony(context);
		try
		{
			return tm == null ? null : tm.getSubscriberId();
		}
		catch (SecurityException e)
		{
			return null;
		}
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	/**
	 * Network operator name.
	 */
	public static String getCarrierName(Context context)
	{
		TelephonyManager tm = getTelephony(context);
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static boolean isSdCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Sets memoryDir and picsDir (each ending with a separator) and creates them: on external
	 * storage when it is mounted, otherwise in the app-internal files and cache directories.
	 */
	public static void initDirs(Context context)
	{
		if (isSdCardMounted())
		{
			String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ context.getPackageName() + File.separator;
			memoryDir = root + "cache" + File.separator;
			picsDir = root + "pics" + File.separator;
		}
		else
		{
			memoryDir = context.getFilesDir().getAbsolutePath() + File.separator;
			picsDir = context.getCacheDir().getAbsolutePath() + File.separator;
		}
		FileUtil.ensureDirectory(memoryDir);
		FileUtil.ensureDirectory(picsDir);
	}

	/**
	 * Decodes the drawable at its raw size; null on failure.
	 */
	public static Bitmap decodeRawResource(Context context, int resId)
	{
		InputStream in = null;
		try
		{
			in = context.getResources().openRawResource(resId);
			return BitmapFactory.decodeStream(in);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void recycleBitmap(Bitmap bitmap)
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}

	public static void recycleDrawable(BitmapDrawable drawable)
	{
		if (drawable != null)
		{
			recycleBitmap(drawable.getBitmap());
		}
	}

	/**
	 * Scales to w x h; non-positive sizes leave the bitmap as it is. The source is recycled when
	 * a new bitmap is returned.
	 */
	public static Bitmap scaleBitmapToFit(Bitmap bitmap, int w, int h)
	{
		if (w <= 0 || h <= 0)
		{
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaled != bitmap)
		{
			recycleBitmap(bitmap);
		}
		return scaled;
	}

	/**
	 * Scales to width keeping the aspect ratio. The source is recycled when a new bitmap is
	 * returned.
	 */
	public static Bitmap scaleBitmapByWidth(Bitmap bitmap, int width)
	{
		if (width <= 0 || bitmap.getWidth() <= 0)
		{
			return bitmap;
		}
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return scaleBitmapToFit(bitmap, width, height);
	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(String text, Context context)
	{
		android.text.ClipboardManager cm = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}

	/**
	 * Epoch milliseconds of the next local midnight.
	 */
	public static long getTomorrowMidnightMillis()
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Whether the launcher favourites hold a shortcut titled app_name; false on any failure.
	 */
	public static boolean hasLauncherShortcut(Context context)
	{
		Cursor cursor = null;
		try
		{
			String authority = Build.VERSION.SDK_INT < 8 ? "com.android.launcher.settings"
					: "com.android.launcher2.settings";
			Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, new String[] { "title" }, "title=?",
					new String[] { context.getString(R.string.app_name) }, null);
			return cursor != null && cursor.getCount() > 0;
		}
		catch (Throwable e)
		{
			return false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Asks the launcher to install a shortcut to ActMain.
	 */
	public static void refreshShortcuts(Context context)
	{
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, ActMain.class);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
	}
}
