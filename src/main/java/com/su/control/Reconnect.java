/*
 * Connection-state listener that reacts only to a dropped link: it shows a notice and starts
 * InitionalActivity so the user can connect again.
 */
package com.su.control;

import android.app.Activity;
import android.content.Intent;

import com.su.activity.InitionalActivity;
import com.su.activity.PublicDialog;
import com.su.base.ApplicationManager;

// 失去连接时提示用户，并跳转到初始界面重新连接
class Reconnect implements ConnectStateListener { 
	
	private static final int RECONNECT_INTERVAL=5000;
	private static final String RECONNECT_DIALOG_STR = "正在重新连接······";

	private Connector conn;
	private ApplicationManager manager;
	private volatile boolean reconnecting = false;
	private Thread reconThread;
	private PublicDialog reconDialog;

	Reconnect() {
		conn = Connector.getInstance();
		manager = ApplicationManager.getInstance();
		reconDialog = PublicDialog.getInstance();
	}

	@Override
	public synchronized void connected() {
	}

	@Override
	public synchronized void disconnected()  { 
		ApplicationManager.getInstance().showInfo("与服务器失去连接，正在尝试重连...");
		
		Intent intent = new Intent();
		// disconnected runs on whichever thread detected the loss, and needs the application
		// manager to have a current activity to start from.
		Activity a = ApplicationManager.getInstance().getCurrentActivity();
		intent.setClass(a, InitionalActivity.class); 
		a.startActivity(intent);
	}
}
