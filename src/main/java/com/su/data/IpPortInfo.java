/*
 * Mutable holder of a server's ID, port and IP, all kept as strings with no parsing or checks; the
 * fixed serialVersionUID lets previously serialized copies still load.
 */
package com.su.data;

import java.io.Serializable;

/**
 * 服务器的ID、端口和IP
 */
public class IpPortInfo implements Serializable {
	private static final long serialVersionUID = 5L;

	private String id, port, ip;

	public IpPortInfo(String id, String port, String ip) {
		this.id = id;
		this.port = port;
		this.ip = ip;
	}

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
