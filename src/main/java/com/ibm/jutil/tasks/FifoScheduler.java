package com.ibm.jutil.tasks;

import java.util.LinkedList;

/**
 * Runs posted tasks one at a time, in posting order, on one daemon thread
 * that is started with the first post. A task that throws does not stop the
 * tasks after it.
 */
public class FifoScheduler implements TaskScheduler, Runnable {

	public FifoScheduler(String name) {
		this.name = name;
	}

	public synchronized void post(Task task) {
		queue.addLast(task);
		// The thread is created under the lock only when none exists, so one worker serves all
		// posts. Being a daemon, it does not keep the JVM alive, and tasks still queued at exit
		// are not run.
		if (thread == null) {
			thread = new Thread(this, name);
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	public void run() {
		while (true) {
			Task task;
			synchronized (this) {
				// The loop re-checks the queue after every wakeup. The task runs outside the lock,
				// so post is not blocked while it executes.
				while (queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						// keep waiting for tasks
					}
				}
				task = (Task) queue.removeFirst();
			}
			try {
				task.execute();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private String name;
	private LinkedList queue = new LinkedList();
	private Thread thread = null;
}
