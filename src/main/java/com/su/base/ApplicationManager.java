/*
 * Keeps app-wide UI state in a lazily created singleton: the live activities, the most recently
 * registered activity with its Handler, one reused toast and a back-press timer. BaseActivity
 * registers each screen on create and on start. The other methods use that current activity to
 * show toasts, post notifications and start screens. exit saves all data through DataSource, ends
 * the Controller, finishes every listed activity, goes to the home screen and kills the process,
 * so it relies on an activity having been registered.
 */
package com.su.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.example.smarthouse.R;
import com.su.activity.InitionalActivity;
import com.su.control.Controller;
import com.su.data.DataSource;
import com.su.log.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ApplicationManager extends Application {
	/**
	 * 视图组的列表
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * 需要同时处理的Activity和Handler，用来显示信息，快捷弹框处理等
	 */
	private Activity activity;
	/**
	 * The activity and handler fields hold only the last pair passed to register; each call
	 * overwrites both.
	 */
	private Handler handler;
	private static ApplicationManager instance;

	private ApplicationManager() {
	}

	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static ApplicationManager getInstance() {
		// The instance is created on the first call and reused after that, so every caller shares
		// the same lists and fields.
		if (instance == null) {
			instance = new ApplicationManager();
		}
		return instance;
	}

	/**
	 * 注册Activity和Handler
	 * 
	 * @param activity
	 * @param handler
	 */
	public boolean register(Activity activity, Handler handler) {
		// The current pair is stored before the redirect check, so even a screen that is about to
		// finish becomes the current activity.
		this.activity = activity;
		this.handler = handler;
		addActivity(activity);
		// The size is 1 only when no other live activity is registered, so a process whose first
		// activity is not InitionalActivity is sent there instead. The caller finishes itself
		// when this returns false.
		if ((activityList.size() == 1)&&!(activity instanceof InitionalActivity)) {// 第一个视图不是初始化页面时，跳转到初始化页面
			Intent intent = new Intent();
			intent.setClass(activity, InitionalActivity.class);
			activity.startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * 将所有需要结束的activity关闭
	 */
	public void exit() {
		// Data is saved and the Controller is ended before the activities finish and the process
		// is killed, because nothing runs after killProcess.
		DataSource.getInstance().saveAll();
		Controller.getInstance().end(); // 结束Controller
		// 关闭所有的activity
		for (Activity activity : activityList) {
			activity.finish();
		}
		// 回到桌面
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The home intent is started from the stored current activity, so at least one register
		// call must come before exit.
		activity.startActivity(i);
		// 杀死进程
		Process.killProcess(Process.myPid());
	}

	/**
	 * @return 返回当前的activity
	 */
	public Activity getCurrentActivity() {
		return activity;
	}

	/**
	 * @return 返回当前的Handler
	 */
	public Handler getCurrentHandler() {
		return handler;
	}

	/**
	 * 添加一个视图组
	 * 
	 * @param activity
	 */
	private void addActivity(Activity activity) {
		// register runs again from onStart, and this check keeps that from adding the same
		// activity twice. Destroyed activities are dropped, so the list holds live ones only.
		activityList.removeIf(Activity::isDestroyed);
		if (!activityList.contains(activity))
			activityList.add(activity);
	}

	/**
	 * One toast is shared so a new message replaces the text on screen instead of queuing another
	 * toast.
	 */
	private Toast toast;

	/**
	 * 显示字符串信息，快捷信息弹出框
	 * 
	 * @param info
	 */
	public void showInfo(final String info) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// A new toast is made when none exists yet or when the old one belongs to a
					// different activity than the current one.
					if ((toast == null)
							|| (((toast.getView().getContext() != activity))))
						toast = Toast.makeText(activity, "",
								Toast.LENGTH_SHORT);
					toast.setText(info);
					toast.show();
				}
			});
		}
	}

	/**
	 * 输出日志，异常时同时记录其堆栈
	 */
	public <T> void log(T obj) {
		// For an exception, Logger first receives the stack trace text and then the exception
		// object itself at the end of the method.
		if (obj instanceof Exception) {
			Log.e("exception", Log.getStackTraceString((Exception) obj));
			Logger.getInstance().log(Log.getStackTraceString((Exception) obj));
		} else
			Log.d("smarthome", obj + "");
		Logger.getInstance().log(obj);
	}

	/**
	 * The time window in milliseconds within which a second back press exits.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;

	/**
	 * 判断是否两次点击了返回键
	 */
	public void twiceToExit() {
		long currentTime = System.currentTimeMillis();
		// touchTime starts at 0, so the first press always shows the hint. With a press at 10000
		// ms, a press at 11500 ms (1500 < 2000) exits, but a press at 12500 ms (2500 >= 2000)
		// shows the hint again and restarts the window.
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(activity, "再按一次退出", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			getInstance().exit();
		}
	}

	/**
	 * 添加一个快捷信息条
	 * @param msg
	 * @param detailInfo
	 */
	public void addNotification(String msg, String detailInfo) {
		String ns = NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ApplicationManager
				.getInstance().getCurrentActivity()
				.getSystemService(ns);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = msg;// 状态栏通知信息
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = tickerText;

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// The ID comes from a Random seeded with the current time, so notifications posted at
		// different times usually get different IDs and do not replace each other.
		int noteId = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE); //得到一个随机的通知ID
		notification.sound = Uri.parse("file:///sdcard/notification/ringer.mp3");
		notification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		// Tapping the notification opens InitionalActivity. FLAG_ONE_SHOT lets the PendingIntent
		// be used once, and FLAG_AUTO_CANCEL removes the notification after the tap.
		Intent notificationIntent = new Intent(
				ApplicationManager.getInstance().getCurrentActivity(),
				InitionalActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(
				ApplicationManager.getInstance().getCurrentActivity(), 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(ApplicationManager.getInstance()
				.getCurrentActivity(), msg, detailInfo, contentIntent);
		mNotificationManager.notify(noteId, notification);
	}
}
