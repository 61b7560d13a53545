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
			
			synchronized (this) {
				handler = new MessageHandler(this);
				notifyAll();
			}
			
			Looper.loop();
		}
		
		final synchronized Handler getHandler(){
			while (handler == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return handler;
		}
		
	}
	
	private WorkerThread worker = new WorkerThread();
	
	/**
	 * Waits until the worker thread has prepared its looper and created its handler, so call it
	 * only after start().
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
