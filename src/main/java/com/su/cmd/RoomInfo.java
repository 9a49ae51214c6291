/*
 * One room: its row and column counts, ID, name and a list of DeviceInfo entries. Only device list
 * access locks on the list; the other fields are plain values set through setters.
 */
package com.su.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间信息
 * 
 */
public class RoomInfo implements Serializable {
	private static final long serialVersionUID = 3L;
	/**
	 * 总行数
	 */
	private int rowCount;
	/**
	 * 总列数
	 */
	private int columnCount;
	/**
	 * 此房间内设备信息
	 */
	private List<DeviceInfo> devices;
	
	private int roomId;
	private String roomName;
	/**
	 * Only the device list is set up here; the counts and roomId start at 0 and roomName at null.
	 */
	public RoomInfo() {
		devices = new ArrayList<DeviceInfo>();
	}

	/**
	 * Duplicates are accepted, and devices are not checked against the room's row or column
	 * counts.
	 */
	public boolean add(DeviceInfo deviceInfo) {
		synchronized (devices) {
			return devices.add(deviceInfo);
		}
	}

	/**
	 * Valid indexes run from 0 to getDeviceNum()-1; any other index throws
	 * IndexOutOfBoundsException.
	 */
	public DeviceInfo get(int index) {
		synchronized (devices) {
			return devices.get(index);
		}
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getDeviceNum() {
		synchronized (devices) {
			return devices.size();
		}
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	/**
	 * roomId and roomName are left out of this text.
	 */
	@Override
	public String toString() {
		return "RoomInfo [rowCount=" + rowCount + ", columnCount=" + columnCount + ", devices=" + devices + "]";
	}

}
