/*
 * Unbounded first-in first-out queue guarded by its own monitor.
 */
package com.su.util;

import java.util.LinkedList;

/**
 * 线程安全的先进先出队列
 */
public class LinkedListQueue<T> {
	private LinkedList<T> list = new LinkedList<T>();

	public synchronized void put(T obj) {
		list.addLast(obj);
	}

	// 取出并移除队首
	public synchronized T get() {
		// Throws NoSuchElementException when empty, so callers check empty() first.
		return list.removeFirst();
	}

	public synchronized boolean empty() {
		return list.isEmpty();
	}
}
