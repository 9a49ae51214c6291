/*
 * Type ids matched by DeviceFactory; 0 to 3 equal Device's constants.
 */
package com.su.device;

/**
 * 设备ID定义的属性常数接口
 * 
 */

interface DeviceTypeId
{

	int BLANK = 0;
	int LIGHT = 1;
	int FAN = 2;
	int CURTAIN = 3;
	int	INFRAREDDEVICE = 4;
	int	LOCK = 5;
	int	CAMERA = 6;
	int	INFRAREDDETECTOR = 7;
}
