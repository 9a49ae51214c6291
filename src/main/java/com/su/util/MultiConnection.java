/*
 * Connects a TCP socket by spreading a limited number of attempts over the host's resolved
 * addresses in turn, stopping at the first success.
 */
package com.su.util;

import com.su.base.ApplicationManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 解析主机名，依次尝试它的各个地址，直到连上、次数用完或超时
 */
public class MultiConnection {

	/**
	 * @return 连接好的Socket，失败时为null
	 */
	public Socket connect(String host, int port, int connectTimeout, int tries,
			int maxWait) {
		long deadline = System.currentTimeMillis() + maxWait;
		InetAddress[] addresses;
		try {
			addresses = InetAddress.getAllByName(host);
		} catch (UnknownHostException e) {
			ApplicationManager.getInstance().log(e);
			return null;
		}
		// Attempt i uses address i modulo the count: with two addresses and tries=3 the order is
		// first, second, first. The deadline is checked only before an attempt, so one started
		// just before it can run a full connectTimeout past maxWait.
		for (int i = 0; i < tries && System.currentTimeMillis() < deadline; i++) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(addresses[i % addresses.length],
						port), connectTimeout);
				return socket;
			} catch (IOException e) {
				ApplicationManager.getInstance().log(e);
				try {
					// A socket whose connect failed cannot be reused, so each attempt closes its
					// own and the next makes a new one.
					socket.close();
				} catch (IOException e1) {
				}
			}
		}
		return null;
	}
}
