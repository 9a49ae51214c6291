/*
 * Serializable pair of nullable Integer values, the last mode id and the last room id, persisted
 * by DataSource, which defaults both to 1 when no stored copy can be read.
 */
package com.su.data;

import java.io.Serializable;

public class DisplayConfig implements Serializable {
	private static final long serialVersionUID = 5L;
	private Integer lastModeId, lastRoomId;

	public DisplayConfig(Integer lastModeId, Integer lastRoomId) {
		this.lastModeId = lastModeId;
		this.lastRoomId = lastRoomId;
	}

	public Integer getLastModeId() {
		return lastModeId;
	}

	public Integer getLastRoomId() {
		return lastRoomId;
	}

	public void setLastModeId(Integer lastModeId) {
		this.lastModeId = lastModeId;
	}

	public void setLastRoomId(Integer lastRoomId) {
		this.lastRoomId = lastRoomId;
	}
}
