/*
 * Stores string settings in the private server_config SharedPreferences file.
 */
package com.su.util;

import android.content.Context;

/**
 * 服务器配置项，保存在SharedPreferences中
 */
public class Util {
	private static final String SERVER_CONFIG = "server_config";

	// 没有设置时返回null
	public static String getStrObjFromServerConfig(Context context, String key) {
		return context.getSharedPreferences(SERVER_CONFIG, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	public static void saveServerConfig(Context context, String key, String value) {
		// commit writes synchronously, so a read right after this call sees the new value.
		context.getSharedPreferences(SERVER_CONFIG, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
