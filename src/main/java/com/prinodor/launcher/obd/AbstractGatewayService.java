package com.prinodor.launcher.obd;

import android.app.Service;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the queue of OBD jobs that the gateway service runs one at a time.
 */
public abstract class AbstractGatewayService extends Service {

	protected BlockingQueue<ObdCommandJob> jobsQueue = new LinkedBlockingQueue<ObdCommandJob>();
	protected Long queueCounter = 0L;

	/**
	 * A droppable job is left out while a job of the same command still waits, so a poll that
	 * outruns the adapter does not pile up; every other job is queued. It locks the queue, not the
	 * service, whose monitor the connect sequence holds while it waits on the queue.
	 */
	public void queueJob(ObdCommandJob job, Boolean canDroped) {
		synchronized (jobsQueue) {
			if (canDroped) {
				for (ObdCommandJob waiting : jobsQueue) {
					if (waiting.getCommand().getName().equals(job.getCommand().getName())) {
						return;
					}
				}
			}
			queueCounter++;
			jobsQueue.offer(job);
		}
	}

	protected abstract void executeQueue() throws InterruptedException;
}
