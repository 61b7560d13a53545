package com.tencent.a.a;

/**
 * Base of the logger facade Logger: holds the config and the tracer that receives every call.
 */
public class LoggerBase
{
	/** The logger's config. */
	protected FileTracerConfig config = new FileTracerConfig();
	/** Receives every log call; null once the logger is shut down. */
	protected volatile Tracer tracer;

	/**
	 * Passes one log call with the current thread and time to the tracer, if there still is one.
	 */
	public void log(int level, String tag, String msg, Throwable t)
	{
		// Read once: shutdown() may clear the field while other threads log.
		Tracer tracer = this.tracer;
		if (tracer != null)
			tracer.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, t);
	}

	/**
	 * Shuts the logger down; Logger does it.
	 */
	public void shutdown()
	{
	}
}
