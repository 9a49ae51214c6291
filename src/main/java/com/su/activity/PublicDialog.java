/*
 * Keeps one shared dialog that can show one of three layouts: a reconnect notice, a
 * connection-failure prompt with exit and settings buttons, and a forced-logout notice. The
 * showing flag keeps a second dialog from opening while one is up. A background timer also reads
 * that flag, which is why it is volatile. The failure and forced-logout dialogs start a 30-second
 * timer that closes the dialog and opens the initial screen if it is still up. dismiss clears the
 * flag and then stops that timer.
 */
package com.su.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对话框
 * 
 */
public class PublicDialog {

	// 使用单例模式
	private static PublicDialog instance = null;
	private Thread reconnectThread;

	// 对话框类型
	public static final int RECONNECT_DIALOG = 1; // 带取消按钮的对话框
	public static final int CONNECT_FAIL = 2; // 带退出和设置按钮的对话框
	public static final int FORCE_EXIT = 3; // 被迫下线的对话框

	private Dialog dialog;
	private volatile boolean showing;

	private PublicDialog() {

	}

	public static PublicDialog getInstance() {
		if (instance == null) {
			instance = new PublicDialog();
		}
		return instance;
	}

	/**
	 * 取消Dialog
	 */
	public synchronized void dismiss() {
		// Does nothing when no dialog is up, so repeated calls have no further effect.
		if (showing) {
			dialog.dismiss();
			// The flag is cleared before the timer is stopped, so the interrupted timer sees false
			// and exits without posting work.
			showing = false;
			// 停止重连
			stopReconnect();
		}
	}

	/**
	 * 返回dialog此时是否已被显示
	 * 
	 * @return
	 */
	public synchronized boolean isShowing() {
		return showing;
	}

	/**
	 * 设置Dialog参数
	 * 
	 * @param dialog
	 * @param width
	 * @param height
	 * @param gravity
	 */
	private synchronized void setDialogParams(Dialog dialog, int width,
			int height, int gravity) {
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = gravity;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * 设置dialog参数
	 * 
	 * @param dialog
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 */
	private void setDialogParams(Dialog dialog, int width, int height, int x,
			int y) {
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = width;
		params.height = height;
		params.x = x;
		params.y = y;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * 按类型显示Dialog
	 */
	public synchronized void showDialog(Context context, int width, int height,
			int gravity, int rec, String msg) {

		// While a dialog is already up the call is ignored, and the earlier message stays on
		// screen.
		if (!showing) {

			dialog = new Dialog(context, R.style.Translucent_NoTitle);

			Button cancleBtn = null;
			TextView textInfo = null;

			if (rec == RECONNECT_DIALOG) {
				dialog.setContentView(R.layout.reconnect);
				// Not cancelable by Back or an outside touch, so its button is the way out.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(msg);

				cancleBtn = (Button) dialog.findViewById(R.id.btnReconCancle);
				cancleBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						ApplicationManager.getInstance().exit();
					}
				});

			} else if (rec == CONNECT_FAIL) {

				final Context con = context;
				// 带退出或者设置的dialog
				dialog.setContentView(R.layout.initional_connector);
				dialog.setTitle("连接失败");

				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				// 显示在中间
				dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

				Button exitBtn = (Button) dialog.findViewById(R.id.btnExit);
				Button optionSetBtn = (Button) dialog
						.findViewById(R.id.btnOptionSet);
				textInfo = (TextView) dialog.findViewById(R.id.textInfo);

				textInfo.setText(msg);

				exitBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ApplicationManager.getInstance().exit();
					}
				});
				optionSetBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent in = new Intent();
						in.setClass(con, OptionSwitchActivity.class);
						con.startActivity(in);
						// Goes through dismiss() so the flag is cleared and the reconnect timer is
						// stopped once the settings screen is opened.
						dismiss();
					}
				});
				// Only this case and FORCE_EXIT arm the 30-second timer; RECONNECT_DIALOG does
				// not.
				startReconnect();
			} else if (rec == FORCE_EXIT) {
				dialog.setContentView(R.layout.reconnect);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// The title ends with the current local time in year-month-day
				// hours:minutes:seconds form.
				dialog.setTitle("您被迫下线. 在" + df.format(new Date()));
				cancleBtn = (Button) dialog.findViewById(R.id.btnReconCancle);
				cancleBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						ApplicationManager.getInstance().exit();
					}
				});

				startReconnect();
			}
			dialog.show();
			setDialogParams(dialog, width, height, gravity);

			showing = true;
		}

	}

	public void showDialog(Context context, int rec, String msg) {
		// The context must be an Activity, since it is cast to reach the window manager; any other
		// Context throws ClassCastException.
		int widths = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		int heights = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		// The dialog takes the full display width and a third of its height, e.g. a 1080x1920
		// display gives 1080x640.
		heights /= 3;
		showDialog(context, widths, heights, Gravity.FILL_HORIZONTAL, rec, msg);
	}

	/**
	 * 30s后仍在显示则关闭并跳转至初始化界面重连
	 */
	private void startReconnect() {
		reconnectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt from stopReconnect ends the sleep early; the exception is
					// swallowed and the showing check below decides what happens.
					Thread.sleep(30000);
				} catch (InterruptedException e) {
				}
				// This first check skips posting to the UI thread when the dialog was closed
				// during the wait.
				if (showing) {
					ApplicationManager.getInstance().getCurrentActivity()
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Runs on the UI thread because dialog and activity calls must
									// happen there. A dialog dismissed since the check above stays
									// where it is.
									if (!showing)
										return;
									dialog.dismiss();
									showing = false;
									Intent in = new Intent();
									in.setClass(ApplicationManager
											.getInstance().getCurrentActivity(),
											InitionalActivity.class);
									ApplicationManager.getInstance()
											.getCurrentActivity().startActivity(in);
								}
							});
				}
			}
		});
		reconnectThread.start();
	}

	private void stopReconnect() {
		// The thread is skipped when it is the caller itself, because a thread joining itself
		// would wait forever.
		if ((reconnectThread != null)
				&& (reconnectThread != Thread.currentThread())) {
			reconnectThread.interrupt();
			try {
				// Blocks until the timer thread has returned from run().
				reconnectThread.join();
			} catch (InterruptedException e) {
			}
		}
	}
}
