/*
 * Defines the single task a CcpExecutorTimer runs on each tick.
 */
package com.m2m.iss.ccp.components.util.timer;

public interface ICcpExecutor {
	void execute();
}
