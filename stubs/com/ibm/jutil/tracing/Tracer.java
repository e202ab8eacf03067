/*
 * Stand-in for the tracing utility that the JavaPOS system management services are
 * deployed with; it is not available here. Only the members the library calls exist.
 */
package com.ibm.jutil.tracing;

/**
 * Writes trace lines for one group and name to System.err while tracing is on.
 * Tracing is on when the System property "jpos.sysmgmt.trace" is "true".
 */
public class Tracer
{
    /** The System property that turns tracing on. */
    public static final String TRACE_PROPERTY = "jpos.sysmgmt.trace";

    private String prefix = null;

    Tracer(String group, String name)
    {
        this.prefix = "[" + group + "." + name + "] ";
    }

    /**
     * @return true when tracing is turned on.
     */
    public boolean isOn()
    {
        return Boolean.getBoolean(TRACE_PROPERTY);
    }

    /**
     * Writes a trace line when tracing is on.
     * @param message the text to write
     */
    public void println(String message)
    {
        if(isOn() == true) {
            System.err.println(prefix + message);
        }
    }

    /**
     * Writes a throwable and its stack trace when tracing is on.
     * @param t the throwable to write
     */
    public void print(Throwable t)
    {
        if(isOn() == true) {
            System.err.print(prefix);
            t.printStackTrace(System.err);
        }
    }
}
