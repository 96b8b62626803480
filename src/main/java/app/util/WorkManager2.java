/*
 * Runs a callback over a list of items on ten worker threads and blocks the submitter until every
 * item has been handled. submit stores the count and callback, enqueues the items and waits on
 * resultQueue. Each worker takes an item, calls the callback and reports any exception. It then
 * calls signalIfDone, which counts down and posts to resultQueue at zero. submit is synchronized,
 * so batches run one at a time.
 */
package app.util;

import app.error.ErrorReporter;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class WorkManager2 {
	
	public interface Callback
	{
		void accept(Object obj);
	}
	
	private class Worker implements Runnable
	{
		@Override
		public void run()
		{
			Thread.currentThread().setName("AcsWorkManager"); 
			
			while (true)
			{
				try
				{
					Object item = null;
					
					item = itemQueue.take();
					if (callback != null)
					{
						callback.accept(item);
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.getInstance().report(ex);
				}
				// Outside the try, so an item whose callback threw still counts as finished.
				signalIfDone();
			}
		}
	}
	
	private static WorkManager2 instance = new WorkManager2();
	
	public static WorkManager2 getInstance()
	{
		return instance;
	}
	
	
	private BlockingQueue<Object> itemQueue = new LinkedBlockingQueue<Object>();
	private BlockingQueue<Integer> resultQueue = new LinkedBlockingQueue<Integer>();
	private ExecutorService executor = Executors.newCachedThreadPool();
	private Integer pendingCount = 0;
	private Callback callback = null;
	private final int batchSize = 10;
	
	private WorkManager2()
	{
		// The workers start once here and loop forever on take(), so the pool stays at ten
		// threads.
		for (int i = 0; i < batchSize; i++)
		{
			executor.execute(new Worker());
		}
	}
	
	// Counts one finished item down and wakes the submitter once all are done.
	private void signalIfDone()
	{
	    try
	    {
	        Integer remaining;
    		synchronized(resultQueue)
    		{
    		    remaining = pendingCount -= 1;
    		}
    		
    		if (remaining > 0)
    		{
    			return;
    		}
    		
    		resultQueue.put(pendingCount);
	    }
	    catch (Exception ex)
	    {
	        ErrorReporter.getInstance().report(ex); 
	    }
	}
	
	public synchronized void submit(List items, Callback callback)
	{
		try
		{
    		pendingCount = items.size();
    		// An empty list returns at once without waiting.
    		if (pendingCount <= 0)
    		{
    			return;
    		}
    		
    		this.callback = callback;
    		for (Object item : items)
    		{
    		   itemQueue.put(item); 
    		}
    		
    		resultQueue.take();	
		}
		catch (Exception ex)
		{
			ErrorReporter.getInstance().report(ex);
		}
	}
}
