/*
 * Keeps open activities in one static stack so they can all be closed together. pushActivity
 * creates the stack on first use and appends to it. removeActivity drops a single entry. finishAll
 * keeps taking the newest entry, finishing it and removing it until the stack is empty.
 */
package com.brilelin.tao.manage;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
	/**
	 * Shared through static methods only, and stays null until the first pushActivity call.
	 */
	private static Stack<Activity> activityStack;
	private static ActivityStack instance = new ActivityStack();

	public static ActivityStack getInstance() {
		if(instance == null){
			instance = new ActivityStack();
		}
		return instance;
	}

	/**
	 * 移除Activity
	 */
	public static void removeActivity(Activity activity) {
				if (activity != null) {
					if(activityStack!=null)
					{
						activityStack.remove(activity);
					}else {
						instance = null;
					}					
				}
	}

	/**
	 * 压入Activity
	 */
	public static void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}
	
	/**
     * 结束Stack中的所有窗口
     */
    public static void finishAll() {

		while (true) {
			Activity activity = null;
			if (activityStack.empty() != true) {
				// The top entry is taken first, so windows close in the reverse of the order they
				// were pushed.
				activity = activityStack.lastElement();
			}
			if (activity == null) {
				break;
			}

			if (activity.getClass().equals(null)) {
				break;
			}

			if (activity != null) {
				activity.finish();
				if (activityStack != null) {
					activityStack.remove(activity);
				} else {
					instance = null;
				}
			}
		}
    }
}
