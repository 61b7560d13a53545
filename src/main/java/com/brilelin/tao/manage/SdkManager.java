/*
 * Sets up and tears down app-wide state and runs network requests. init fills in device and
 * version data, loads the stored settings, records an upgrade, builds report data and query
 * parameters, and creates directories. It runs once until destroy clears the flags. submit lazily
 * builds a small thread pool and runs one NetworkTask per accepted request, passing this singleton
 * as the ResponseListener for results. onResponseText dispatches each result by task type to the
 * matching ApiCallback method. writeLocalFile caches bulletin text on disk and reads it back when
 * given null.
 */
package com.brilelin.tao.manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brilelin.tao.api.ApiCallback;
import com.brilelin.tao.api.ApiConfig;
import com.brilelin.tao.api.ApiHelper;
import com.brilelin.tao.api.NetworkRequest;
import com.brilelin.tao.api.NetworkTask;
import com.brilelin.tao.api.ResponseListener;
import com.brilelin.tao.cache.CacheFileReader;
import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.cache.FileUtil;
import com.brilelin.tao.f.ReportData;
import com.brilelin.tao.f.Result;
import com.brilelin.tao.main.ActCommon;
import com.brilelin.tao.settings.AppSettings;
import com.brilelin.tao.settings.PushStore;
import com.brilelin.tao.settings.SettingsStore;
import com.brilelin.tao.vendor.QqShareHelper;
import com.brilelin.tao.vendor.ShareSettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SDK入口管理
 * 
 */
public final class SdkManager implements ResponseListener {

	/**
	 * init and destroy cast this to QApplication, so the context passed to init must be the
	 * application object.
	 */
	public static Context			appContext		= null;
	/**
	 * Set at the start of init, before any work. A second call therefore returns at once, even if
	 * the first call stopped partway.
	 */
	public static boolean			initialized		= false;// 初始化成功标志
	/**
	 * Set by initFromAsync and cleared only by destroy.
	 */
	public static boolean			starting		= false;// 初始化过程标志
	public static boolean			enabled		= true;
	public static boolean			destroyed		= false;
	public static AppSettings		settings;			// 主要配置项

	/**
	 * mode is read into reportData and the query parameters, and channel is read into reportData,
	 * so both must be assigned before init runs.
	 */
	public static int				mode;
	public static int				channel;
	public static ReportData		reportData;		// 统计因子

	private static SdkManager		instance;
	/**
	 * Built on the first submit, then shut down and set to null by destroy, so the next submit
	 * after destroy builds a fresh pool.
	 */
	private static ThreadPoolExecutor	executor			= null;	// 线程池

	/**
	 * 单例SdkManager
	 */
	private static SdkManager getInstance() {
		if (SdkManager.instance == null) {
			SdkManager.instance = new SdkManager();
		}
		return SdkManager.instance;
	}

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		// 防止重复进入
		SdkManager.getInstance();
		if (SdkManager.initialized == true) {
			return;
		}
		SdkManager.initialized = true;
		SdkManager.destroyed = false;

		// 应用Context
		SdkManager.appContext = context;

