/*
 * Loads a bitmap for an image URL. It first decodes a file in DeviceUtils.picsDir whose name is
 * derived from the URL and an optional mark. Otherwise it downloads the image, downsamples and
 * scales it to the requested bounds, and writes it back to that file as PNG or JPEG. The
 * constructor fixes the cache path, the bounds and the format. load() tries decodeLocal and then
 * download, and finishes with reset(), so each instance serves one load. loadThumbnails also saves
 * a width-scaled copy to a second path, and the static helpers find the same file without loading
 * it.
 */
package com.brilelin.tao.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;

import com.brilelin.tao.cache.DeviceUtils;
import com.brilelin.tao.cache.FileUtil;
import com.brilelin.tao.manage.SdkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * 
 * 
 * 位图加载者，要么从网络获取，要么从磁盘加载已经存在的位图
 * 
 * 也可将位图进行缩放后保存到磁盘
 * 
 */

public final class BitmapLoader{
	/**
	 * Each entry found in the file name is replaced by its own index as text, in list order, so
	 * "/" becomes "14" and "jpg" becomes "16".
	 */
	private static String[] INVALID_CHARS = {".","?", "!", "*","#","\"", "*", "%", "^", ">", "<", ":", "|", "=", "/", "\\","jpg","png"};
	private String url = null;
	private String imageUrl = null;
	private int reqWidth = 0;
	private int reqHeight = 0;
	//本地没有时是否从网络下载
	private boolean useCache = true;
	private boolean isPng = false;
	
	/**
	 * 将图片根据规则获取到本机缓存的路径
	 * @param cache 缓存路径
	 * @param url 图片url
	 * @param mark 标识，方便存在磁盘上之后查询
	 * @return
	 */
	private static String buildCachePath(String cache, String url, String mark){
		String fullPath = null;
		if(!DeviceUtils.isEmpty(url)){
			int t = url.lastIndexOf("/");
			int q = url.lastIndexOf(".");
			int len = url.length();
			if(t < 0){
				t = len;
			}
			// When the last dot comes before the last slash, or there is no dot, the name runs to
			// the end of the URL instead of stopping at an extension.
			if(t > q){
				q = len;
			}
			String prefix = url.substring(0, t);
			int s = prefix.lastIndexOf("/") + 1; 
			if(s >= 0 && s <= q && q <= len && q >= 0){
				String fileName = url.substring(s, q);
				if(!DeviceUtils.isEmpty(fileName)){
					// A name under three characters is replaced by the URL's last ten characters
					// (fewer for short URLs), which are then sanitized the same way.
					if(fileName.length() < 3){
						//名称太短，改用url末尾的字符
						int s1 = Math.max(0, len - 10);
						fileName = url.substring(s1, len);
					}
					for(int i = 0; i < INVALID_CHARS.length; i++){
						if(fileName.contains(INVALID_CHARS[i])){
							fileName = fileName.replace(INVALID_CHARS[i], i+"");
						}
					}
				}
				if(mark != null){
					//加个简单标记，方便查询
					fileName = mark + fileName;
				}
				// The directory is joined with no separator, so it must already end with one.
				fullPath = cache + fileName;
			}
		}
		return fullPath;
	}
	
	
	/**
	 * 初始化位图加载
	 * @param imageUrl 位图url
	 * @param reqWidth 加载时使用的最大宽度
	 * @param reqHeight 加载时使用的最大高度
	 * @param mark 标记，主要用于缓存图片的标识，默认为null。若不设置，则可能多个视图因为图片名相同而混淆
	 */
	public BitmapLoader(String imageUrl, int reqWidth, int reqHeight, String mark){
		// An empty URL leaves url null, so load() returns null at once.
		if(!DeviceUtils.isEmpty(imageUrl)){
			this.url = buildCachePath(DeviceUtils.picsDir, imageUrl, mark);
			this.imageUrl = imageUrl;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			if(!DeviceUtils.isEmpty(imageUrl)){
				// The format comes only from the URL suffix ("png" or "PNG"), and it later decides
				// how saveBitmap encodes both the main image and any thumbnail.
				if(imageUrl.endsWith("png") || imageUrl.endsWith("PNG")){
					isPng = true;
				}else{
					isPng = false;
				}
			}
		}
	}
	
