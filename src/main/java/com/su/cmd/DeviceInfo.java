/*
 * Serializable record of one device: its type ID, its own ID, a state ID, a description, and a row
 * and column index. RoomInfo keeps a list of these records next to its row and column counts. All
 * fields are mutable through setters, and the constructor sets every field without checks.
 */
package com.su.cmd;

import java.io.Serializable;

/**
 * 设备信息
 * 
 */
public class DeviceInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored or sent objects readable across builds. Changing it
	 * makes old serialized DeviceInfo data fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;
	/**
	 * 所属设备类型，如电灯，窗帘，等，此ID对应的设备是真正的设备，通过这个ID可以
	 * 找到相应的设备，因为有些设备使用是互斥的，比如窗帘不能同开同关，所以有不同的 ID使用
	 */
	private int deviceTypeId;
	/**
	 * 本身的ID，ID不同但相同类型的设备可以同时操作还可以传递相同的CMD
	 */
	private int deviceId;
	/**
	 * 设备状态，通过这个ID可以查询到某种设备的状态，如开，关，中等状态
	 */
	private int stateId;
	/**
	 * 设备信息
	 */
	private String description;
	/**
	 * Row and column index of the device. The constructor and setters accept any int, with no
	 * check against the owning room's counts.
	 */
	private int rowIndex;
	private int columnIndex;
	public DeviceInfo(int deviceTypeId, int deviceId,int stateId, String description,int rowIndex,int columnIndex) {
		this.deviceTypeId = deviceTypeId;
		this.deviceId = deviceId;
		this.stateId = stateId;
		this.description = description;
		this.rowIndex=rowIndex;
		this.columnIndex=columnIndex;
	}
	public int getColumnIndex() {
		return columnIndex;
	}

	public String getDescription() {
		return description;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getStateId() {
		return stateId;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceTypeId(int deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	/**
	 * The output lists every field, including both indexes, which helps in logs.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [deviceTypeId=" + deviceTypeId + ", deviceId=" + deviceId + ", stateId=" + stateId
				+ ", description=" + description + ", rowIndex=" + rowIndex + ", columnIndex=" + columnIndex + "]";
	}
}
