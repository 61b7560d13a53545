package com.tencent.a.a;

/**
 * A tracer: filters each log call by its level bit and hands the ones that pass to the hook
 * a(int, Thread, long, String, String, Throwable). Subclasses decide where the lines go.
 */
public abstract class g
{
	/** Bit mask of the accepted levels; 63 accepts all. */
	private final int levelMask;
	private final boolean enabled;
	private final b format;

	public g(int level, boolean debug, b format)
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
			a(level, thread, timeInMillis, tag, msg, t);
	}

	/**
	 * Receives each accepted call.
	 */
	protected abstract void a(int level, Thread thread, long timeInMillis, String tag, String msg, Throwable t);

	/**
	 * The line formatter given to the constructor.
	 */
	public b e()
	{
		return this.format;
	}

	/** Stops the periodic work. */
	public abstract void a();

	/** Releases the tracer's resources. */
	public abstract void b();
}
