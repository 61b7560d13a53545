package com.tencent.a.a;

import android.os.Process;

import java.io.File;

/**
 * Config of the file tracer FileTracer: log file, buffer size, flush interval and worker thread.
 */
public class FileTracerConfig
{
	/**
	 * The log file. Read on every flush, so it can be pointed elsewhere at any time; FileTracer then
	 * reopens in append mode. The default lies in java.io.tmpdir, which Android sets to the app's
	 * cache directory.
	 */
	public static volatile File file = new File(System.getProperty("java.io.tmpdir"), "tao_trace.log");

	/**
	 * The current log file.
	 */
	public File getFile()
	{
		return file;
	}

	/**
	 * Creates the directory of the log file. Called once, when the tracer starts; a file set later
	 * must lie in an existing directory.
	 */
	public void makeDirectory()
	{
		File f = getFile();
		if (f != null && f.getParentFile() != null)
			f.getParentFile().mkdirs();
	}

	/**
	 * Name of the worker thread.
	 */
	public String getThreadName()
	{
		return "LogFileWriter";
	}

	/**
	 * Buffer size in chars. Reaching it makes FileTracer write the buffer out at once.
	 */
	public int getBufferSize()
	{
		return 256 * 1024;
	}

	/**
	 * Flush interval in ms.
	 */
	public long getFlushInterval()
	{
		return 1000L;
	}

	/**
	 * Priority of the worker thread.
	 */
	public int getThreadPriority()
	{
		return Process.THREAD_PRIORITY_BACKGROUND;
	}
}
