package jpos.sysmgmt;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jpos.BaseControl;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.services.BaseService;

/**
 * Groups every UPOSManagementService sharing one device ID; one of them is the active instance
 * that receives the status listener and is reported to the protocol adapter.
 */
public class UPOSManagementServicesDevice {
	private String deviceId = null;
	private String devInfoStat = "<Empty/>";
	private UPOSManagementService activeInstance = null;
	private StatusUpdateListener suListener = new SUListener();
	/**
	 * Set membership follows the service's equals/hashCode, so adding the same service twice
	 * leaves one entry and returns false from add.
	 */
	private Set servicesSet = Collections.synchronizedSet(new HashSet());

	private final Tracer tracer = TracerFactory.getInstance().createTracer("SystemMgmt", "UPOSManagementServicesDevice");

	/**
	 * Constructor.
	 * 
	 * @param service
	 */
	public UPOSManagementServicesDevice(UPOSManagementService service) {
		deviceId = service.getID();
		// Order matters: the service must be in the set and active before
		// initDeviceInformationStats, which reads the active instance.
		addInstance(service);
		setActiveInstance(service);
		initDeviceInformationStats();
	}
	
	/**
	 * Performs the type specific tasks associated with accepting the visitor.
	 * 
	 * @param visitor
	 */
	void accept(UPOSManagementServicesDeviceVisitor visitor) {
		getActiveInstance().accept(visitor);
	}

	/**
	 * add new instance
	 * 
	 * @param service
	 */
	public void addInstance(UPOSManagementService service) {
		// Duplicate adds are not an error; only the trace shows whether the set changed.
		if(this.tracer.isOn() == true) {
			this.tracer.println("->addInstance(" + service + ")");
		}
		boolean bAdded = this.servicesSet.add(service);
		if(this.tracer.isOn() == true) {
			this.tracer.println("<-addInstance() : service added = " + String.valueOf(bAdded));
		}
	}

	/**
	 * Checks whether this instance is already added. 
	 * 
	 * @param service
	 * @return Returns true if this instance is already added, else returns false.
	 */
	public boolean containsInstance(UPOSManagementService service) {
		return servicesSet.contains(service);
	}

	/**
	 * @return Returns the activeInstance.
	 */
	public UPOSManagementService getActiveInstance() {
		return activeInstance;
	}

	/**
	 * @return Returns the deviceId.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return Returns device information statistics.
	 */
	public String getDeviceInformationStat() {
		return this.devInfoStat;
	}

	/**
	 * remove instance
	 * 
	 * @param service
	 */
	public void removeInstance(UPOSManagementService service) {
		if(this.tracer.isOn() == true) {
			this.tracer.println("->removeInstance(" + service + ")");
		}
		// The listener is detached from the removed service even if another service stays active.
		servicesSet.remove(service);
		removeStatusUpdateListener(service);
		// The next active instance is whichever the HashSet iterator yields first, so the choice
		// is arbitrary; an empty set leaves the device with no active instance, which the
		// registrar uses to drop the device.
		if (!servicesSet.isEmpty()) {
			setActiveInstance(((UPOSManagementService) servicesSet.iterator().next()));
		} else {
			setActiveInstance(null);
		}
	}

	/**
	 * set device information statistics.
	 * 
	 * @param devInfoStat
	 */
	public void setDeviceInformationStat(String devInfoStat) {
		this.devInfoStat = devInfoStat;
	}
	
	/**
	 * Obtains CapStatisticsReporting property.
	 */
	protected boolean getCapStatisticsReporting() {
		Object ret;
		// Throws NullPointerException if there is no active instance; that exception is outside
		// the try and reaches the caller.
		BaseService sv = getActiveInstance().getService();
		try {
			// Looked up by reflection so a service class lacking the method yields false via the
			// catch instead of failing.
			ret = sv.getClass().getMethod("getCapStatisticsReporting",null).invoke(sv,null);
			// Any non-Boolean result counts as no capability.
			if(ret.getClass().equals(Boolean.class)) {
				return ((Boolean)ret).booleanValue();
			} else {
				return false;
			}
		} catch (Exception e) {
			if(this.tracer.isOn() == true) {
				this.tracer.println("Error at getCapStatisticsReporting() :" + sv);
				this.tracer.print(e);
			}
		}
		return false;
	}

