package com.tencent.a.a;

/**
 * A tracer: filters each log call by its level bit and hands the ones that pass to the hook
 * doTrace(int, Thread, long, String, String, Throwable). Subclasses decide where the lines go.
 */
public abstract class Tracer
{
	/** Bit mask of the accepted levels; 63 accepts all. */
	private final int levelMask;
	private final boolean enabled;
	private final LogFormatter format;

	public Tracer(int level, boolean debug, LogFormatter format)
	{
		this.levelMask = level;
		this.enabled = debug;
		this.format = format;
	}

	/**
	 * Passes the call to the hook when this tracer is enabled and accepts the level.
	 */
	public void trace(int level, Thread thread, long timeInMillis, String tag, String msg, Throwable t)
	{
		if (this.enabled && (this.levelMask & level) != 0)
			doTrace(level, thread, timeInMillis, tag, msg, t);
	}

	/**
	 * Receives each accepted call.
	 */
	protected abstract void doTrace(int level, Thread thread, long timeInMillis, String tag, String msg, Throwable t);

	/**
	 * The line formatter given to the constructor.
	 */
	public LogFormatter getFormatter()
	{
		return this.format;
	}

	/** Stops the periodic work. */
	public abstract void stop();

	/** Releases the tracer's resources. */
	public abstract void release();
}
