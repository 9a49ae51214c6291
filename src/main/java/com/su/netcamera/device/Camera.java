/*
 * Network camera tile: update stores the reported state for the base class but shows the same
 * camera picture whatever the state is.
 */
package com.su.netcamera.device;

import android.content.Context;

import com.example.smarthouse.R;
import com.su.device.Device;

/**
 * Device的多态实现类：网络摄像头Device，点击不响应
 * 
 */
public class Camera extends Device {

	public Camera(int deviceTypeId, int deviceId, int stateId,
			String description, Context context) {
		super(deviceTypeId, deviceId, stateId, description, context);
	}

	@Override
	public void update(int stateId) {
		super.stateId = stateId;
		image.setImageResource(R.drawable.netcamera);
	}
}
