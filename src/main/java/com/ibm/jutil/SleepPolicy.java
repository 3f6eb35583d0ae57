package com.ibm.jutil;

/**
 * Sleeps of the calling thread.
 */
public class SleepPolicy {

	protected SleepPolicy() {
	}

	/**
	 * Sleeps for the given milliseconds; an interrupt ends the sleep quietly.
	 */
	public static void sleep(long ms) {
		try {
			// The interrupted status is cleared by the exception and is not set again, so callers
			// do not see the interrupt.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// the sleep just ends early
		}
	}
}
