/*
 * Implements the connector WorkManager interface. scheduleWork(Work) starts each work on its own
 * new thread and returns without waiting, while the other methods have empty bodies and both
 * startWork overloads return 0.
 */
package com.m2m.iss.ccp.components.util.work;

import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkManager;

public class CcpWorkManager  implements WorkManager {

	@Override
	public void doWork(Work work) {
		
	}

	@Override
	public void doWork(Work work, long arg1, ExecutionContext arg2,
			WorkListener arg3) {
		
	}

	@Override
	public void scheduleWork(Work work) {
		// Work extends Runnable, so it goes to Thread directly; each call creates a new thread,
		// with no pooling or limit.
		new Thread(work).start();
	}

	@Override
	public void scheduleWork(Work work, long arg1, ExecutionContext arg2,
			WorkListener arg3) {
		
	}

	@Override
	public long startWork(Work arg0) {
		return 0;
	}

	@Override
	public long startWork(Work arg0, long arg1, ExecutionContext arg2,
			WorkListener arg3) {
		return 0;
	}

}
