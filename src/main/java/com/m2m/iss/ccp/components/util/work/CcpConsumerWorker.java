/*
 * Base for a Work that consumes messages without end. Subclasses supply the queue, a handler for
 * each message and an error handler.
 */
package com.m2m.iss.ccp.components.util.work;

import java.util.concurrent.BlockingQueue;

import javax.resource.spi.work.Work;

public abstract class CcpConsumerWorker implements Work {
	protected CcpConsumerWorker() {
	}

	public void run() {
		while (true) {
			try {
				// take blocks until a message arrives, and handle runs on this thread, so messages
				// are processed one at a time in queue order.
				Object message = getQueue().take();
				handle(message);
			} catch (Exception e) {
				// Errors, including an interruption during take, go to onError and the loop
				// continues.
				onError(e);
			}
		}
	}
	
	@Override
	public void release() {
		
	}

	protected abstract BlockingQueue<Object> getQueue();
	
	protected abstract void handle(Object message);
	
	protected abstract void onError(Exception e);
}
