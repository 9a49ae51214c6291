/*
 * Static stopwatch shared by the whole process, where a startTime of 0 means timing has not
 * started.
 */
package com.su.util;

import com.su.base.ApplicationManager;

/**
 * 记录启动以来的耗时
 */
public class TimeUtil {
	private static long startTime = 0;

	// 第一次调用时开始计时，之后每次记录标签和已过的毫秒数
	public static synchronized void logTime(String tag) {
		if (startTime == 0)
			startTime = System.currentTimeMillis();
		ApplicationManager.getInstance().log(tag + ": " + elapsedTime() + "ms");
	}

	// 开始计时以来的毫秒数，未开始时为0
	public static synchronized long elapsedTime() {
		// Synchronized like logTime so startTime is never read half-written, since writes to a
		// plain long need not be atomic.
		return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
	}
}
