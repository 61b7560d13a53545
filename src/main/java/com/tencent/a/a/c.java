package com.tencent.a.a;

/**
 * Base of the logger facade d: holds the config and the tracer that receives every call.
 */
public class c
{
	/** The logger's config. */
	protected h a = new h();
	/** Receives every log call; null once the logger is shut down. */
	protected volatile g c_2;

	/**
	 * Passes one log call with the current thread and time to the tracer, if there still is one.
	 */
	public void a(int level, String tag, String msg, Throwable t)
	{
		// Read once: b() may clear the field while other threads log.
		g tracer = this.c_2;
		if (tracer != null)
			tracer.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, t);
	}

	/**
	 * Shuts the logger down; d does it.
	 */
	public void b()
	{
	}
}
