package com.tencent.a.a;

public class d extends c
{
    public static volatile d d = null;

    /**
     * Lazily creates the shared instance, checking again under the class lock. The field is read
     * once into a local, so a concurrent b() clearing it cannot make this return null.
     */
    public static d f()
    {
	d instance = d;
	if (instance == null)
	{
	    synchronized (d.class)
	    {
		instance = d;
		if (instance == null)
		    d = instance = new d();
	    }
	}
	return instance;
    }

    public static final void a(String tag, String msg)
    {
	f().a(1, tag, msg, null);
    }

    public static final void b(String tag, String msg)
    {
	f().a(2, tag, msg, null);
    }

    public static final void c(String tag, String msg)
    {
	f().a(4, tag, msg, null);
    }

    public static final void d(String tag, String msg)
    {
	f().a(16, tag, msg, null);
    }

    /**
     * Same level, 16, as d(tag, msg), with a throwable attached.
     */
    public static final void a(String tag, String msg,
	    Throwable e)
    {
	f().a(16, tag, msg, e);
    }

    public d()
    {
	// Each instance builds its own writer from the inherited config a.
	this.c_2 = new a_2(this.a);
    }

    @Override
    public void b()
    {
	// Uses the same lock as f(). Clearing the static field makes the next f() build a fresh
	// instance.
	synchronized (d.class)
	{
	    if (this.c_2 != null)
	    {
		this.c_2.a();
		this.c_2.b();
		this.c_2 = null;
		d = null;
	    }
	}
    }
}
