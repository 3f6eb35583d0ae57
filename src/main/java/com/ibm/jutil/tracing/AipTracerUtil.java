/*
 * Reports whether a named tracer in the native AIPOS tracing layer is switched on, through a JNI
 * call into the aipposjutil library that the class loads when it is initialized. The string
 * constants name the tracers that callers pass to isTracerOn. The main method is a command-line
 * check that prints the state of either one given name or every constant in turn.
 */
package com.ibm.jutil.tracing;

/**
 * <p>Title: AipTracerUtil</p>
 * <p>Description: Gives access to the AIPOS C tracer semaphore.</p>
 */
public class AipTracerUtil {

    /**
     * Tracer names, each equal to its own identifier. As compile-time constants they are inlined
     * into callers, so reading one does not initialize this class or load the native library; only
     * a call to isTracerOn does.
     */
    public final static String TRC_CISP_OVERRIDE           = "TRC_CISP_OVERRIDE";
    public final static String TRC_JAVAPOS_CD              = "TRC_JAVAPOS_CD";
    public final static String TRC_JAVAPOS_CHECK_SCANNER   = "TRC_JAVAPOS_CHECK_SCANNER";
    public final static String TRC_JAVAPOS_FISCAL_PRINTER  = "TRC_JAVAPOS_FISCAL_PRINTER";
    public final static String TRC_JAVAPOS_HARD_TOTALS     = "TRC_JAVAPOS_HARD_TOTALS";
    public final static String TRC_JAVAPOS_KEYLOCK         = "TRC_JAVAPOS_KEYLOCK";
    public final static String TRC_JAVAPOS_LINE_DISPLAY    = "TRC_JAVAPOS_LINE_DISPLAY";
    public final static String TRC_JAVAPOS_MSR             = "TRC_JAVAPOS_MSR";
    public final static String TRC_JAVAPOS_MICR            = "TRC_JAVAPOS_MICR";
    public final static String TRC_JAVAPOS_POS_KEYBOARD    = "TRC_JAVAPOS_POS_KEYBOARD";
    public final static String TRC_JAVAPOS_POS_PRINTER     = "TRC_JAVAPOS_POS_PRINTER";
    public final static String TRC_JAVAPOS_PRESENCE_SENSOR = "TRC_JAVAPOS_PRESENCE_SENSOR";
    public final static String TRC_JAVAPOS_SCALE           = "TRC_JAVAPOS_SCALE";
    public final static String TRC_JAVAPOS_SCANNER         = "TRC_JAVAPOS_SCANNER";
    public final static String TRC_JAVAPOS_TONE            = "TRC_JAVAPOS_TONE";

    public final static String TRC_JAVAXUSB      = "TRC_JAVAXUSB";

    public final static String TRC_UPOS_SYS_MGMT = "TRC_UPOS_SYS_MGMT";

    //Implemented in the native aipposjutil library
    public static native boolean isTracerOn(String tracerName);

    static {
        //Load the JNI library
      	System.loadLibrary("aipposjutil");
    }


    /**
     * Prints one line per native query, showing the name and the boolean it returns. Because main
     * belongs to this class, the static initializer loads aipposjutil before this body runs, so a
     * failed load stops the program before anything is printed.
     */
    public static void main(String[] args) {
        // With at least one argument, only args[0] is queried and any further arguments are
        // ignored. With none, every tracer constant is queried.
        if( args.length > 0 ) {
            System.out.println("Usage java AipTracerUtil <semaphore name>");
            System.out.println("Calling " + args[0] + " :" + AipTracerUtil.isTracerOn(args[0]));
        } else {
		    // Seventeen queries, one per constant, in declaration order. A new tracer name needs
		    // its own line here, or this check will not report it.
		    System.out.println("Calling JNI " + TRC_CISP_OVERRIDE           + " :" + AipTracerUtil.isTracerOn(TRC_CISP_OVERRIDE));
			System.out.println("Calling JNI " + TRC_JAVAPOS_CD              + "   :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_CD));
			System.out.println("Calling JNI " + TRC_JAVAPOS_CHECK_SCANNER   + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_CHECK_SCANNER));
			System.out.println("Calling JNI " + TRC_JAVAPOS_FISCAL_PRINTER  + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_FISCAL_PRINTER));
			System.out.println("Calling JNI " + TRC_JAVAPOS_HARD_TOTALS     + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_HARD_TOTALS));
			System.out.println("Calling JNI " + TRC_JAVAPOS_KEYLOCK         + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_KEYLOCK));
			System.out.println("Calling JNI " + TRC_JAVAPOS_LINE_DISPLAY    + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_LINE_DISPLAY));
			System.out.println("Calling JNI " + TRC_JAVAPOS_MSR             + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_MSR));
			System.out.println("Calling JNI " + TRC_JAVAPOS_MICR            + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_MICR));
			System.out.println("Calling JNI " + TRC_JAVAPOS_POS_KEYBOARD    + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_POS_KEYBOARD));
			System.out.println("Calling JNI " + TRC_JAVAPOS_POS_PRINTER     + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_POS_PRINTER));
			System.out.println("Calling JNI " + TRC_JAVAPOS_PRESENCE_SENSOR + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_PRESENCE_SENSOR));
			System.out.println("Calling JNI " + TRC_JAVAPOS_SCALE           + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_SCALE));
			System.out.println("Calling JNI " + TRC_JAVAPOS_SCANNER         + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_SCANNER));
			System.out.println("Calling JNI " + TRC_JAVAPOS_TONE            + " :" + AipTracerUtil.isTracerOn(TRC_JAVAPOS_TONE));
			System.out.println("Calling JNI " + TRC_JAVAXUSB                + " :" + AipTracerUtil.isTracerOn(TRC_JAVAXUSB));
			System.out.println("Calling JNI " + TRC_UPOS_SYS_MGMT           + " :" + AipTracerUtil.isTracerOn(TRC_UPOS_SYS_MGMT));
		}
    }

}
