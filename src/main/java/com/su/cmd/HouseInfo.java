/*
 * Root of the house model: a list of rooms plus a scene mode. Reads and writes of the room list
 * lock on the list itself, while the scene mode field has no lock.
 */
package com.su.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房子的信息
 * 
 */
public class HouseInfo implements Serializable {
	private static final long serialVersionUID = 4L;
	/**
	 * 房间
	 */
	private List<RoomInfo> rooms;

	/**
	 * 情景模式
	 */
	private SceneModeInfo sceneMode;

	/**
	 * Both fields start non-null, so a new house has zero rooms and an empty scene mode.
	 */
	public HouseInfo() {
		rooms = new ArrayList<RoomInfo>();
		sceneMode = new SceneModeInfo();
	}

	public boolean add(RoomInfo roomInfo) {
		synchronized (rooms) {
			return rooms.add(roomInfo);
		}
	}

	/**
	 * The index must lie in 0 to getRoomNum()-1, or the list throws IndexOutOfBoundsException.
	 */
	public RoomInfo get(int index) {
		synchronized (rooms) {
			return rooms.get(index);
		}
	}

	public int getRoomNum() {
		synchronized (rooms) {
			return rooms.size();
		}
	}

	public SceneModeInfo getSceneMode() {
		return sceneMode;
	}

	public void setSceneMode(SceneModeInfo sceneMode) {
		this.sceneMode = sceneMode;
	}

	@Override
	public String toString() {
		return "HouseInfo [rooms=" + rooms + ", sceneMode=" + sceneMode + "]";
	}

}