		// 读取友盟渠道
		DeviceUtils.umengChannel = DeviceUtils.getMetaData(context, "UMENG_CHANNEL");
		// 版本号、包名与版本名称
		try {
			// Flags 0 ask only for basic package data. If the lookup fails, the DeviceUtils
			// version and package fields keep whatever values they already had.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			DeviceUtils.versionCode = packageInfo.versionCode;
			DeviceUtils.packageName = packageInfo.packageName;
			DeviceUtils.versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 初始化Settings
		SdkManager.settings = SettingsStore.loadSettings(context);
		ShareSettingsStore.loadSettings(context);
		PushStore.loadPush(context);

		// On first run the four refresh timestamps are set 660000 ms (11 minutes) before now, and
		// lastVersionCode becomes 0. Later runs use the stored codeVer, or 1 if none was stored.
		if (SdkManager.settings.isFirst) {
			long now = System.currentTimeMillis() - 660000;
			SdkManager.settings.rfreshTime9 = now;
			SdkManager.settings.rfreshTime19 = now;
			SdkManager.settings.rfreshTime29 = now;
			SdkManager.settings.rfreshTimeQj = now;
			DeviceUtils.lastVersionCode = 0;
		} else {
			if (SdkManager.settings.codeVer > 0) {
				DeviceUtils.lastVersionCode = SdkManager.settings.codeVer;
			} else {
				DeviceUtils.lastVersionCode = 1;
			}
		}

		// 判断是否版本升级,清理数据
		if (DeviceUtils.versionCode > SdkManager.settings.codeVer) {
			SdkManager.settings.codeVer = DeviceUtils.versionCode;
			SdkManager.settings.cfgVer = 0;
			SettingsStore.saveSettings(context);
			ShareSettingsStore.saveSettings(context);
		}

		// 释放资源
		((QApplication) appContext).releaseModules();

		// 统计信息初始化
		if (SdkManager.reportData == null) {
			// Created once and reused, so each later init only overwrites its fields.
			SdkManager.reportData = new ReportData();
		}
		SdkManager.reportData.imei = DeviceUtils.getImei(SdkManager.appContext);
		SdkManager.reportData.imsi = DeviceUtils.getImsi(SdkManager.appContext);
		SdkManager.reportData.packageName = DeviceUtils.packageName;
		SdkManager.reportData.mode = SdkManager.mode;
		SdkManager.reportData.channel = SdkManager.channel;
		SdkManager.reportData.deviceModel = DeviceUtils.getDeviceModel();
		SdkManager.reportData.networkKind = DeviceUtils.getNetworkKind(SdkManager.appContext);
		SdkManager.reportData.carrierName = DeviceUtils.getCarrierName(SdkManager.appContext);
		SdkManager.reportData.sdkVersion = DeviceUtils.getSdkVersion();

		// 更新Config中的信息
		String packageName = DeviceUtils.packageName.substring(DeviceUtils.packageName.lastIndexOf('.') + 1);
		ApiConfig.setQueryParams(DeviceUtils.versionCode, SdkManager.mode, DeviceUtils.umengChannel, packageName);

		// 初始化文件目录
		DeviceUtils.initDirs(context);
	}

	/**
	 * 异步需初始化参数
	 */
	public static void initFromAsync(Context context) {
		// The flag is set before init, so it stays true even when init returns early because it
		// already ran.
		SdkManager.starting = true;
		SdkManager.init(context);
	}

	/**
	 * 结束回调
	 */
	public static void destroy() {
		SdkManager.getInstance();
		// 释放线程池资源
		if (SdkManager.executor != null) {
			// shutdown is called only while the pool is still running. It lets queued tasks finish
			// but rejects new ones.
			if (SdkManager.executor.isShutdown() == false && SdkManager.executor.isTerminated() == false
					&& SdkManager.executor.isTerminating() == false) {
				SdkManager.executor.shutdown();
			}
			SdkManager.executor = null;
			// 停止任务列表中的所有任务
			Vector<NetworkRequest> pendings = NetworkTask.getPending();
			if (pendings != null && pendings.size() > 0) {
				// Every pending request is marked inactive, newest index first, before the shared
				// list is emptied.
				for (int i = pendings.size() - 1; i >= 0; i--) {
					NetworkRequest item = pendings.get(i);
					item.active = false;
				}
			}
			pendings.clear();
		}
		// 销毁模块数据
		((QApplication) appContext).releaseModules();
		// 重置以及销毁sns对象缓存
		QqShareHelper.reset();
		// 单例重置
		SdkManager.instance = null;
		// 清掉设置参数
		SdkManager.settings = null;
		// 修改状态
		SdkManager.initialized = false;
		// Clearing initialized lets the next init run in full again.
		SdkManager.starting = false;
		SdkManager.destroyed = true;
		// 系统资源回收
		System.gc();

		// Logged after the flags are reset, so the message always reports false.
		String log = "NineManage,Destroy,isInit=" + SdkManager.initialized;
		DeviceUtils.log(log);
	}

