/*
 * Detector tile that alerts instead of taking commands: update posts a notification through
 * ApplicationManager, using the description kept from construction as its text, then stores the
 * state and picks the picture.
 */
package com.su.infrareddetectors;

import android.content.Context;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;
import com.su.device.Device;

/**
 * Device的多态实现类：红外探测器Device，点击不响应，探测到时发出通知
 * 
 */
public class InfraredDetector extends Device {
	private String description;

	public InfraredDetector(int deviceTypeId, int deviceId, int stateId,
			String description, Context context) {
		super(deviceTypeId, deviceId, stateId, description, context);
		this.description = description;
	}

	@Override
	public void update(int stateId) {
		// 从其他状态变为打开时报警
		if (stateId == STATEID_OPEN && super.stateId != STATEID_OPEN)
			ApplicationManager.getInstance().addNotification("红外探测器报警！",
					description);
		// Stored only after the check above, because that check needs the previous state; moving
		// this line up would silence every alarm.
		super.stateId = stateId;

		if (stateId == STATEID_OPEN)
			image.setImageResource(R.drawable.detector_on);
		else
			image.setImageResource(R.drawable.detector_off);
	}
}
