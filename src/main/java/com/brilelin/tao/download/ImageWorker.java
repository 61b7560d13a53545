package com.brilelin.tao.download;

import android.os.Handler;
import android.os.Looper;

/**
 * 图片加载工具线程
 * 
 */

public final class ImageWorker{
	private boolean running = true;
	
	final class WorkerThread extends Thread{
		private Handler handler;
		@Override
		public final void run(){
			Looper.prepare();
			
			handler = new MessageHandler(this);
			
			Looper.loop();
		}
		
		final Handler getHandler(){
			return handler;
		}
		
	}
	
	private WorkerThread worker = new WorkerThread();
	
	/**
	 * Returns null until the worker thread has run and created its handler; start() does not wait
	 * for that.
	 */
	public final Handler getHandler(){
		return worker.getHandler();
	}
	
	/**
	 * 启动线程,须主动调用
	 */
	public final void start(){
		worker.start();
	}
	
	
}