	/**
	 * 向服务提交请求
	 */
	public static void submit(NetworkRequest request) {
		SdkManager manager = SdkManager.getInstance();
		// 初始化线程池
		if (SdkManager.executor == null) {
			NetworkTask.configureKeepAlive();
			// Three core threads, up to four threads in total, extra idle threads kept for 2
			// seconds, and a queue of 3. Example: with 4 tasks running and 3 queued, an eighth
			// submit drops the oldest queued task and queues the new one.
			SdkManager.executor = new ThreadPoolExecutor(3, 4, 2, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3), new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		// Requests that NetworkTask.isUnique rejects are not queued, and the caller gets no
		// signal.
		if (NetworkTask.isUnique(request)) {
			SdkManager.executor.execute(new NetworkTask(manager, request));
		}
	}

	/**
	 * 获得监听响应
	 */
	@Override
	public final void onResponse(int taskType, ApiCallback action, int commandId, int moduleId, int version) {
		// A response without text is handled as null text, which makes onResponseText return
		// false.
		onResponseText(null, taskType, action, commandId, moduleId, version);
	}

	/**
	 * 获得监听响应
	 */
	@Override
	public final boolean onResponseText(String text, int taskType, ApiCallback action, int commandId, int moduleId, int version) {
		// Each parsed result goes to the callback method for its task type. Type 4 parses the text
		// but calls only onFinish, and unknown types do nothing. The return value only reports
		// whether text was present.
		switch (taskType) {
			case 2:
				Result result = ApiHelper.parseBulletin(text);
				action.onBulletinWithVersion(result, moduleId);
				// Only a bulletin whose result code is 100 is written to the local cache.
				if (result != null && result.code == 100) {
					// 下载到本地
					SdkManager.writeLocalFile(text, commandId, moduleId, version);
				}
				break;
			case 1:
				action.onUpdateInfo(ApiHelper.parseUpdateInfo(text));
				break;
			case 6:
				action.onBulletin(ApiHelper.parseBulletinHot(text));
				break;
			case 3:
				action.onBaseResponse(ApiHelper.parseBaseResponse(text));
				break;
			case 4:
				ApiHelper.parseBaseResponse(text);
				action.onFinish();
				break;
			case 5:
				action.onGoodsReportResponse(ApiHelper.parseBaseResponse(text));
				break;
			default:
				break;
		}
		return text != null;
	}

	/**
	 * 获得监听响应
	 */
	public static boolean reportResult(String text, ApiCallback action, int moduleId) {
		// Delivers a bulletin the same way as task type 2, but never writes it to the cache.
		action.onBulletinWithVersion(ApiHelper.parseBulletin(text), moduleId);
		return text != null;
	}

	/**
	 * 将响应内容写入本地缓存文件，内容为空时从缓存读取
	 */
	public static String writeLocalFile(String content, int commandId, int moduleId, int version) {
		new CacheFileReader();
		// Null content switches the method to reading. It returns the cache entry for the same
		// command, module and version.
		if (content == null) {// 缓存提取
			content = CacheFileReader.readCache(commandId, moduleId, "l_" + version);
			return content;
		}
		String fileName = "l_" + version;
		// Example: command 3, module 7, version 2 gives memoryDir + "t_3/c_7/l_2".
		String filePrePath = DeviceUtils.memoryDir + "t_" + commandId + File.separator + "c_" + moduleId + File.separator;
		String file = filePrePath + fileName;
		FileUtil.ensureDirectory(filePrePath);
		File filevar = new File(file);
		// Any existing file is deleted and created again before writing.
		if (filevar.exists()) {
			filevar.delete();
		}
		filevar = new File(file);
		try {
			filevar.createNewFile();
			// 如果SD卡不存在或无法使用,则进行权限设置
			if (!DeviceUtils.isSdCardMounted()) {
				String[] others = new String[3];
				others[0] = "chmod";
				others[1] = "777";
				others[2] = filevar.getAbsolutePath();
				ProcessBuilder builder = new ProcessBuilder(others);
				try {
					builder.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException ex) {
			// If creating the file fails, message 101 is sent and the code continues. The check
			// below then returns the content without caching it.
			ActCommon.sendMessage(101);
		}
		if (!filevar.exists()) {
			return content;
		}
		// getBytes uses the platform default charset.
		byte[] retFile = content.getBytes();
		FileOutputStream outstream = null;
		try {
			outstream = new FileOutputStream(filevar, false);
			outstream.write(retFile);
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file would be read back as a valid cache.
			filevar.delete();
		} finally {
			if (outstream != null) {
				try {
					outstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The input content is returned whether or not the write succeeded.
		return content;
	}
}