	/**
	 * Runs at the end of every load(), so a second call on the same loader finds url null and
	 * returns null; isPng is kept.
	 */
	private void reset(){
		this.url = null;
		this.imageUrl = null;
		this.reqWidth = 0;
		this.reqHeight = 0;
		this.listener = null;
	}
	
	/**
	 * Both helpers apply the same naming rule as the constructor, so they find exactly the file a
	 * loader with the same URL and mark would write.
	 */
	public static String cachePath(String url, String mark){
		return buildCachePath(DeviceUtils.picsDir, url, mark);
	}
	public static boolean existsInCache(String url, String mark){
		return FileUtil.exists(buildCachePath(DeviceUtils.picsDir, url, mark));
	}
	
	
	/**
	 * 
	 * 获取位图
	 * 
	 * 优先从缓存中加载，再从网络里面获取
	 * @return 位图或 null
	 */
	public final Bitmap load(){
		Bitmap bitmap = null;
		
		if(url == null){
			reset();
			return bitmap;
		}
		
		// A file that exists but fails to decode gives null here, and the code falls through to
		// the network.
		bitmap = decodeLocal(url);
		if(bitmap != null){
			reset();
			String msg = "b:" + bitmap;
			DeviceUtils.log(msg);
			if(bitmap != null){
				msg = "w:" + bitmap.getWidth() + ",h:" + bitmap.getHeight();
				DeviceUtils.log(msg);
			}
			return bitmap;
		}
		
		//本地没有,尝试网络下载
		if(imageUrl != null && useCache){
			// The download also writes its scaled result to the cache path, so the next loader for
			// this URL and mark decodes it from disk.
			bitmap = download();
			String msg = "b:" + bitmap;
			DeviceUtils.log(msg);
			
			if(bitmap != null){
				msg = "w:" + bitmap.getWidth() + ",h:" + bitmap.getHeight();
				DeviceUtils.log(msg);
			}
			reset();
		}else{
			reset();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * 根据子位图的路径和宽度，获取同步保存和返回子位图
	 * @param subPath 子位图存储路径
	 * @param width 子位图宽度
	 * @return
	 */
	public final Bitmap[] loadThumbnails(String subPath, int width){
		Bitmap[] bitmaps = null;
		// Returns null for a null path, a zero width or a failed load. Otherwise index 0 holds the
		// full bitmap and index 1 the scaled copy.
		if(subPath == null || width == 0){
			return bitmaps;
		}
		
		Bitmap bp = load();
		if(bp != null){
			bitmaps = new Bitmap[2];
			bitmaps[0] = bp;
			
			int pw = bp.getWidth();
			int ph = bp.getHeight();
			
			// Keeps the aspect ratio in integer math; for example, 800x600 at width 200 gives
			// 600*200/800 = 150.
			ph = ph * width / pw;
			
			bp = Bitmap.createScaledBitmap(bp, width, ph, true);
			saveBitmap(bp, subPath);
			bitmaps[1] = bp;
			String msg = "subBitmap:" + bp;
			DeviceUtils.log(msg);
			if(bp != null){
				msg = "w:" + bp.getWidth() + ",h:" + bp.getHeight();
				DeviceUtils.log(msg);
			}
		}
		return bitmaps;
	}
	
	public interface ProgressListener{
		
	}
	
	private boolean cancelled = false;
	private ProgressListener listener = null;
	private long contentLength = 0;
	private long downloaded = 0;
	private long lastProgress = 0;
	
	/**
	 * Fetches imageUrl, decodes, scales and saves it. Returns null when the response is not 200,
	 * no stream was opened, decoding fails or anything is thrown; URL and IO errors are only
	 * logged.
	 */
	private Bitmap download() {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
    	InputStream is = null;
    	ByteArrayOutputStream baos = null;
    	
    	try {
			URL url = new URL(imageUrl);
			
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			// The connection is direct on Wi-Fi or when no system proxy is set;
			// otherwise it goes through the proxy.
			boolean useHttp = DeviceUtils.isWifiConnected(SdkManager.appContext) || (proxyHost == null || proxyPort == -1);
			int responseCode = HttpURLConnection.HTTP_OK;
			
			if(useHttp){
				URLConnection urlConnection = url.openConnection();
				contentLength = urlConnection.getContentLength();
				// On the direct path the body is read only when the server reports a positive
				// length; an unknown length (-1) leaves is null and yields no bitmap.
				if(contentLength > 0){
					is = urlConnection.getInputStream();
				}
			}else{
				//通过系统代理访问
				Properties prop = System.getProperties();
				// These are JVM-wide system properties, so later HTTP connections anywhere in the
				// process use the same proxy.
				prop.setProperty("http.proxyHost", proxyHost);
				prop.setProperty("http.proxyPort", String.valueOf(proxyPort));
				connection = (HttpURLConnection) url.openConnection();
				
				// setFollowRedirects is static and changes the default for every
				// HttpURLConnection.
				HttpURLConnection.setFollowRedirects(true);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", "ImageLoader");
				connection.setRequestProperty("Cache-Control", "max-age=90000");
				connection.setRequestProperty("Accept", "image/gif,image/png,image/jpeg,image/pjpeg");
				connection.setConnectTimeout(10 * 1000);
				connection.setReadTimeout(10 * 1000);
				connection.setDoInput(true);
				
				responseCode = connection.getResponseCode();
				
				if(responseCode == HttpURLConnection.HTTP_OK){
					is = connection.getInputStream();
					contentLength = connection.getContentLength();
				}
			}
			
			if(is != null && responseCode == HttpURLConnection.HTTP_OK) {
				BitmapFactory.Options options = null;
				
				// Non-positive bounds default to SdkManager.mode and SdkManager.channel, then both
				// are capped by them. With 720 and 1280, a request of 300x0 becomes 300x1280.
				if(SdkManager.mode > 0 && SdkManager.channel > 0){
					//未指定尺寸时使用默认值
					if(reqWidth <= 0){
						reqWidth = SdkManager.mode;
					}
					if(reqHeight <= 0){
						reqHeight = SdkManager.channel;
					}
				}
				reqWidth = Math.min(reqWidth, SdkManager.mode);
				reqHeight = Math.min(reqHeight, SdkManager.channel);
				
				// Only when both bounds are positive is the body buffered, so it can be measured
				// and subsampled; otherwise it is decoded straight from the stream at full size.
				if(reqWidth > 0 && reqHeight > 0){
					//需要被缩放，才使用字节数组存储
					baos = new ByteArrayOutputStream();
				}
				
				byte[] streamData = null;
				if(baos != null){
					byte[] buf = new byte[1024 * 10];
					downloaded = 0;
					// Reads in 10 KB chunks until the end of the stream. When cancelled is set,
					// the chunk just read is dropped and reading stops.
					while(true){
						int readed = is.read(buf);
						if(readed == -1){
							break;
						}
						if(cancelled){
							//被取消了
							DeviceUtils.log();
							break;
						}
						baos.write(buf, 0, readed);
						downloaded += readed;
						
						if((100 * downloaded / contentLength > lastProgress) || (downloaded == contentLength)){
							lastProgress = 2 + 100 * downloaded / contentLength;
							if(listener != null){
								//不报告图片的下载进度了
							}
						}
					}
					baos.flush();
					baos.close();
					is.close();
					streamData = baos.toByteArray();
					
				}else{
					//直接使用文件流解析
				}
				
				if(streamData != null){
					// A cancelled download returns null here, and the finally block still closes
					// the streams.
					if(cancelled){
						return bitmap;
					}
					options = new BitmapFactory.Options();
					  options.inJustDecodeBounds = true;
					    // The bounds-only decode fills outWidth and outHeight without allocating
					    // pixels. The larger rounded-up ratio becomes inSampleSize: 2000x1500
					    // against 720x1280 gives ceil(2.78)=3 and ceil(1.17)=2, so 3.
					    BitmapFactory.decodeByteArray(streamData, 0, streamData.length, options);
					    
					    // Calculate inSampleSize
					    double sampleWidth = Math.ceil((double) options.outWidth / reqWidth);
					    double sampleHeigth = Math.ceil((double) options.outHeight / reqHeight);
					    if (sampleWidth > 1 || sampleHeigth > 1) {
					    	if(sampleWidth > sampleHeigth){
					    		 options.inSampleSize = (int)sampleWidth;
					    	}else{
					    		options.inSampleSize = (int)sampleHeigth;
					    	}
					       
					    }
					    // Decode bitmap with inSampleSize set
					    options.inPreferredConfig = Bitmap.Config.RGB_565;
					    
					    
					    //设置了inJustDecodeBounds后，需要把该属性取消
					    options.inJustDecodeBounds = false;
						//回收
					 options.inPurgeable = true;
					 options.inInputShareable = true;
					 
					// The real decode uses RGB_565, two bytes per pixel with no alpha channel.
					bitmap = BitmapFactory.decodeByteArray(streamData, 0, streamData.length, options);
					
				}else{
					bitmap = BitmapFactory.decodeStream(is);
				}
			}
		} catch (MalformedURLException e) {
			String msg = "下载图片失败：" + this.imageUrl;
			DeviceUtils.log(msg);
		} catch (IOException e) {
			String msg = "下载图片失败：" + this.imageUrl;
			DeviceUtils.log(msg);
		} catch (Throwable e) {
		} finally{
			try {
				if(is != null)
					is.close();
				if(baos != null)
					baos.close();
			} catch (IOException e) {}
			
			if(connection != null)
				connection.disconnect();
		}
		if(bitmap != null){
			// A height other than SdkManager.channel scales to fit both bounds; otherwise only a
			// width other than SdkManager.mode scales by width. The 300x1280 request above takes
			// the width path.
			if(reqHeight != SdkManager.channel){
				//如果不是默认高度，那就缩放到目标尺寸
				bitmap = DeviceUtils.scaleBitmapToFit(bitmap, reqWidth, reqHeight);
			}else{
				if(reqWidth != SdkManager.mode){
					bitmap = DeviceUtils.scaleBitmapByWidth(bitmap, reqWidth);
				}
			}
			// The file on disk holds this scaled result, not the original download.
			saveBitmap(bitmap, this.url);
		}
		
		return bitmap;
	}
	
	/**
	 * 解码磁盘中的位图
	 * @param path 位图路径
	 * @return  解码后的位图或null
	 */
	private Bitmap decodeLocal(String path){
		Bitmap bitmap = null;
		if(FileUtil.exists(path)){
			try{
				// Uses the constructor's bounds unchanged, subsampling only when both are
				// positive, with the same ceil-ratio rule as download and no later scaling.
				if(reqWidth > 0 && reqHeight > 0){
					BitmapFactory.Options options = new BitmapFactory.Options();
				        // First decode with inJustDecodeBounds=true to check dimensions
				        options.inJustDecodeBounds = true;
				    BitmapFactory.decodeFile(path, options);		        
				        
						// Calculate inSampleSize
						int wr = (int) Math.ceil((double) options.outWidth / reqWidth);
						int hr = (int) Math.ceil((double) options.outHeight / reqHeight);
						if (wr > 1 || hr > 1) {
							if (wr > hr) {
								options.inSampleSize = wr;
							} else {
								options.inSampleSize = hr;
							}
						}
				        // Decode bitmap with inSampleSize set
						//设置了inJustDecodeBounds后，需要把该属性取消
						 options.inJustDecodeBounds = false;
						//回收
						options.inPurgeable = true;
						options.inInputShareable = true;
					bitmap = BitmapFactory.decodeFile(path, options);
				}else{
					bitmap = BitmapFactory.decodeFile(path);
				}
			}catch(Exception e){
				String msg = "加载图片失败：" + path;
				DeviceUtils.log(msg);
			}
			
		}
		return bitmap;
	}
	/**
	 * Replaces any existing file at path and encodes at quality 100, as PNG or JPEG according to
	 * isPng rather than the bitmap's content.
	 */
	private boolean saveBitmap(Bitmap b, String path){
		boolean saved = false;
		if(b != null){
			FileOutputStream fos = null;
			try {
				File f = new File(path);
				if(f.exists()){
					f.delete();
				}
				if(f.createNewFile()){
					fos = new FileOutputStream(f);
					if(isPng){
						b.compress(Bitmap.CompressFormat.PNG, 100 , fos);
					}else{
						b.compress(Bitmap.CompressFormat.JPEG, 100 , fos);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(fos != null){
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return saved;
				}
			}
			saved = true;
		}
		return saved;
	}
}
