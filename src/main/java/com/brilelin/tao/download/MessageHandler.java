/*
 * Handler bound to the worker thread's looper, because it is constructed inside WorkerThread.run
 * after Looper.prepare; it keeps that thread as owner.
 */
package com.brilelin.tao.download;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler{
	final ImageWorker.WorkerThread owner;

	MessageHandler(ImageWorker.WorkerThread ownerThread){
		owner = ownerThread;
	}
	
	
	@Override
	public final void handleMessage(Message msg) {
		int what = msg.what;
	}
}
