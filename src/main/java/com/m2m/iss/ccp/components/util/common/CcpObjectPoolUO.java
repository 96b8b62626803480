package com.m2m.iss.ccp.components.util.common;

import java.nio.BufferOverflowException;
import java.util.Queue;

/**
 * Util operation of object pool
 * 
 * @param <T> T
 * 
 */
public class CcpObjectPoolUO<T> {
	/**
	 * object queue
	 */
	private Queue<T> objQueue;

	/**
	 * constructor
	 * 
	 * @param objQueue
	 *            Queue<T>
	 */
	public CcpObjectPoolUO(Queue<T> objQueue) {
		this.objQueue = objQueue;
	}

	/**
	 * acquire object
	 * 
	 * @return T
	 */
	public T acquireObject() {
		synchronized (objQueue) {
			return objQueue.poll();
		}
	}

	/**
	 * release object
	 * 
	 * @param o
	 *            T
	 */
	public void releaseObject(T o) {
		synchronized (objQueue) {
			if (!objQueue.offer(o)) {
				throw new BufferOverflowException();
			}
		}
	}

	/**
	 * size of queue
	 * 
	 * @return int
	 */
	public int size() {
		return objQueue.size();
	}
}
