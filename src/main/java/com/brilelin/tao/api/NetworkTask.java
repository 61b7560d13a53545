/*
 * Runs one NetworkRequest on a worker thread: it builds the endpoint URL, sends it by JSON POST,
 * multipart image upload or GET, retries once on failure, then reports the text or the failure to
 * a ResponseListener. Every task shares the static pending Vector: the constructor adds its
 * request, isUnique scans the list for duplicates, and run removes the request when it finishes.
 * Construct the task before starting its thread, so the request is pending before run can remove
 * it.
 */
package com.brilelin.tao.api;

import android.os.Build;

import com.brilelin.tao.manage.SdkManager;
import com.brilelin.tao.cache.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public final class NetworkTask implements Serializable, Runnable
{
	/**
	 * The finally block in run sets this to false after the first pass, so the loop body runs at
	 * most once.
	 */
	private boolean running = true;
	/**
	 * Shared by all tasks and created lazily with capacity 5 by the constructor or by isUnique.
	 * Each Vector method is synchronized on its own, so multi-step scans take the list's lock.
	 */
	private static Vector<NetworkRequest> pending = null;
	private ResponseListener listener = null;
	private NetworkRequest request = null;

	/**
	 * Adds the request to pending at once, so isUnique reports it as a duplicate before run
	 * starts.
	 */
	public NetworkTask(ResponseListener listener, NetworkRequest request) {
		if (pending == null) {
			pending = new Vector<NetworkRequest>(5);
		}
		pending.add(request);
		this.listener = listener;
		this.request = request;
		this.running = true;
		DeviceUtils.log();
	}


	/**
	 * Returns the live shared list, which is null until a task is built or isUnique is called.
	 */
	public static Vector<NetworkRequest> getPending() {
		return pending;
	}

	/**
	 * Returns false when a request with the same type, flags and params text is already pending.
	 * The scan runs from newest to oldest.
	 */
	public static boolean isUnique(NetworkRequest sre) {
		if (pending == null) {
			pending = new Vector<NetworkRequest>(5);
		}
		// Held while scanning, so a finishing task cannot shrink the list under the loop.
		synchronized (pending) {
			for (int i = pending.size() - 1; i >= 0; i--) {
				NetworkRequest oldOne = pending.get(i);
				// Same type, flags and params (compared as JSON text) means the request is already
				// pending
				if (oldOne.getType() == sre.getType()
						&& oldOne.getFlags() == sre.getFlags()
						&& oldOne.getParams().toString().equals(sre.getParams().toString())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Posts the JSON text as a UTF-8 body and returns the decoded body only for status 200. Any
	 * other status or any exception gives null. The finally block aborts the request, closes the
	 * streams and shuts down the client, so no client is reused between calls.
	 */
	private static String postJson(String url, JSONObject jsonObject) {
		String responseText = null;
		InputStream is = null;
		InputStream gzipInputStream = null;
		DefaultHttpClient httpClient = null;
		HttpPost post = null;
		try {
			post = new HttpPost(url);

			// JSON数据格式
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"UTF-8");

			entity.setContentType("application/json");
			entity.setContentEncoding("UTF-8");
			post.setEntity(entity);
			post.addHeader("Accept-Encoding", "gzip");
			// android.net.Proxy reports a null host and port -1 when no proxy is set, which sends
			// the call down the direct branch.
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();

			// A proxy is used only when not on Wi-Fi and the system reports both a proxy host
			// and port. Both paths use 15-second connect and read timeouts.
			if (!DeviceUtils.isWifiConnected(SdkManager.appContext)
					&& host != null && port != -1) {
				httpClient = new DefaultHttpClient();
				HttpHost proxy = new HttpHost(host, port);
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 15000);
				String message = "代理连接~~~host：" + host + "port:"
						+ port;
				DeviceUtils.log(message);
				httpClient.getParams().setParameter(
						CoreProtocolPNames.USER_AGENT, "XgNine");
			} else {
				HttpParams httpParams = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
				HttpConnectionParams.setSoTimeout(httpParams, 15000);
				// The socket buffer is 15000 bytes, matching the timeout numbers only by value.
				HttpConnectionParams.setSocketBufferSize(httpParams, 15000);

				httpClient = new DefaultHttpClient(httpParams);
				String message = "直连~~~hots:" + host + "port:" + port;
				DeviceUtils.log(message);
			}

			HttpResponse response = httpClient.execute(post);
			int retCode = response.getStatusLine().getStatusCode();
			// Any other status, for example 304, returns null just as a failure does, so run
			// retries it the same way.
			if (retCode == 200) {
				is = response.getEntity().getContent();

				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				// The stream is decompressed only when the server declares gzip; otherwise the raw
				// bytes are decoded as UTF-8.
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					gzipInputStream = new GZIPInputStream(
							new BufferedInputStream(is));
					responseText = readStream(gzipInputStream);
				} else {
					responseText = readStream(is);
				}
			} else {
				String message = "Connect Fail!!!ret:" + retCode;
				DeviceUtils.log(message);
				responseText = null;
			}
		} catch (IOException e) {
			String message = "network IOException"
					+ e.getMessage();
			DeviceUtils.log(message);
		} catch (Exception e) {
			String message = "network Exception" + e.getMessage();
			DeviceUtils.log(message);
		} finally {
			// Aborting here releases the connection on the error paths too.
			if (post != null) {
				post.abort();
			}

			try {
				if (is != null)
					is.close();
				if (gzipInputStream != null)
					gzipInputStream.close();
			} catch (IOException e) {
			}
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return responseText;
	}

	/**
	 * Uses the same proxy, timeout and gzip handling as postJson, but with GET. Only IOException
	 * is caught: any other exception still passes through the finally cleanup and then reaches
	 * run's catch block.
	 */
	private static String fetchText(String url) {
		String responseText = null;
		InputStream is = null, gzipInputStream = null;
		DefaultHttpClient httpClient = null;

		HttpGet get = null;

		try {
			try {
				get = new HttpGet(url);
				get.addHeader("Accept-Encoding", "gzip");
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();

				if (!DeviceUtils.isWifiConnected(SdkManager.appContext)
						&& host != null && port != -1) {
					httpClient = new DefaultHttpClient();
					HttpHost proxy = new HttpHost(host, port);
					httpClient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 15000);
					String message = "代理连接~~~host：" + host + "port:"
							+ port;
					DeviceUtils.log(message);
					httpClient.getParams().setParameter(
							CoreProtocolPNames.USER_AGENT, "XgNine");
				} else {
					HttpParams httpParams = new BasicHttpParams();

					HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
					HttpConnectionParams.setSoTimeout(httpParams, 15000);
					HttpConnectionParams.setSocketBufferSize(httpParams, 15000);

					httpClient = new DefaultHttpClient(httpParams);
					String message = "直连~~~hots:" + host + "port:"
							+ port;
					DeviceUtils.log(message);
				}

				HttpResponse response;
				response = httpClient.execute(get);
				int retCode = response.getStatusLine().getStatusCode();
				if (retCode == 200) {
					is = response.getEntity().getContent();

					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					if (contentEncoding != null
							&& contentEncoding.getValue()
									.equalsIgnoreCase("gzip")) {
						gzipInputStream = new GZIPInputStream(
								new BufferedInputStream(is));
						responseText = readStream(gzipInputStream);
					} else {
						responseText = readStream(is);
					}
				} else {
					String message = "Connect Fail!!!ret:"
							+ retCode;
					responseText = null;
					DeviceUtils.log(message);
				}
				// The abort runs only on the normal path; after an IOException, cleanup relies on
				// shutting down the connection manager.
				get.abort();
			} catch (IOException e) {
				String message = "network IOException"
						+ e.getMessage();
				DeviceUtils.log(message);
			}
		} finally {
			try {
				// 关闭输入流
				if (is != null)
					is.close();
				if (gzipInputStream != null)
					gzipInputStream.close();
			} catch (IOException e) {
			}
			// 关闭http连接
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return responseText;
	}

	/**
	 * Disables HTTP keep-alive below API level 8.
	 */
	public static void configureKeepAlive() {
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		if (sdkVersion < 8) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Collects the whole stream in 8 KB chunks and decodes it as UTF-8 once, so a multibyte
	 * character split across chunks still decodes correctly. Returns null on IOException and
	 * leaves the input stream open.
	 */
	private static String readStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8 * 1024];
		String data = null;
		try {
			int count = 0;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
			data = out.toString("UTF-8");
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Sends the file at path as a single multipart part named image and returns only the first
	 * line of the response, or null on any exception.
	 */
	private static String uploadImage(String url, String path) {
		String result = null;
		try {
			URL urlObj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) urlObj
					.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			String BOUNDARY = "****************fD4fH3gL0hK7aI6";
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream ds = new DataOutputStream(
					con.getOutputStream());
			ds.writeBytes("--" + BOUNDARY + "\r\n");
			// The filename is the text after the last slash: "a/b/c.jpg" gives "c.jpg", and a path
			// with no slash gives lastIndexOf -1 + 1 = 0, so the whole path is used.
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"image\"; filename=\""
					+ path.substring(path.lastIndexOf("/") + 1) + "\"\r\n");
			ds.writeBytes("\r\n");
			FileInputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8 * 1024];
			int count = 0;
			while ((count = in.read(buffer)) != -1) {
				ds.write(buffer, 0, count);
			}
			in.close();
			ds.writeBytes("\r\n");
			// The closing boundary carries the trailing "--" that ends the multipart body.
			ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			ds.flush();
			InputStream ins = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(ins, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			result = br.readLine();
			if (ds != null) {
				ds.close();
			}
			if (ins != null) {
				ins.close();
			}
			con.disconnect();
		} catch (Exception e) {
		}
		return result;
	}

	/** 本线程实例创建时就一定有一个request，不存在线程空转
	 */	
	@Override
	public final void run() {
		// Copied to a local variable so the inactive case can clear it without touching the field
		// before the loop.
		NetworkRequest request = this.request;
		String jsonResult = null;
		int attempts = 0;// 失败重連次數
		
		// A request deactivated before start is dropped without any listener call, and leaves
		// pending at once.
		if (!request.active) {
			this.running = false;
			pending.remove(request);
			request.clearPayload();
			request = null;
		}
		while (this.running) {
			try {
				request = this.request;
				if (request == null)
					continue;
				do {
					jsonResult = null;
					long _start = System.currentTimeMillis();					
					// An index outside endpoints throws; the catch block below then reports it
					// through onResponse.
					String type = ApiConfig.endpoints[request.getType()];
					StringBuilder urlSb = new StringBuilder(150);
					urlSb.append("http://api.example/index.php?/appApi/"+type);
					String baseQuery = ApiConfig.getBaseQuery();
					// An empty base query is skipped; otherwise it is appended exactly as given.
					if (!DeviceUtils.isEmpty(baseQuery)) {
						urlSb.append(baseQuery);
					}
					// Any attempts value other than 0, 1 or 2 leaves jsonResult null, which counts
					// as a failure.
					if (request.getAttempts() == 0) {
						JSONObject jsonObject = request.getParams();
						jsonResult = postJson(urlSb.toString(), jsonObject);
					}else if(1 == request.getAttempts()){
						jsonResult = uploadImage(urlSb.toString(), request.getResult());
					}else if(2 == request.getAttempts()){
						jsonResult = fetchText(request.getUrl());
					}
					if (jsonResult != null) {
						String message = "转码后内容长:"
								+ jsonResult.length() / 1000.0f + "k";
						DeviceUtils.log(message);
					}
					attempts++;
					// Allows at most two tries. If the first try fails while a network is present,
					// the loop sleeps 100 ms and tries again; after the second failure attempts
					// reaches 2 and the loop breaks.
					if(jsonResult != null || (attempts > 1) || !request.active) break;
					
					// Stop retrying when there is no network
					if ((DeviceUtils.netTypeByte = DeviceUtils
							.getNetworkType(SdkManager.appContext)) == 0) {
						break;
					}
					Thread.sleep(100);
					
				} while (!(attempts > 1 || jsonResult != null || SdkManager.destroyed || !request.active));
				
				// A request deactivated during the call gets no callback. The continue still runs
				// the finally block, which removes it from pending.
				if (this.listener == null || !request.active) {
					continue;
				}

				// The boolean returned by onResponseText is not used here.
				if(jsonResult != null){
					this.listener.onResponseText(
							jsonResult, request.getType(),
							request.getSource(), request.getFlags(), request.getPriority(),
							request.getRetryCount());
					jsonResult = null;
				}else{
					DeviceUtils.log();
					this.listener.onResponse(
						request.getType(),
						request.getSource(), request.getFlags(), request.getPriority(),
						request.getRetryCount()
					);
				}
			} catch (Exception e) {
				String message = "network Exception"
						+ e.getMessage();
				DeviceUtils.log(message);
				// Exceptions from fetchText or the endpoint lookup land here, and they are
				// reported as failures unless there is no listener, the SDK is destroyed or the
				// request is inactive.
				if(this.listener == null || SdkManager.destroyed || !request.active) continue;
				this.listener.onResponse(
					request.getType(),
					request.getSource(), request.getFlags(), request.getPriority(),
					request.getRetryCount()
				);
			} finally {
				// The request is removed from pending before clearPayload, so isUnique never reads
				// the null params of a finished task.
				this.running = false;
				if(pending != null && pending.contains(request)){
					pending.remove(request);
				}
				
				request.clearPayload();
				request = null;
				this.request = null;
			}
		}
	}

}
