/*
 * Lazy singleton that turns start-at-boot on or off by enabling or disabling the boot receiver
 * component through the package manager.
 */
package com.su.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.su.base.ApplicationManager;
import com.su.base.BootBroadcastReceiver;

/**
 * 开机启动：启用或停用清单中的BootBroadcastReceiver
 */
public class Reboot {
	private static Reboot instance;

	public static Reboot getInstance() {
		if (instance == null) {
			instance = new Reboot();
		}
		return instance;
	}

	// 注册开机启动
	public void autoReboot() {
		setBootReceiver(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	// 取消开机启动
	public void cancel() {
		setBootReceiver(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	private void setBootReceiver(int state) {
		// Needs a current activity from ApplicationManager to build the ComponentName;
		// DONT_KILL_APP keeps the running process alive while the setting changes.
		Activity activity = ApplicationManager.getInstance().getCurrentActivity();
		activity.getPackageManager().setComponentEnabledSetting(
				new ComponentName(activity, BootBroadcastReceiver.class), state,
				PackageManager.DONT_KILL_APP);
	}
}
