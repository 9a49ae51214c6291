/*
 * Light tile: a click sends the opposite of the current open or closed state. A timer then resends
 * it every two seconds until the state stored by update matches or five resends have gone out.
 * update swaps between on, closed and off images.
 */
package com.su.device;

import android.content.Context;
import android.view.View;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Device的多态实现类：灯Device
 * 
 */

class Light extends Device {
	public static final int CHECK_DELAY = 2000;
	/**
	 * 最大检测次数
	 */
	public static final int MAX_CHECK_TIMES = 5;
	/**
	 * 检测命令Timer
	 */
	private Timer checkTimer = null;
	/**
	 * 检测时间锁
	 */
	private Object checkLock = new Object();
	/**
	 * 检测命令的次数
	 */
	private volatile int checkTimes = 0;

	public Light(int deviceTypeId, int deviceId, int stateId,
			String description, Context context) {
		super(deviceTypeId, deviceId, stateId, description, context);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks while off or stopped send nothing.
				if (Light.this.stateId == STATEID_OPEN) {
					ctrl.sendCmdToHome(Light.this.deviceTypeId,
							Light.this.deviceId, STATEID_CLOSE, null);
					checkConfirmCmd(STATEID_CLOSE);
				} else if (Light.this.stateId == STATEID_CLOSE) {
					ctrl.sendCmdToHome(Light.this.deviceTypeId,
							Light.this.deviceId, STATEID_OPEN, null);
					checkConfirmCmd(STATEID_OPEN);
				}
			}
		});
	}

	/**
	 * 处理用户对某一设备发送命令的跟踪方法，若活动服务器命令没发出成功，则再重复发送
	 * 
	 * @param newStateId
	 */
	private void checkConfirmCmd(final int newStateId) {
		synchronized (checkLock) {
			// A new click cancels the earlier check, so only its state is retried.
			if (checkTimer != null) {
				checkTimer.cancel();
			}
			checkTimer = new Timer();
			final Timer timer = checkTimer;
			checkTimes = 0;
			checkTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					synchronized (checkLock) {
						// A tick of a check that a newer command replaced does nothing.
						if (checkTimer != timer)
							return;
						checkTimes++;

						// With 2000 ms ticks, resends go out at 2, 4, 6, 8 and 10 s at most; the
						// 12 s tick stops the timer.
						if (checkTimes > MAX_CHECK_TIMES
								|| stateId == newStateId) {
							checkTimer.cancel();
							checkTimer = null;
						} else {
							ctrl.sendCmdToHome(deviceTypeId, deviceId,
									newStateId, null);
							ApplicationManager.getInstance().log("重复发送命令！");
						}
					}
				}
			}, CHECK_DELAY, CHECK_DELAY);
		}
	}

	@Override
	public void update(int stateId) {
		// Storing the id first lets a pending check see the change on its next tick. A stop state
		// leaves the image as it was.
		super.stateId = stateId;

		if (stateId == STATEID_OPEN)
			image.setImageResource(R.drawable.light_on);
		else if (stateId == STATEID_CLOSE)
			image.setImageResource(R.drawable.light_close);
		else if (stateId == STATEID_OFF)
			image.setImageResource(R.drawable.light_off);
	}
}
