/*
 * Builds the concrete Device subclass for a DeviceInfo by switching on its type id. Every branch
 * passes the same type, id, initial state and description. Device's constructor then draws that
 * initial state through update.
 */
package com.su.device;

import android.content.Context;

import com.su.cmd.DeviceInfo;
import com.su.infrared.device.InfraredDevice;
import com.su.infrareddetectors.InfraredDetector;
import com.su.lock.Lock;
import com.su.netcamera.device.Camera;

/**
 * 设备工厂类
 * 
 */

class DeviceFactory
{
	/**
	 * 创建工厂方法，从DeviceInfo中读取参数创建Device
	 * 
	 * @param info
	 * @param context
	 * @return
	 */
	public static Device buildDevice(DeviceInfo info, Context context)
	{
		int deviceTypeId = info.getDeviceTypeId();
		int deviceId = info.getDeviceId();
		int stateId = info.getStateId();

		// Stays null for a type id not listed in DeviceTypeId, for example 8. DeviceManager
		// reports such a device as failed and skips it.
		Device device = null;
		// Type ids come from DeviceTypeId, which numbers 0 to 3 the same way as Device's
		// DEVICETYPEID constants.
		switch (deviceTypeId)
		{
			case DeviceTypeId.BLANK:
				device = new BlankDevice(deviceTypeId, deviceId, stateId,
						info.getDescription(), context);
				break;
			case DeviceTypeId.LIGHT:
				device = new Light(deviceTypeId, deviceId, stateId,
						info.getDescription(), context);
				break;
			case DeviceTypeId.FAN:
				device = new Fan(deviceTypeId, deviceId, stateId,
						info.getDescription(), context);
				break;
			case DeviceTypeId.CURTAIN:
				device = new Curtain(deviceTypeId, deviceId, stateId,
						info.getDescription(), context);
				break;
			case DeviceTypeId.INFRAREDDEVICE:
				device = new InfraredDevice(deviceTypeId, deviceId, stateId,
						info.getDescription(), context);
				break;
			case DeviceTypeId.LOCK:
				device = new Lock(deviceTypeId, deviceId, stateId,
						info.getDescription(), context);
				break;
			case DeviceTypeId.CAMERA:
				device = new Camera(deviceTypeId, deviceId, stateId,
						info.getDescription(), context);
				break;
			case DeviceTypeId.INFRAREDDETECTOR:
				device = new InfraredDetector(deviceTypeId, deviceId, stateId,
						info.getDescription(), context);
				break;

		}
		return device;
	}
}
