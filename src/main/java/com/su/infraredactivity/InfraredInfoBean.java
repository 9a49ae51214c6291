package com.su.infraredactivity;

import java.util.Hashtable;

/**
 * 红外控制器的按键表和红外设备ID
 */
public class InfraredInfoBean {
	/** 红外控制器编号 -> (键值 -> 语音指令) */
	public static Hashtable<Integer, Hashtable<Integer, String>> redBean = new Hashtable<Integer, Hashtable<Integer, String>>();
	/** 红外设备ID，-1表示没有红外设备 */
	public static int deviceId = -1;
}
