package com.su.cmd;

/**
 * Frames start with CMD_START and end with CMD_END, and the type byte follows the start byte. Some
 * values repeat, such as UPDATE_DEVICE and PHONE_LOGIN_SUCCESS both being 1, so each one is read
 * only within its context.
 */
public class Cmd {
	/**
	 * Only check the phone number is right or not
	 */
	public static final byte PHONE_CHECK=-1;
	/**
	 * Start bit of cmd
	 */
	public static final byte CMD_START=2;
	/**
	 * End bit of cmd
	 */
	public static final byte CMD_END=3;
	/**
	 * 登陆成功
	 */
	public static final byte PHONE_LOGIN_SUCCESS=1;
	/**
	 * 登陆失败
	 */
	public static final byte PHONE_LOGIN_FAIL=2;
	/**
	 * 改变设备状态
	 */
	public static final byte UPDATE_DEVICE=1;
	/**
	 * Send the login cmd
	 */
	public static final byte PHONE_LOGIN=5;
	/**
	 * Send the cmd when exit
	 */
	public static final byte PHONE_EXIT=6;
	/**
	 * Send the cmd when exist the init
	 */
	public static final byte PHONE_INITINFO=7;
	/**
	 * update the house mode
	 */
	public static final byte UPDATE_SCENE=8;

}