	/**
	 * Checks whether claim  before calling setDeviceEnabled method is necessary or not.
	 */
	boolean isClaimBeforeEnabled() {
		String strJposCat = getActiveInstance().getDeviceCategory();
		// Only these two categories are enabled without a claim; every other category, including
		// an unknown one, is claimed first.
		if(strJposCat.equals("UPOS_Keylock") ||
			strJposCat.equals("UPOS_MotionSensor")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * - Call the <code>addStatusUpdateListener</code> method for the new active instance.
	 * - Overwrite the activeInstance with new active instance.
	 * 
	 * @param service
	 */
	protected void setActiveInstance(UPOSManagementService service) {
		if(this.tracer.isOn() == true) {
			this.tracer.println("->setActiveInstance(" + service + ") <-");
		}
		// The listener is attached before the field is overwritten; the previous active instance
		// keeps its listener unless removeInstance detached it.
		addStatusUpdateListener(service);
		activeInstance = service;
	}

	/**
	 * Obtains device information statistics.
	 */
	protected void initDeviceInformationStats() {
		// Without the capability devInfoStat keeps its current value, "<Empty/>" right after
		// construction.
		if(getCapStatisticsReporting() == false) {
			return;
		}
		BaseService sv = getActiveInstance().getService();
		try {
			//Claim if necessary
			if(isClaimBeforeEnabled()) {
				// Waits up to 1000 ms for the claim; a failed claim skips to the catch and resets
				// devInfoStat.
				sv.claim(1000);
			}
			//Enable the device (and don't worry about the event)
			sv.setDeviceEnabled(true);
			//Obtain the statistics
			String[] args = {""};
			// retrieveStatistics fills element 0 of the passed array, so a one-element array
			// carries the result back.
			sv.getClass().getMethod("retrieveStatistics",args.getClass()).invoke(sv, new Object[]{args});
			this.devInfoStat = args[0];
			if(this.tracer.isOn() == true) {
				this.tracer.println("initDeviceInformationStats() : devInfoStat=" + this.devInfoStat);
			}
		} catch (Exception e) {
			this.devInfoStat = "<Empty/>";
			if(this.tracer.isOn() == true) {
				this.tracer.println("initDeviceInformationStats() :Error when retrieving statistics : " +
					 e.toString());
				this.tracer.println("initDeviceInformationStats() : set to empty String.");
				this.tracer.print(e);			
			}	
		} finally {
			// Always disables and, for categories that were claimed, releases, even when retrieval
			// failed; errors here are only traced.
			try {
				// Disable the device
				sv.setDeviceEnabled(false);
				// Release if necessary.
				if(isClaimBeforeEnabled()) {
					sv.release();
				}
			} catch (Exception e) {
				if(this.tracer.isOn() == true) {
					this.tracer.println("initDeviceInformationStats() :Error when calling release : " +
						 e.toString());
					this.tracer.print(e);			
				}	
			}
		}
	}
	
	/**
	 * Adds the SUListener.
	 */
	protected void addStatusUpdateListener(UPOSManagementService service) {
		if(this.tracer.isOn() == true) {
			this.tracer.println("->addStatusUpdateListener(" + service + ") <-");
		}
		if(service == null) {
			return;
		}
		// if control is null, return
		if(service.getControl() == null) {
			return;
		}
		invokeStatusUpdateListenerMethod("addStatusUpdateListener", service);
	}

	/**
	 * Removes the SUListener.
	 */
	protected void removeStatusUpdateListener(UPOSManagementService service) {
		if(this.tracer.isOn() == true) {
			this.tracer.println("->removeStatusUpdateListener(" + service + ") <-");
		}
		if(service == null) {
			return;
		}
		invokeStatusUpdateListenerMethod("removeStatusUpdateListener", service);
	}
	
	/**
	 * Invokes "addStatusUpdateListener" or "removeStatusUpdateListener" method
	 * of the service's control via reflection.
	 * 
	 * @param methodName
	 */
	protected void invokeStatusUpdateListenerMethod(String methodName,
				UPOSManagementService service) {
		BaseControl control;
		if((control = service.getControl()) == null) {
			return;
		}
		Class clazz = null;
		try {
			clazz = control.getClass();
			Method method = clazz.getMethod(methodName,
				new Class[] {StatusUpdateListener.class});
			// The same SUListener instance is used for add and remove so removal finds the
			// registered listener.
			method.invoke(control, new Object[]{suListener});
		} catch(Exception e) {
			if(this.tracer.isOn() == true) {
				this.tracer.println("Error at " + methodName + " (" + service + ")" );
				this.tracer.print(e);
			}		
		}
	}
	
	/**
	 * Notifies status update at SM side.
	 * 
	 * @param event
	 */
	protected void notifyStatusUpdateEvent(StatusUpdateEvent event) {
		try {
			// Events are reported against the current active instance, which may differ from the
			// service that raised them.
			UPOSManagementServicesRegistrar.getInstance().
										getUposProtocolAdapter().
										setInstanceOccurred(getActiveInstance(), new int[]{event.getStatus()});
		} catch (Exception e) {
			if(this.tracer.isOn() == true) {
				this.tracer.println("Error Procesing event : " + (event) +  " at " + getDeviceId());
				if(event != null)
					this.tracer.println("StatusUpdateEvent.getStatus() = " + event.getStatus());
				this.tracer.print(e);
			}
		}
	}
	
	/**
	 * Forwards every status update from any attached control to the protocol adapter.
	 */
	private class SUListener implements StatusUpdateListener {
		public void statusUpdateOccurred(StatusUpdateEvent e) {
			notifyStatusUpdateEvent(e);
		}
	}
}
