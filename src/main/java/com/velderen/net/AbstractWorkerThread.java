package com.velderen.net;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

/**
 * The abstract class <code>AbstractWorkerThread</code> represents a worker thread launcher.
 * To use this class, one have to redefine the work() method to do the required work.
 * In your sub-class, when possible, you must give a little time to the current thread
 * to allow other process to run. You can do this with Thread sleep() or Thread yield().
 *
 *
 */
public abstract class AbstractWorkerThread implements Runnable {
  
	/**
	 * AbstractWorkerThread constructor
	 */
	AbstractWorkerThread(String hostAddress)
	{
		this.hostAddress = hostAddress;
	}
	
	/**
	 * The method that must be define to do the work required
	 */
	public abstract void work();
	
	/**
	 * Return if the thread is started
	 */
	public boolean isStarted() {
		return isStarted;
	}
	
	/**
	 * Destroy the thread
	 */
	public void destroy() {
		// Stop the thread
		stop();
		// Notify the start loop that we must stop
		isDestroyed = true;
		synchronized  (startLock) {
			// Notify the start loop
			startLock.notifyAll();
		}
	}
	
	/**
	 * Main method
	 */
	public void run() {
		if (getTracer().isOn())
			getTracer().println(3, "->run()");
			
		// until destroyed
		while (!isDestroyed) {
					
			// On the first pass this wakes init(), which is waiting up to 1000 ms for the thread
			// to come up.
			if (!isInit()) {
				// notify the init thread end
				synchronized  (iniLock) {
					iniLock.notifyAll();
				}
	        }

	        // isStarted is true only after a work cycle, so the first pass skips this wait and
	        // goes straight on to work.
	        if (isStarted) {
	            isStarted = false;
	            synchronized  (startLock)
	            {
	                try
	                {
	                    // Parked until start(), resume() or destroy(); their flags are checked under
	                    // the lock, so one that comes before the loop reaches the wait is not lost.
	                    while (isStop && !isDestroyed)
	                        startLock.wait();
	                } catch (InterruptedException e) {}
	            }
	        }

	        // The coming work cycle runs until the next stop().
	        isStop = false;

			// if we want to stop this thread
			if (isDestroyed) {
				// end this thread
				return;
			}		
			startWork();
	        isStarted = true;
	        // notify the work thread is started 
	        synchronized  (isStartedLock) {
	            isStartedLock.notifyAll();
	        }
	        // work() must return often, or stop() and destroy() never take effect.
	        while (!isStop) {
	        	work();
	        }
		}
		
		if (getTracer().isOn())
			getTracer().println(3, "<-run()");		
	}
	
	/**
	 * Resume the work thread
	 */
	public void resume() {
		// Restart the thread
        synchronized (startLock)
        {
            // This wakes a parked loop and starts a new work cycle, just as start() does but
            // without any wait.
            isStop = false;
            startLock.notifyAll();
        }
	}
	
	/**
	 * Start the thread
	 */
	public void start() {
		if (getTracer().isOn())
			getTracer().println(3, "->start()");
			
		if (!isInit() ) {
			// Try to syncronize with the work thread
			init();
		}

		// A second start() during a work cycle does nothing; one after stop() starts a new cycle.
		if (isStarted && !isStop)
			return;

		// enable the help thread
		isStop = false;
		// synchronize with the help thread
        synchronized  (startLock)
        {
            // notify help thread to start
            startLock.notifyAll();
        }

 
        synchronized  (isStartedLock)
        {
                try
                {
                	// wait the thread is started
                    isStartedLock.wait(200);
                } catch (InterruptedException e) {}
        }
        
		if (getTracer().isOn())
			getTracer().println(3, "<-start()");
	}

    /**
     * This hook runs on the worker thread once per cycle, before work() and before isStarted turns
     * true.
     */
    protected void startWork()
    {
    }
		
	/**
	 * Stop the thread
	 */
	public void stop() {
		if (getTracer().isOn())
			getTracer().println(3, "->stop()");
				
		// Stop
		isStop = true;
		if (getTracer().isOn())
			getTracer().println(3, "<-stop()");			
	}
	
	/**
	 * Initialize this work thread.  This method creates a new thread
	 * and starts it.  This must have been done at first call in the start()
	 * method.
	 */
	protected void init(){
		if (getTracer().isOn())
			getTracer().println(3, "->init()");
		Thread myThread = new Thread(this, getClassName());
		// The thread runs at the highest priority, so work() has to sleep or yield for other
		// threads to run.
		myThread.setPriority(Thread.MAX_PRIORITY);
		myThread.start();

	    // wait for thread start
        synchronized  (iniLock)
        {
                try
                {
                	// wait
                    iniLock.wait(1000);
                } catch (InterruptedException e) {}
        }
		isInit = true;
		if (getTracer().isOn())
			getTracer().println(3, "<-init()");
	}

	protected boolean isInit () {
		return isInit;
	}

    protected Tracer getTracer() {
        if (tracer == null) 
            tracer = TracerFactory.getInstance().
                createTracer("JNET", getClassName()+"-"+hostAddress);
        return tracer;        
    }

    /**
     * Return the class name.
     * @return the class name.
     */
    protected String getClassName() {
        String className = getClass().getName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className;
    }
	
	private volatile boolean isInit = false;
	private volatile boolean isStarted = false;
	private volatile boolean isStop = false;
	private volatile boolean isDestroyed = false;
	private Object startLock = new Object();
	private Object iniLock = new Object();
	private Object isStartedLock = new Object();
	private String hostAddress = "";
	private Tracer tracer = null;
}
