/*
 * Callbacks run by Connector after a successful start or a dropped link.
 */
package com.su.control;

// 如果Connector已经连接服务器就会调用connected，如果已经失去连接，就会调用disconnected
public interface ConnectStateListener {
	void connected();

	void disconnected();
}
