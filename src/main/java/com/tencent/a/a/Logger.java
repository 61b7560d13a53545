package com.tencent.a.a;

public class Logger extends LoggerBase
{
    public static volatile Logger instance = null;

    /**
     * Lazily creates the shared instance, checking again under the class lock. The field is read
     * once into a local, so a concurrent shutdown() clearing it cannot make this return null.
     */
    public static Logger getInstance()
    {
	Logger current = instance;
	if (current == null)
	{
	    synchronized (Logger.class)
	    {
		current = instance;
		if (current == null)
		    instance = current = new Logger();
	    }
	}
	return current;
    }

    public static final void v(String tag, String msg)
    {
	getInstance().log(1, tag, msg, null);
    }

    public static final void d(String tag, String msg)
    {
	getInstance().log(2, tag, msg, null);
    }

    public static final void i(String tag, String msg)
    {
	getInstance().log(4, tag, msg, null);
    }

    public static final void e(String tag, String msg)
    {
	getInstance().log(16, tag, msg, null);
    }

    /**
     * Same level, 16, as e(tag, msg), with a throwable attached.
     */
    public static final void e(String tag, String msg,
	    Throwable e)
    {
	getInstance().log(16, tag, msg, e);
    }

    public Logger()
    {
	// Each instance builds its own writer from the inherited config.
	this.tracer = new FileTracer(this.config);
    }

    @Override
    public void shutdown()
    {
	// Uses the same lock as getInstance(). Clearing the static field makes the next getInstance()
	// build a fresh instance.
	synchronized (Logger.class)
	{
	    if (this.tracer != null)
	    {
		this.tracer.stop();
		this.tracer.release();
		this.tracer = null;
		instance = null;
	    }
	}
    }
}
