package jpos.sysmgmt;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

import jpos.sysmgmt.xml.RequestXmlParser;
import jpos.sysmgmt.xml.ResponseXmlGenerator;
import jpos.sysmgmt.xml.UPOSXmlFactory;

/**
 * Abstract adapter class responsible for some of the most common
 * functionality given by a certain kind of agent. JPOS uses UPOS management
 * adapters to translate the requests coming from management applications in
 * such a way that can be processed by JPOS. 
 * UPOS restricts the type of messages exchanged between agents and client
 * applications (management applications residing out of the JVM) to a minimal
 * set of message types comprising the base management functionality (create and
 * delete instances, get and set properties and enumerate instances).
 * This abstract adapter doesn't make assumptions about the particular 
 * communication protocol used but will demand an inheriting class to implement 
 * the logic that will transform JPOS model into the communication protocol.
 */
public abstract 
    class AbstractUPOSProtocolAdapter 
    implements UPOSProtocolAdapter
{

    /**
     * Created on first use by getResponder(); the lazy getters are unsynchronized, so concurrent
     * first calls may each build their own instance.
     */
    private ResponseXmlGenerator responseXmlGen = null;
    private RequestXmlParser requestXmlParser = null;
    /**
     * One visitor is shared by every request; accept() fills it and getCIMDevice() reads it back,
     * so the two calls must stay paired with nothing in between.
     */
    private UPOSDeviceAdapterVisitor deviceAdapterVisitor = null;
    private Tracer tracer = null;
    
    public static final String FAILED         = "some unspecified error occurred : ";
    public static final String INVALID_CLASS  = "invalid class";
    public static final String NOT_FOUND      = "instance does not exist";
    public static final String NOT_SUPPORTED  = "method not supported";
    
    public final static String UPOS_PREFIX    = "UPOS_";
    public final static String UPOSLOGICAL_DEVICE = "UPOS_LogicalDevice";

    /**
     * isValidClass accepts only these exact, case-sensitive names; a device class missing here is
     * rejected with INVALID_CLASS even if services of that class are registered.
     */
    public final static String[] SUPPORTED_CLASSES = {
        UPOSLOGICAL_DEVICE,
        "UPOS_CashDrawer",      "UPOS_CheckScanner",    "UPOS_FiscalPrinter",
        "UPOS_HardTotals",      "UPOS_Keylock",         "UPOS_LineDisplay",
        "UPOS_MICR",            "UPOS_MotionSensor",    "UPOS_MSR",
        "UPOS_POSKeyboard",     "UPOS_POSPrinter",      "UPOS_Scale",
        "UPOS_Scanner",         "UPOS_ToneIndicator"
    };
    
    /**
     * Invoked by JPOS when a new management service instance is created.
     * @param mgr a reference pointing to the service that was created.
     */
    public
        void createInstanceOccurred(UPOSManagementService mgr)
    {
        if (getTracer().isOn())
        {
            getTracer().println("->createInstance("+mgr+")<-");
        }
        // The second argument is the event kind: 1 for create, 2 for delete, 3 for set; the third
        // is a property index, 0 when none applies.
        sendMessage(getResponder().UPOSManagementServiceToXml(mgr, 1, 0));
    }

    /**
     * Invoked by JPOS when a new management service instance is deleted.
     * @param mgr a reference pointing to the service that was deleted.
     */
    public
        void deleteInstanceOccurred(UPOSManagementService mgr)
    {
        if (getTracer().isOn())
        {
            getTracer().println("->deleteInstance("+mgr+")<-");
        }
        sendMessage(getResponder().UPOSManagementServiceToXml(mgr, 2, 0));
    }

    /**
     * Invoked by JPOS when any number of properties are set in a
     * management service instance.
     * @param mgr a reference pointing to the service whose properties were set.
     * @param indices of properties modified in the service.
     */
    public
        void setInstanceOccurred(UPOSManagementService mgr, int[] indices)
    {
        if (getTracer().isOn())
        {
            // convertTo reads indices.length, so a null array fails here when tracing is on and
            // again below either way.
            getTracer().println("->setInstance("+mgr+","+convertTo(indices)+")<-");
        }
        
        // Only one index fits the message, so with indices {4, 7} only property 4 is reported; an
        // empty array sends index 0.
        int index = 0;
        if (indices.length>0) {
            //send the first element of the array
            index = indices[0];
        }
        
        sendMessage(getResponder().UPOSManagementServiceToXml(mgr, 3, index));
    }
    
    /**
     * Invoked by the implementing agent whenever a message arrives. This 
     * message will be pre-parsed by a request xml parser responsible for 
     * understanding the message. It will return an error response if the 
     * message cannot be parsed or will dispatch the request to a more 
     * specialized filter/parser that will handle the request and return
     * the response.
     * @param xmlMessage a xml representation of the request sent by the
     *<br>client
     */
    public
        String receiveMessage(String xmlMessage) {
        // The parser is shared and keeps the state of the last parse, so two messages handled at
        // once can read each other's result.
        RequestXmlParser rxp = getRequestXmlParser();
        String result = "";
        rxp.parse(xmlMessage);
        
        if (rxp.isInError()) {
            // Parse errors return at once; every other branch falls through to the single return
            // below.
            return getResponder().errorToXml(FAILED + rxp.getError(), 1);
        } 
        else if (rxp.isEnumerateInstanceNames()) {
            result = enumerateInstanceNames(rxp.getArgument());
        } 
        else if (rxp.isEnumerateInstances()) {
            result = enumerateInstances(rxp.getArgument());
        } 
        else if (rxp.isGetInstance()) {
            result = getInstance(rxp.getArgument());
        } 
        else {
            result = getResponder().errorToXml(NOT_SUPPORTED, 1);
        }
            
        return result;
    }
    
    /**
     * Filters the request for the EnumerateInstanceNames method.
     * @param instanceName the type of devices to enumerate. If its 
     *        UPOS_LogicalDevice all devices will be returned.
     */
    protected
        String enumerateInstanceNames(String instanceName) {
        
        UPOSManagementService[] devices = null;
        
        if (!isValidClass(instanceName)) {
            return getResponder().errorToXml(INVALID_CLASS, 1);        
        }

        // UPOS_LogicalDevice acts as a wildcard for all registered services instead of a category
        // filter.
        if (instanceName.equals(UPOSLOGICAL_DEVICE)) {
            devices = getRegistrar().toArray();
        } else {
            devices = getRegistrar().toArray(instanceName);
        }
        
        return getResponder().UPOSManagementServiceToXML(devices);
    }

    /**
     * Filters the request for the EnumerateInstances method.
     * @param className the type of devices to enumerate. If its 
     *        UPOS_LogicalDevice all devices will be returned.
     */
    protected      
        String enumerateInstances(String className) {

        if (!isValidClass(className)) {
            return getResponder().errorToXml(INVALID_CLASS, 1);
        } 
        
        UPOSManagementService[] devices = null;
        if (className.equals(UPOSLOGICAL_DEVICE))
        {
            devices = getRegistrar().toArray();
        } 
        else
        {
            devices = getRegistrar().toArray(className);
        }
        
        // A device whose visit throws leaves a null slot in the array, so the generator receives
        // the full length with gaps rather than a shorter array.
        CIMDevice[] cimDevices = new CIMDevice[devices.length];
        for(int i=0; i<cimDevices.length; i++) {
            
            try {
                // accept() and getCIMDevice() must run back to back on the same visitor; the
                // second reads what the first left behind.
                getUPOSDeviceAdapterVisitor().resetCIMDevice();
                devices[i].accept(getUPOSDeviceAdapterVisitor());
                cimDevices[i] = getUPOSDeviceAdapterVisitor().getCIMDevice();
            } catch (Exception e) {
                 
                if (getTracer().isOn()) {
                    getTracer().println("Error when getting instance, ignoring device.");
                    getTracer().print(e);
                }
            }
        }
        
        return getResponder().CIMDeviceToXml(cimDevices);    
    }

    /**
     * Filters the request for the GetInstance method.
     * @param instanceID the id of the device which data is to be retrieved.
     */
    protected
        String getInstance(String instanceID) {
        
        // The argument is not checked against SUPPORTED_CLASSES; it is looked up directly as an
        // instance ID.
        UPOSManagementService service = getRegistrar().get(instanceID);
                
        if (service == null) {
            return getResponder().errorToXml(NOT_FOUND, 1);                  
        }
        
        try {
            getUPOSDeviceAdapterVisitor().resetCIMDevice();
            service.accept(getUPOSDeviceAdapterVisitor());
        } catch (Exception e) {
            if (getTracer().isOn()) {
                getTracer().println("Fatal error when getting instance.");
                getTracer().print(e);
            }
            // e.getMessage() may be null, which string concatenation renders as "null" after the
            // FAILED prefix.
            return getResponder().errorToXml(FAILED + e.getMessage(), 1);                  
        } 
        
        CIMDevice cimDevice = getUPOSDeviceAdapterVisitor().getCIMDevice();
        return getResponder().CIMDeviceToXml(cimDevice);
    }
    
    /**
     * Executes a trivial validation of the class of the instances requested
     * @param className the class to validate.
     */
    protected
        boolean isValidClass(String className) {
        boolean result = false;
        
        // The loop does not stop at the first match; the result is the same either way. A null
        // className always yields false.
        for(int i=0; i<SUPPORTED_CLASSES.length; i++) {
            if (SUPPORTED_CLASSES[i].equals(className)) {
                result = true;
            }
        }
            
        return result;
    }

    /**
     * Subclasses of this adapter can override this method in order to
     * provide a new response xml generator.
     */
    protected 
        ResponseXmlGenerator getResponder() {
        
        if (responseXmlGen == null) {
            responseXmlGen = UPOSXmlFactory.createResponseXmlGenerator();
        }
        
        return responseXmlGen;
    }
    
    /**
     * Subclasses of this adapter can override this method in order to
     * provide a new request xml parser.
     */
    protected RequestXmlParser getRequestXmlParser() {
        
        if (requestXmlParser == null) {
            requestXmlParser = UPOSXmlFactory.createRequestXmlParser();
        }
        
        return requestXmlParser;
    }

    /**
     * Subclasses of this adapter can override this method in order to
     * provide a new visitor that will know how to to extract the device
     * information from each kind of device that is of interest of the
     * JPOS model.
     */    
    protected 
        UPOSDeviceAdapterVisitor getUPOSDeviceAdapterVisitor() {
    
        if (deviceAdapterVisitor == null) {
            deviceAdapterVisitor = new UPOSDeviceAdapterVisitor();
        }
        
        return deviceAdapterVisitor;
    }
    
    /**
     * Returns the registrar of UPOS management services, the collection of 
     * UPOS registered services that are active for the JPOS instance.
     */
    protected
        UPOSManagementServicesRegistrar getRegistrar() {
        return UPOSManagementServicesRegistrar.getInstance();
    }
    
    /** 
     * Returns a tracer that will generate tracing, debugging and logging info
     * for this UPOS agent.
     */
    protected 
        Tracer getTracer() {
        
        if (tracer == null) {
            String className = getClass().getName();
            // For "jpos.sysmgmt.Foo" this gives "Foo"; with no dot, lastIndexOf returns -1 and the
            // whole name is kept.
            String simpleName = className.substring(className.lastIndexOf('.')+1);
            
            tracer = TracerFactory.getInstance().createTracer("SystemMgmt", simpleName);
        }
        
        return tracer;
    }
    
    /**
     * Simple utility method for displaying in a debugging-friendly way.
     */
    protected static
        String convertTo(int[] integers) {

        StringBuffer buffer = new StringBuffer();
        
        // For {4, 7} this builds "int[2] { {4}, {7}, }", keeping the trailing comma and space.
        buffer.append("int["+integers.length+"] { ");
        
        for (int i=0; i<integers.length; i++) {
            buffer.append("{"+integers[i]+"}, ");
        }
        
        buffer.append("}");
        
        return buffer.toString();
    }
}
