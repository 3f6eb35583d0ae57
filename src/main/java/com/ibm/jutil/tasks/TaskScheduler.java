package com.ibm.jutil.tasks;

/**
 * Runs the tasks posted to it.
 */
public interface TaskScheduler {

	/**
	 * Queues the task to be run.
	 */
	public void post(Task task);
}
