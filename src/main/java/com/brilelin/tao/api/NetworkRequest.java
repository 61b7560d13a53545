/*
 * Holds one API call for NetworkTask: an endpoint index, JSON params, the callback source, flags
 * and priority. The public active flag is checked by NetworkTask before starting, between retries
 * and before notifying the listener. clearPayload drops the params and result once the task ends.
 */
package com.brilelin.tao.api;

import org.json.JSONObject;

public final class NetworkRequest {
	private JSONObject params;
	private String result = null;
	/**
	 * Index into ApiConfig.endpoints; NetworkTask appends the entry to the request URL path.
	 */
	private int type;
	private int priority;
	private String url;
	private int retryCount;
	private int flags;
	private ApiCallback source;
	public boolean active;
	/**
	 * NetworkTask.run uses this value to choose the transport: 0 posts params as JSON, 1 uploads
	 * the file whose path is in result, 2 fetches url with GET.
	 */
	private int attempts =0;

	private long startTime;
		
	public NetworkRequest(int type, JSONObject params, ApiCallback source, int flags, int priority) {
		this.type = type;
		this.params = params;
		this.source = source;
		this.priority = priority;
		this.retryCount = 0;
		this.startTime = 0L;
		this.flags = flags;
		this.active = true;
	}

	/**
	 * Defaults to endpoint 1 with zero flags and priority.
	 */
	public NetworkRequest(JSONObject params, ApiCallback source) {
		this.type = 1;
		this.params = params;
		this.source = source;
		this.priority = 0;
		this.retryCount = 0;
		this.startTime = 0L;
		this.flags = 0;
		this.active = true;
	}

	public final int getType() {
		return this.type;
	}

	public final JSONObject getParams() {
		return params;
	}

	public final String getResult() {
		return result;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * After this, getParams returns null.
	 */
	public final void clearPayload()
	{
		this.params = null;
		this.result = null;
	}

	public final ApiCallback getSource() {
		return source;
	}

	public final int getPriority() {
		return priority;
	}

	public final int getFlags()
	{
		return flags;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final int getAttempts() {
		return this.attempts;
	}
}
