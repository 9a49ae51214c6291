package com.su.control;

class DeviceUpdateInfo  //用于更新图标情况
{	
	private int deviceId;
	private int deviceType;
	private int stateId;

	/**
	 * Arguments are type, id, state, matching UpdateDeviceCmd; the fields are declared id first.
	 */
	public DeviceUpdateInfo(int deviceType, int deviceId, int stateId) {
		super();
		this.deviceId = deviceId;
		this.deviceType = deviceType;
		this.stateId = stateId;
	}

	/**
	 * @return the deviceId
	 */
	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the deviceType
	 */
	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * @return the stateId
	 */
	public int getStateId() {
		return stateId;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @param stateId
	 *            the stateId to set
	 */
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

}
