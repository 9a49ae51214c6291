/*
 * Fan tile: a click sends the opposite of the open or closed state. A timer then resends it every
 * two seconds until update's state matches or five resends have gone out. update runs the rotating
 * animation when open, stops those frames when closed, and plays a separate off animation when
 * off.
 */
package com.su.device;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Device的多态实现类：风扇Device
 * 
 */
class Fan extends Device {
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

	/**
	 * Holds the drawable of the current image so it can be started or stopped.
	 */
	private AnimationDrawable anim;

	public Fan(int deviceTypeId, int deviceId, int stateId,
			String description, Context context) {
		super(deviceTypeId, deviceId, stateId, description, context);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only open and closed states toggle; a click while off or stopped sends nothing.
				if (Fan.this.stateId == STATEID_OPEN) {
					ctrl.sendCmdToHome(Fan.this.deviceTypeId, Fan.this.deviceId,
							STATEID_CLOSE, null);
					checkConfirmCmd(STATEID_CLOSE);
				} else if (Fan.this.stateId == STATEID_CLOSE) {
					ctrl.sendCmdToHome(Fan.this.deviceTypeId, Fan.this.deviceId,
							STATEID_OPEN, null);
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
			// Cancelling the pending check means only the latest click's state is retried.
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

						// Ticks 1 to 5 resend while the state differs. Tick 6, about 12 s after
						// the click, stops the timer.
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

	private void offFan() {
		image.setImageResource(R.drawable.fan_animation_off);
		// The cast requires the resource to be an AnimationDrawable; any other drawable type
		// throws ClassCastException.
		anim = (AnimationDrawable) image.getDrawable();
		anim.start();
	}

	private void startFan() {
		image.setImageResource(R.drawable.fan_animation_rotate);
		anim = (AnimationDrawable) image.getDrawable();
		anim.start();
		setStateId(STATEID_OPEN);
	}

	private void stopFan() {
		image.setImageResource(R.drawable.fan_animation_rotate);
		anim = (AnimationDrawable) image.getDrawable();
		anim.stop();
		setStateId(STATEID_CLOSE);
	}

	@Override
	public void update(int stateId) {
		// This also runs from Device's constructor, before Fan's own field initializers. A stop
		// state only stores the id and leaves the image unchanged.
		super.stateId = stateId;

		if (stateId == STATEID_OPEN)
			startFan();
		else if (stateId == STATEID_CLOSE)
			stopFan();
		else if (stateId == STATEID_OFF) {
			offFan();
		}
	}
}
