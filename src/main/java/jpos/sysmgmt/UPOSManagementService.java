package jpos.sysmgmt;

import jpos.BaseControl;
import jpos.services.BaseService;

/**
 * An UPOS Management Service is a common interface implemented by
 * bean-like objects capable of representing a JPOS Service instance, its
 * control counterpart and a UPOSManagementServiceDevice.
 *
 * By allowing the programmer to set an object of type 
 * UPOSManagementServiceDevice to a service, it is able to represent
 * the service and its control together with the device data.
 * 
 */
public interface UPOSManagementService {
    
    /**
     * Implements a variant of the visitor pattern in order to provide
     * a way to instantiate device specific data that is accessible
     * by any kind of device service using this <tt>UPOSManagementService</tt>
     * type.
     * A normal implementation of this method will typically allow the visitor
     * to act on the particular method visit corresponding to the actual device
     * object being modified by the visitor.
     * The exact implementation of the visitor and what will it do with the
     * data in the <tt>UPOSManagementService</tt> instance will determine the
     * management system functionality.
     *
     * @param visitor an instance of the JPOS <tt>UPOSManagementServicesDeviceVisitor</tt>
     *  that will be accepting the <tt>UPOSManagementService</tt> that
     *	constitutes the system's management model.
     */
    void accept(UPOSManagementServicesDeviceVisitor visitor);
    
    /**
     * A unique Id for the <tt>UPOSManagementService</tt>
     * device.
     * This is generally the logical name used to initialize the service.
     * @return String representing the
     *  unique id of the <tt>UPOSManagementService</tt>.
     */
    public String getID();

    /**
     * A unique Id for the <tt>UPOSManagementService</tt>
     * device.
     * This is generally name of the class that implements the service.
     * @return String representing the
     *  unique id of the <tt>UPOSManagementService</tt>.
     */
    public String getDeviceName();

    /**
     * Representation of the category of the device, this is
     * a name that identifies the particular implementation
     * supported by the device	(i.e: Duplex printer).
     * <br>
     * @return the device category of the device (<i>UPOS_NETWORKED_POSPRINTER</i>,
     * <i>UPOS_NETWORKED_LINEDISPLAY</i>, <i>UPOS_NON_NETWORKED_SCANNER</i>, etc)
     */
    public String getDeviceCategory();
    
    /**
     * Provides access to the control instance which state may
	 * be represented by the <tt>UPOSManagementService</tt>.
     * @return BaseControl
	 *	 allowing access to the control side of the UPOS service.
     */
    BaseControl getControl();

    /**
     * Provides access to the service instance which state may
	 * be represented by the <tt>UPOSManagementService</tt>.
     * @return BaseService
	 *	 allowing access to the service side of the UPOS service.
     */
    BaseService getService();
    
    /**
     * Implements a collection of data about a UPOS device 
     * represented by this UPOS service.
     * @return UPOSManagementServicesDevice
     *	containing data describing the UPOS device connected to 
	 *	this UPOS service.
     */
    public UPOSManagementServicesDevice getUPOSManagementServicesDevice();
                
    /**
     * Sets a collection of data about a UPOS device 
     * represented by this UPOS service.
     * @param device containing data describing the UPOS device
	 *	connected to this UPOS service.
     */
    public void setUPOSManagementServicesDevice(UPOSManagementServicesDevice device);
}
