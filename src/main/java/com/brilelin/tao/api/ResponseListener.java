/*
 * Receives NetworkTask outcomes: onResponseText gets the body on success, and onResponse reports
 * failure.
 */
package com.brilelin.tao.api;

public interface ResponseListener 
{
		public abstract void onResponse(int type,ApiCallback source, int flags, int priority, int isRetry);
		public abstract boolean onResponseText(String message,int type,ApiCallback source, int flags, int priority, int isRetry);
}
