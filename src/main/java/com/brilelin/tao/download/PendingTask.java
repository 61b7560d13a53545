/*
 * Runnable posted to the worker handler; ImageManager matches requests on taskId and prunes
 * entries whose active flag is false.
 */
package com.brilelin.tao.download;

/**
 * 
 *  
 * 待执行任务
 *
 */

public class PendingTask implements Runnable{
	public int taskId = 0;
	public boolean active = true;
	
	public PendingTask(int taskId){
		this.taskId = taskId;
	}

	@Override
	public void run() {
		
	}
}
