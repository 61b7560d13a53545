package com.tencent.a.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Log lines go into the buffer in g while a HandlerThread writes the other buffer, h, to the file
 * on a repeating message.
 */
public class a_2 extends g implements Handler.Callback
{
	private h a;
	private File c;
	private FileWriter b_4;
	private volatile e g;
	private volatile e e;
	private volatile e f;
	private volatile e h;
	private char[] d;
	private HandlerThread j;
	private Handler k;
	private volatile boolean i = false;

	public a_2(int level, boolean debug, b policy, h config)
	{
		super(level, debug, policy);

		a(config);

		this.e = new e();
		this.f = new e();

		this.g = this.e;
		this.h = this.f;

		this.d = new char[config.f()];

		config.b();

		// Opens the writer for the configured file before the worker thread starts.
		h();

		this.j = new HandlerThread(config.c(), config.i());
		if (this.j != null)
			this.j.start();
		// The handler exists only if the thread started with a looper; f() checks for it.
		if ((this.j.isAlive()) && (this.j.getLooper() != null))
			this.k = new Handler(this.j.getLooper(), this);

		f();
	}

	public a_2(h config)
	{
		this(63, true, b.a, config);
	}

	/**
	 * Only handleMessage reschedules message 1024, so removing it ends the periodic writes.
	 */
	public void a()
	{
		if (this.k.hasMessages(1024))
			this.k.removeMessages(1024);
	}

	/**
	 * Closes the writer, then stops the thread. Quitting the looper drops any pending messages.
	 */
	public void b()
	{
		i();
		this.j.quit();
	}

	@Override
	protected void a(int level, Thread thread, long timeInMillis, String levelName, String log, Throwable t)
	{
		a(e().a(level, thread, timeInMillis, levelName, log, t));
	}

	protected void a(String log)
	{
		this.g.a(log);

		// A full buffer is written out now, instead of at the next periodic write.
		if (this.g.a() >= c().f())
		{
			a();
			this.k.sendEmptyMessage(1024);
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1024:
			g();
			f();
			break;
		}
		return true;
	}

	private void f()
	{
		if (this.k != null)
			this.k.sendEmptyMessageDelayed(1024, c().g());
	}

	private void g()
	{
		// Runs only on the worker thread. The flag stops a second pass from starting while one is
		// running.
		if ((Thread.currentThread() != this.j) || (this.i))
			return;
		this.i = true;
		// Swap first so new lines fill the other buffer while this one is written.
		j();
		try
		{
			Writer w = h();
			this.h.a(w, this.d);
		} catch (IOException ex)
		{
		} finally
		{
			// Runs even when writing throws.
			this.h.b();
		}
		this.i = false;
	}

	private Writer h()
	{
		File file = c().a();
		// Reopens in append mode only when the configured file changes. A null file keeps the
		// current writer.
		if ((file != null) && (!file.equals(this.c)))
		{
			this.c = file;
			// The previous writer is flushed and closed before being replaced.
			i();
			try
			{
				this.b_4 = new FileWriter(this.c, true);
			} catch (IOException ex)
			{
				// Nothing is open now; the next call tries the file again.
				this.b_4 = null;
				this.c = null;
				return null;
			}
		}
		return this.b_4;
	}

	private void i()
	{
		try
		{
			if (this.b_4 != null)
			{
				this.b_4.flush();
				this.b_4.close();
			}
		} catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	// Swaps the buffer being filled with the one being written out
	private void j()
	{
		// Locks on this so the two references change together.
		synchronized (this)
		{
			if (this.g == this.e)
			{
				this.g = this.f;
				this.h = this.e;
			} else
			{
				this.g = this.e;
				this.h = this.f;
			}
		}
	}

	public h c()
	{
		return this.a;
	}

	public void a(h config)
	{
		this.a = config;
	}
}
