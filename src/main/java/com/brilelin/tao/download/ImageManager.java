/*
 * Accepts bitmap requests keyed by an integer id, wraps each new one in a BitmapTask and posts it
 * to the handler of a background ImageWorker started in the constructor. A request whose id
 * matches an active task already in tasks is ignored, and inactive tasks are pruned during that
 * search. lock, paused, cancelled and mainHandler are package-visible.
 */
package com.brilelin.tao.download;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * 位图加载任务管理
 * 
 */
public final class ImageManager {
	
	Object lock = new Object();
	boolean paused = true;
	boolean cancelled = true;
	
	int displayWidth = 0, displayHeight = 0;

	public final void setDisplaySize(int w, int h){
		// A size wider than tall is ignored, and the previous values are kept.
		if(w > h){
			return;
		}
		displayWidth = w;
		displayHeight = h;
	}
	
	/**
	 * 停止后台加载
	 */
	public final void pause(){
		paused = false;
		cancelled = false;
	}
	/**
	 * 继续加载
	 */
	public final void resume(){
		paused = true;
		// Wakes every thread waiting on lock.
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	public interface BitmapsCallback{
		void onBitmapsLoaded(Integer position, Bitmap[] bitmaps);
	}
	/**
	 * new Handler() binds to the constructing thread's looper, so the manager must be built on a
	 * thread that has one, such as the main thread.
	 */
	final Handler mainHandler = new Handler();
	
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	
	private Vector<PendingTask> tasks = new Vector<PendingTask>();
	
	ImageWorker worker = null;
	
	public ImageManager(){
		worker = new ImageWorker();
		worker.start();
	}
	
	public final void requestBitmaps(Integer listPos, int requestId, ImageParams request, BitmapsCallback callback){
		//任务不重复
		boolean newTask = true;
		PendingTask task = null;
		if(tasks.size() > 0){
			//查找是否存在任务，同时移除已失效的任务
			for(int i = tasks.size() - 1; i >= 0; i--){
				PendingTask t = tasks.get(i);
				if(!t.active){
					tasks.remove(t);
					continue;
				}
				if(t.taskId == requestId){
					//任务已经存在，等待中或者执行中
					task = t;
					newTask = false;
					break;
				}
				
			}
			if(tasks.size() <= 0){
				tasks.clear();
			}
		}
		if(task == null){
			task = new BitmapTask(this, requestId, listPos, request, requestId, callback);
		}
		if(newTask){
			tasks.add(task);
			// getHandler blocks until the worker thread has created its handler.
			Handler handler = worker.getHandler();
			handler.post(task);
		}
	}
	
	public final void cancelAll(){
		Handler handler = this.worker.getHandler();
		if(tasks != null){
			Iterator<PendingTask> it = tasks.iterator();
			while(it.hasNext()){
				// Only runnables still queued are removed; a task already running continues.
				handler.removeCallbacks(it.next());
			}
			tasks.clear();
		}
		this.cancelled = true;
	}
	
	public final void stop(){
		this.cancelled = true;
	}
}
