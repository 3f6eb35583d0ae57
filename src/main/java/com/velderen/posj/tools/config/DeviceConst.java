package com.velderen.posj.tools.config;

/**
 * This class holds the task status and Device's power state constants.
 */
public class DeviceConst {

    /**
     * Status codes sent in DeviceStatusUpdateEvent; ControlCenterApp prints them by these numeric
     * values.
     */
    public static final int	SUE_TASK_FAILED = 0;
    public static final int	SUE_TASK_NOT_NEEDED = 1;
    public static final int	SUE_TASK_OFFLINE = 2;
    public static final int	SUE_TASK_STARTED = 3;
    public static final int	SUE_TASK_SUCCESS = 4;

    /**
     * Power states held by DeviceImp; it starts at PS_UNKOWN.
     */
    public static final int	PS_OFF = 0;
    public static final int	PS_ONLINE = 1;
    public static final int	PS_ONLINE_CLAIM_NOT_GRANTED = 2;
    public static final int	PS_ONLINE_CLAIMED = 3;
    public static final int	PS_UNKOWN = 4;

    /** The timeout interval in MilliSecond. */
    public static final long CMD_LINE_TIMEOUT = 30 * 60 * 1000; // 30 mins

}
