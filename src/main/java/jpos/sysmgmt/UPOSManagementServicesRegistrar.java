package jpos.sysmgmt;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jpos.JposException;
import jpos.sysmgmt.socket.UPOSSocketAdapter;

/**
 * Singleton holding one UPOSManagementServicesDevice per device ID; the protocol adapter is
 * initialized on each register and cleaned up when the last device goes away.
 */
public class UPOSManagementServicesRegistrar {

	/** singleton instance */
	private static UPOSManagementServicesRegistrar instance = null;
	/** map of all UPOSManagementServicesDevice - key: device ID */
	protected Map servicesDeviceMap = 
		Collections.synchronizedMap(new HashMap());
	/** JavaPOS Management Protocol Adapter */   
	private UPOSProtocolAdapter protocolAdapter =null;
	private UPOSManagementServiceFactory factory = new UPOSManagementServiceFactory();

	private final Tracer tracer = TracerFactory.getInstance().createTracer("SystemMgmt", "UPOSManagementServicesRegistrar");

	public static final UPOSManagementService[] UPOSMGMTSERVICES_EMPTY_ARRAY = new UPOSManagementService[0];

	/**
	 * Constructor.
	 */
	protected UPOSManagementServicesRegistrar() {
	}

	/**
	 * Obtains a reference to the singleton instance.
	 * 
	 * @return singleton instance
	 */
	public synchronized static UPOSManagementServicesRegistrar getInstance() {
		if (instance == null) {
			instance = new UPOSManagementServicesRegistrar();
		}
		return instance;
	}

	/**
	 * Registers specified <code>UPOSManagementService</code> with SM. 
	 * 
	 * @param service Instance to register.
	 * 
	 * @exception JposException if error occurred.
	 */
	public synchronized void register(UPOSManagementService service) throws JposException {
		if(this.tracer.isOn() == true){
			this.tracer.println("register(" + service + ")");
		}

		// Runs on every registration, not only the first, so initialize must tolerate repeated
		// calls.
		getUposProtocolAdapter().initialize();
		// A second service with the same ID joins the existing device without a create
		// notification; only the first service for an ID is announced.
		if(servicesDeviceMap.containsKey(service.getID())){
			UPOSManagementServicesDevice s = getDevice(service.getID()) ;
			s.addInstance(service);
			service.setUPOSManagementServicesDevice(s);
		}else{
			UPOSManagementServicesDevice s = new UPOSManagementServicesDevice(service) ;
			synchronized(servicesDeviceMap) {
				servicesDeviceMap.put(s.getDeviceId(), s);
			}
			service.setUPOSManagementServicesDevice(s);
			// notify SM server:
			getUposProtocolAdapter().createInstanceOccurred(service);
		}
	}

	/**
	 * Unregisters specified <code>UPOSManagementService</code> service from SM.
	 * 
	 * @param service the instance to remove
	 * 
	 * @exception JposException if error occurred
	 */
	public synchronized void unregister(UPOSManagementService service) throws JposException{
		if(this.tracer.isOn() == true){
			this.tracer.println("unregister(" + service + ")");
		}
		if(isRegister(service) == false){
			return;
		}
		UPOSManagementServicesDevice s = getDevice(service.getID()) ;
		// Under the map's lock, so that get and toArray never meet the device without an active
		// instance between its last service's removal and the device's.
		synchronized(servicesDeviceMap) {
			s.removeInstance(service);

			// The device and its server entry survive while any service with this ID is still
			// registered.
			if(s.getActiveInstance() != null) return;

			servicesDeviceMap.remove(service.getID());
		}

		// notify SM server:
		getUposProtocolAdapter().deleteInstanceOccurred(service);

		// The adapter is cleaned up only when no device at all remains.
		if(servicesDeviceMap.isEmpty()){
			getUposProtocolAdapter().cleanup();  
		}
	}

	/**
	 * Returns whether a specified <code>UPOSManagementService</code> instance is registered.
	 * 
	 * @param service the instance to check
	 * 
	 * @return true if service is registered, false if not.
	 */
	public boolean isRegister(UPOSManagementService service){
		// True only for this exact service, not merely another one sharing its ID.
		if(servicesDeviceMap.containsKey(service.getID()) == false){
			return false;
		}
		UPOSManagementServicesDevice d = getDevice(service.getID()) ;
		return d.containsInstance(service);
	}

