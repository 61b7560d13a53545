package com.tencent.a.a;

import android.os.Process;

import java.io.File;

/**
 * Config of the file tracer a_2: log file, buffer size, flush interval and worker thread.
 */
public class h
{
	/**
	 * The log file. Read on every flush, so it can be pointed elsewhere at any time; a_2 then
	 * reopens in append mode. The default lies in java.io.tmpdir, which Android sets to the app's
	 * cache directory.
	 */
	public static volatile File file = new File(System.getProperty("java.io.tmpdir"), "tao_trace.log");

	/**
	 * The current log file.
	 */
	public File a()
	{
		return file;
	}

	/**
	 * Creates the directory of the log file. Called once, when the tracer starts; a file set later
	 * must lie in an existing directory.
	 */
	public void b()
	{
		File f = a();
		if (f != null && f.getParentFile() != null)
			f.getParentFile().mkdirs();
	}

	/**
	 * Name of the worker thread.
	 */
	public String c()
	{
		return "LogFileWriter";
	}

	/**
	 * Buffer size in chars. Reaching it makes a_2 write the buffer out at once.
	 */
	public int f()
	{
		return 256 * 1024;
	}

	/**
	 * Flush interval in ms.
	 */
	public long g()
	{
		return 1000L;
	}

	/**
	 * Priority of the worker thread.
	 */
	public int i()
	{
		return Process.THREAD_PRIORITY_BACKGROUND;
	}
}
