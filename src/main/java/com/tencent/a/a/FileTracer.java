/*
 * Collects formatted log lines in memory and writes them to a log file on a background
 * HandlerThread. Callers append to one of two LogBuffers. The worker thread swaps the pair and
 * writes the other buffer out when it handles message 1024. That message arrives every flush
 * interval, or at once when the buffer reaches the configured size. Each handled message writes
 * and then schedules the next one, so writing repeats until stop removes the pending message or
 * release closes the writer and quits the thread. The config's file is checked on each write, and
 * the writer is reopened in append mode when the file changes.
 */
package com.tencent.a.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Log lines go into one LogBuffer while a HandlerThread writes the other buffer to the file
 * on a repeating message.
 */
public class FileTracer extends Tracer implements Handler.Callback
{
	private FileTracerConfig config;
	private File currentFile;
	private FileWriter fileWriter;
	/**
	 * The buffer that append fills; always bufferA or bufferB, with flushingBuffer naming the
	 * other.
	 */
	private volatile LogBuffer fillingBuffer;
	private volatile LogBuffer bufferA;
	private volatile LogBuffer bufferB;
	private volatile LogBuffer flushingBuffer;
	/**
	 * Scratch array of getBufferSize() chars, reused by every writeTo call on the worker thread.
	 */
	private char[] charBuffer;
	private HandlerThread thread;
	private Handler handler;
	/**
	 * Set while flushBuffer runs, so a second 1024 message cannot start another write at the same
	 * time.
	 */
	private volatile boolean isFlushing = false;

	public FileTracer(int level, boolean debug, LogFormatter format, FileTracerConfig config)
	{
		super(level, debug, format);

		setConfig(config);

		this.bufferA = new LogBuffer();
		this.bufferB = new LogBuffer();

		this.fillingBuffer = this.bufferA;
		this.flushingBuffer = this.bufferB;

		this.charBuffer = new char[config.getBufferSize()];

		config.makeDirectory();

		obtainFileWriter();

		this.thread = new HandlerThread(config.getThreadName(), config.getThreadPriority());
		if (this.thread != null)
			this.thread.start();
		// The handler exists only if the thread started with a looper; prepareNextFlush() checks for
		// it.
		if ((this.thread.isAlive()) && (this.thread.getLooper() != null))
			this.handler = new Handler(this.thread.getLooper(), this);

		prepareNextFlush();
	}

	public FileTracer(FileTracerConfig config)
	{
		this(63, true, LogFormatter.DEFAULT, config);
	}

	public void stop()
	{
		if (this.handler.hasMessages(1024))
			this.handler.removeMessages(1024);
	}

	public void release()
	{
		closeFileWriter();
		this.thread.quit();
	}

	@Override
	protected void doTrace(int level, Thread thread, long timeInMillis, String tag, String log, Throwable t)
	{
		append(getFormatter().format(level, thread, timeInMillis, tag, log, t));
	}

	protected void append(String log)
	{
		this.fillingBuffer.append(log);

		// A full buffer is written out now, instead of at the next periodic write.
		if (this.fillingBuffer.length() >= getConfig().getBufferSize())
		{
			// Removing the pending delayed message first leaves only the immediate one queued, so
			// the periodic write and the early write do not both run.
			stop();
			this.handler.sendEmptyMessage(1024);
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1024:
			flushBuffer();
			prepareNextFlush();
			break;
		}
		return true;
	}

	private void prepareNextFlush()
	{
		if (this.handler != null)
			this.handler.sendEmptyMessageDelayed(1024, getConfig().getFlushInterval());
	}

	private void flushBuffer()
	{
		// Writing happens only on the worker thread; a call from any other thread, or a call
		// during a write, does nothing.
		if ((Thread.currentThread() != this.thread) || (this.isFlushing))
			return;
		this.isFlushing = true;
		swapBuffers();
		try
		{
			Writer w = obtainFileWriter();
			this.flushingBuffer.writeTo(w, this.charBuffer);
		} catch (IOException ex)
		{
		} finally
		{
			// The buffer is emptied even after an IOException, so lines from a failed write are
			// dropped rather than retried.
			this.flushingBuffer.clear();
		}
		this.isFlushing = false;
	}

	private Writer obtainFileWriter()
	{
		File file = getConfig().getFile();
		// A null file, or the same file as before, keeps the open writer. A different file closes
		// the old writer and opens the new one for appending.
		if ((file != null) && (!file.equals(this.currentFile)))
		{
			this.currentFile = file;
			closeFileWriter();
			try
			{
				this.fileWriter = new FileWriter(this.currentFile, true);
			} catch (IOException ex)
			{
				// Nothing is open now; the next call tries the file again.
				this.fileWriter = null;
				this.currentFile = null;
				return null;
			}
		}
		return this.fileWriter;
	}

	private void closeFileWriter()
	{
		try
		{
			if (this.fileWriter != null)
			{
				this.fileWriter.flush();
				this.fileWriter.close();
			}
		} catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	// Swaps the buffer being filled with the one being written out
	private void swapBuffers()
	{
		synchronized (this)
		{
			// Both references change inside one lock, so the filling and flushing buffers are
			// always the two different buffers.
			if (this.fillingBuffer == this.bufferA)
			{
				this.fillingBuffer = this.bufferB;
				this.flushingBuffer = this.bufferA;
			} else
			{
				this.fillingBuffer = this.bufferA;
				this.flushingBuffer = this.bufferB;
			}
		}
	}

	public FileTracerConfig getConfig()
	{
		return this.config;
	}

	public void setConfig(FileTracerConfig config)
	{
		this.config = config;
	}
}
