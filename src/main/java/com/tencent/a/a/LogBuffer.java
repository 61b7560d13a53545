package com.tencent.a.a;

import java.io.IOException;
import java.io.Writer;

/**
 * A buffer of formatted log lines. Lines are appended on the logging threads and written out on
 * the worker thread, so every method is synchronized.
 */
public class LogBuffer
{
	private final StringBuilder buffer = new StringBuilder();

	public synchronized void append(String line)
	{
		this.buffer.append(line);
	}

	/**
	 * The buffered length in chars.
	 */
	public synchronized int length()
	{
		return this.buffer.length();
	}

	/**
	 * Writes all buffered text to w in chunks of scratch.length chars and flushes w. Does nothing
	 * when w is null. The buffer is left as it is; clear() clears it.
	 */
	public synchronized void writeTo(Writer w, char[] scratch) throws IOException
	{
		if (w == null)
			return;
		int length = this.buffer.length();
		int offset = 0;
		while (offset < length)
		{
			int count = Math.min(scratch.length, length - offset);
			this.buffer.getChars(offset, offset + count, scratch, 0);
			w.write(scratch, 0, count);
			offset += count;
		}
		w.flush();
	}

	/**
	 * Empties the buffer.
	 */
	public synchronized void clear()
	{
		this.buffer.setLength(0);
	}
}
