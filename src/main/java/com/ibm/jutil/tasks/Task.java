package com.ibm.jutil.tasks;

/**
 * A unit of work that a TaskScheduler runs.
 */
public interface Task {

	/**
	 * FifoScheduler calls only execute and ignores the other methods.
	 */
	public void execute();

	public Exception getException();

	public boolean isExecuted();

	public boolean isInException();

	public String getName();
}