	/**
	 * Get the UPOSManagementService by the UPOS Device's logical ID.
	 * 
	 * @param logicalID the logical ID of the instance to return
	 * 
	 * @return the corresponding active instance; null if not registered
	 */
	public UPOSManagementService get(String logicalID) {
		UPOSManagementService s = null;
		synchronized(servicesDeviceMap) {
			if (servicesDeviceMap.containsKey(logicalID)) {
				UPOSManagementServicesDevice d = getDevice(logicalID);
				s = d.getActiveInstance();
			}
		}
		if(this.tracer.isOn() == true){
			this.tracer.println("get(" + logicalID + "):" + s);
		}
		return s;
	}

	/**
	 * Returns the UPOSManagementServiceFactory used to generate
	 * UPOSManagementService instances.
	 * 
	 * @return the current UPOSManagementServiceFactory instance
	 *
	 */
	public UPOSManagementServiceFactory getFactory(){
		return factory;
	}	
 
	/**
	 * Returns the UPOSProtocolAdapter used to interface with the
	 * System Management server.
	 * 
	 * @return the current UPOSProtocolAdapter instance
	 *
	 */
	public  UPOSProtocolAdapter getUposProtocolAdapter(){
		// Created lazily without locking; it is usually reached from synchronized register or
		// unregister.
		if(protocolAdapter ==null){
			protocolAdapter = new UPOSSocketAdapter();
		}
		return protocolAdapter;
	}

	/**
	 * Returns the number of UPOSManagementService instances registered.
	 * 
	 * @return number of UPOSManagementService instances registered
	 */
	public int size() {
		// Counts devices, that is distinct IDs, not every registered service.
		return servicesDeviceMap.size();
	}

	/**
	 * Returns an array of all the UPOSManagementService instances currently registered.
	 * Order is arbitrary.
	 *
	 * @return an Array of UPOSManagementServices
	 */
	public UPOSManagementService[] toArray(){
		UPOSManagementService services[] = UPOSMGMTSERVICES_EMPTY_ARRAY;
		synchronized(servicesDeviceMap) {
			if(!servicesDeviceMap.isEmpty()) {
				services = new UPOSManagementService[servicesDeviceMap.size()] ;
				int i =0;
				for(Iterator it = servicesDeviceMap.values().iterator(); it.hasNext(); i++) {
					UPOSManagementServicesDevice dev = (UPOSManagementServicesDevice)it.next() ; 
					// One entry per device: only its active instance appears, other services with
					// the same ID are left out.
					services[i] = dev.getActiveInstance();
				}
			}
		}
		if(this.tracer.isOn() == true){
			this.tracer.println("toArray():" + convertTo(services));
		}
		return services;
	}

	/**
	 * Returns an array of all the UPOSManagementService instances currently registered
	 * that are of the specified UPOS category class.
	 * Order is arbitrary.
	 *
	 * @param category the UPOS category class from with to filter the results
	 *
	 * @return an Array of UPOSManagementServices
	 */
	public UPOSManagementService[] toArray(String category){
		UPOSManagementService s[] = UPOSMGMTSERVICES_EMPTY_ARRAY;
		synchronized(servicesDeviceMap) {
			if(!servicesDeviceMap.isEmpty()) {
				ArrayList list = new ArrayList() ;
				for(Iterator it = servicesDeviceMap.values().iterator(); it.hasNext(); ) {
					UPOSManagementServicesDevice dev = (UPOSManagementServicesDevice)it.next() ; 		
					String dc = dev.getActiveInstance().getDeviceCategory();
					// Category matching ignores case.
					if(dc.equalsIgnoreCase(category)){
						list.add(dev.getActiveInstance()) ;
					}
				}
				s = new UPOSManagementService[list.size()] ;
				list.toArray(s) ;		
			}
		}
		if(this.tracer.isOn() == true){
			this.tracer.println("toArray(" + category + "):" + convertTo(s));
		}
		return s;
	}

	/**
	 * Not synchronized on the registrar: the map is synchronized itself, and get() calls this
	 * while holding the map's lock, which register and unregister take under the registrar's.
	 */
	protected UPOSManagementServicesDevice getDevice(String logicalID) {
		return (UPOSManagementServicesDevice)servicesDeviceMap.get(logicalID);
	}

	protected static String convertTo(UPOSManagementService[] services) {
		StringBuffer sb = new StringBuffer();
		sb.append("<UPOSManagementService[" + services.length + "]>");
		for(int i = 0; i < services.length; i++){
			sb.append("\n{ " + services[i].getID());
			sb.append(", " + services[i] + "}");
		}
		sb.append("</UPOSManagementService>");

		return sb.toString();
	}
}
