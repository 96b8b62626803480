package com.m2m.iss.ccp.components.util.common;

import java.util.List;

import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkManager;

/**
 * Util operation of worker scheduler
 * 
 */
public class CcpWorkerSchedularUO {
	/**
	 * constructor
	 */
	private CcpWorkerSchedularUO() {
	}

	/**
	 * schedule works
	 * 
	 * @param workManager
	 *            WorkManager
	 * @param worksToScheduled
	 *            List<? extends Work>
	 * @throws WorkException
	 *             WorkException
	 */
	public static void scheduleWorks(WorkManager workManager,
			List<? extends Work> worksToScheduled) throws WorkException {
		for (Work work : worksToScheduled) {
			workManager.scheduleWork(work);
		}
	}
}
