/*
 * Infrared device tile: a tap asks the home server for the opposite of the current state, and the
 * picture changes only when update later delivers a state. Each new instance writes its ID into
 * the shared InfraredInfoBean, so with several, the last one constructed wins.
 */
package com.su.infrared.device;

import android.content.Context;
import android.view.View;

import com.example.smarthouse.R;
import com.su.device.Device;
import com.su.infraredactivity.InfraredInfoBean;

/**
 * Device的多态实现类：红外设备Device
 * 
 */
public class InfraredDevice extends Device {

	public InfraredDevice(int deviceTypeId, int deviceId, int stateId,
			String description, Context context) {
		super(deviceTypeId, deviceId, stateId, description, context);
		// 连接时InfraredController把此ID和用户名发给服务器
		InfraredInfoBean.deviceId = deviceId;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap reads the state last set by update, not the one it requested; any state
				// other than open or close sends nothing.
				if (InfraredDevice.this.stateId == STATEID_OPEN) {
					ctrl.sendCmdToHome(InfraredDevice.this.deviceTypeId,
							InfraredDevice.this.deviceId, STATEID_CLOSE, null);
				} else if (InfraredDevice.this.stateId == STATEID_CLOSE) {
					ctrl.sendCmdToHome(InfraredDevice.this.deviceTypeId,
							InfraredDevice.this.deviceId, STATEID_OPEN, null);
				}
			}
		});
	}

	@Override
	public void update(int stateId) {
		super.stateId = stateId;

		// Every state except open, including close and off, shows the off picture.
		if (stateId == STATEID_OPEN)
			image.setImageResource(R.drawable.infrared_open);
		else
			image.setImageResource(R.drawable.infrared_off);
	}
}
