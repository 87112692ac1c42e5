package com.oblezo.log;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record in the log file: time, level, then the message ("TAG\tmessage").
 */
public final class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		return String.format("%1$tF %1$tT.%1$tL %2$s %3$s%n", record.getMillis(), record.getLevel(),
				formatMessage(record));
	}
}
