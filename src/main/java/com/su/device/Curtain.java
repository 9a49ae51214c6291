/*
 * Curtain tile whose touch release picks a command by horizontal position and sends it. It then
 * retries that command every two seconds until the reported state matches. update redraws the
 * image and sets the stateId that the retry timer compares against. While that state is off,
 * touches are ignored.
 */
package com.su.device;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Device的多态实现类：窗帘Device
 * 
 */


public class Curtain extends Device
{
	/**
	 * Milliseconds before the first check and between later checks.
	 */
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

	public Curtain(int deviceTypeId, int deviceId, int stateId,
			String description, Context context)
	{
		super(deviceTypeId, deviceId, stateId, description, context);
		view.setOnTouchListener(new View.OnTouchListener()
		{
			private volatile float curtain_down_x;

			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				int width = view.getWidth();
				// An off curtain consumes touches without sending anything.
				if (Curtain.this.stateId == STATEID_OFF)
					return true;
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN:
						curtain_down_x = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						if (ctrl != null)
						{
							float curtain_up_x = event.getX();
							// Thirds use integer division: for width 300 the middle band is x in
							// (100, 200). An x of exactly 100 or 200, or one outside the view,
							// sends nothing.
							if (curtain_up_x > width / 3
									&& curtain_up_x < width / 3 * 2) 
							{
								ctrl.sendCmdToHome(Curtain.this.deviceTypeId,
										Curtain.this.deviceId, STATEID_STOP, null);
								checkConfirmCmd(STATEID_STOP);
							} else if (curtain_up_x > 0
									&& curtain_up_x < width / 3) 
							{
								ctrl.sendCmdToHome(Curtain.this.deviceTypeId,
										Curtain.this.deviceId, STATEID_OPEN, null);
								checkConfirmCmd(STATEID_OPEN);
							} else if (curtain_up_x > width / 3 * 2
									&& curtain_up_x < width)
							{
								ctrl.sendCmdToHome(Curtain.this.deviceTypeId,
										Curtain.this.deviceId, STATEID_CLOSE, null);
								checkConfirmCmd(STATEID_CLOSE);
							}
						}
						break;
				}
				// Returning true for every event keeps the gesture, so ACTION_UP arrives after
				// ACTION_DOWN.
				return true;
			}
		});
	}

	private void checkConfirmCmd(final int newStateId)
	{
		synchronized (checkLock)
		{
			// A new command replaces any pending check, so only the latest target state is
			// retried.
			if (checkTimer != null)
			{
				checkTimer.cancel(); 
			}
			checkTimer = new Timer();
			final Timer timer = checkTimer;
			checkTimes = 0; 
			checkTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					synchronized (checkLock)
					{
						// A tick of a check that a newer command replaced does nothing.
						if (checkTimer != timer)
							return;
						// Ticks 1 to 5 resend while the state still differs. Tick 6, about 12 s
						// after the command, stops the timer, so at most five resends go out.
						checkTimes++;

						if (checkTimes > MAX_CHECK_TIMES || stateId == newStateId)
						{
							checkTimer.cancel();
							checkTimer = null;
						}
						else
						{
							ctrl.sendCmdToHome(deviceTypeId, deviceId,
									newStateId, null);
							ApplicationManager.getInstance().log(
									"重复发送命令！");
						}
					}
				}
			}, CHECK_DELAY, CHECK_DELAY);
		}
	}

	@Override
	public void update(int stateId)
	{
		// Device's constructor calls this before Curtain's own field initializers run, so it must
		// touch only Device fields.
		super.stateId = stateId;

		if (stateId == STATEID_OPEN)
			image.setImageResource(R.drawable.curtain_open);
		else if (stateId == STATEID_CLOSE)
			image.setImageResource(R.drawable.curtain_close);
		else if (stateId == STATEID_STOP)
			image.setImageResource(R.drawable.curtain_stop);
		else if (stateId == STATEID_OFF)
			image.setImageResource(R.drawable.curtain_off);
	}
}
