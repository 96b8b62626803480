/*
 * Runs an ICcpExecutor repeatedly on a java.util.Timer. It starts now or at a given date and
 * repeats every period milliseconds until stop cancels the timer.
 */
package com.m2m.iss.ccp.components.util.timer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CcpExecutorTimer {
	
	private Timer timer = new Timer();
	
	private ICcpExecutor executor = null;
	
	private Date startDate = null;
	
	private long period;
	
	public CcpExecutorTimer(ICcpExecutor iExecutor, long period){
		this.executor = iExecutor;
		this.period = period;
		this.startDate = new Date();
	}

	public CcpExecutorTimer(ICcpExecutor iExecutor, Date startTime, long period){
		this.executor = iExecutor;
		this.period = period;
		// Cloning keeps later changes to the caller's Date object from moving the start.
		this.startDate = (Date)startTime.clone();
	}
	
	/**
	 * The period must be positive or schedule throws. After stop, the cancelled Timer throws
	 * IllegalStateException here, so a stopped instance cannot be restarted.
	 */
	public void start(){
		timer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						try {
							// Exceptions from execute are caught so that one failing run does not
							// end the timer thread and cancel the later runs.
							executor.execute();
						} catch (Exception e) {
						}
					}
				}, startDate, period);
	}
	
	public void stop(){
		timer.cancel();
	}
}
