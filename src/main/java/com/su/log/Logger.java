/*
 * Lazily created singleton that appends lines to log.txt, opening the file on each call; the
 * synchronized log method makes writers take turns so lines from different threads do not
 * interleave.
 */
package com.su.log;

import android.os.Environment;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件，与DataSource的配置文件同在SSSH目录下
 */
public class Logger {
	private static Logger instance;

	public static synchronized Logger getInstance() {
		if (instance == null)
			instance = new Logger();
		return instance;
	}

	/**
	 * SimpleDateFormat is not thread-safe; it is used only inside the synchronized log method.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	// 追加一行带时间的日志，出错时忽略
	public synchronized <T> void log(T obj) {
		FileWriter writer = null;
		try {
			// Append mode keeps earlier lines, and the close in finally flushes each line before
			// log returns.
			writer = new FileWriter(Environment.getExternalStorageDirectory()
					+ "/SSSH/log.txt", true);
			writer.write(df.format(new Date()) + " " + obj + "\n");
		} catch (Throwable e) {
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Throwable e) {
			}
		}
	}
}
