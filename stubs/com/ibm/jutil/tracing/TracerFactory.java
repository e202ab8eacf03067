/*
 * Stand-in for the tracing utility that the JavaPOS system management services are
 * deployed with; it is not available here. Only the members the library calls exist.
 */
package com.ibm.jutil.tracing;

/**
 * Creates the tracers of the library.
 */
public class TracerFactory
{
    private static TracerFactory instance = new TracerFactory();

    /**
     * @return the single factory.
     */
    public static TracerFactory getInstance()
    {
        return instance;
    }

    /**
     * Creates a tracer.
     * @param group the group the tracer belongs to
     * @param name the name of the traced class
     * @return the tracer
     */
    public Tracer createTracer(String group, String name)
    {
        return new Tracer(group, name);
    }
}
