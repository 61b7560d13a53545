package com.tencent.a.a;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats one log line: "<L>/<yyyy-MM-dd HH:mm:ss.SSS> [thread][tag] msg\n", followed by the stack
 * trace of the throwable, if any.
 */
public class LogFormatter
{
	/** The default formatter. */
	public static final LogFormatter DEFAULT = new LogFormatter();

	/**
	 * Level letter of a single level bit: 1 V, 2 D, 4 I, 8 W, 16 E, 32 A; "-" for anything else.
	 */
	private static String letter(int level)
	{
		switch (level)
		{
		case 1:
			return "V";
		case 2:
			return "D";
		case 4:
			return "I";
		case 8:
			return "W";
		case 16:
			return "E";
		case 32:
			return "A";
		default:
			return "-";
		}
	}

	public String format(int level, Thread thread, long time, String tag, String msg, Throwable t)
	{
		StringBuilder sb = new StringBuilder(128);
		sb.append(letter(level)).append('/');
		// A new format per call: SimpleDateFormat is not thread safe and lines come from any thread.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)));
		sb.append(" [").append(thread == null ? "" : thread.getName()).append("][").append(tag).append("] ");
		sb.append(msg).append('\n');
		if (t != null)
		{
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			sb.append(sw.toString());
		}
		return sb.toString();
	}
}
