/*
 * Stand-in for a JavaPOS device service and its control, which would drive device
 * hardware; it is part of the example POS host, not of the library.
 */
package example;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jpos.BaseControl;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.services.BaseService;

/**
 * One device of a devices file: {ID}.category names its category, {ID}.{Property} a
 * property it reports, {ID}.statistics the path of its statistics document. The service
 * implements jpos.services.{Category}Service19 and the control jpos.{Category}Control19.
 */
public class StandInDevice implements InvocationHandler {
	private Properties devices = null;
	private String id = null;
	private String category = null;
	/** Properties set through claim, release and the setters. */
	private Map state = new HashMap();
	private List listeners = new ArrayList();
	private BaseService service = null;
	private BaseControl control = null;

	/**
	 * Creates the device of that ID in the devices file.
	 * 
	 * @param devices the devices file
	 * @param id the device's ID
	 * @throws ClassNotFoundException if the category has no Service19 or Control19 interface
	 */
	public StandInDevice(Properties devices, String id) throws ClassNotFoundException {
		this.devices = devices;
		this.id = id;
		this.category = devices.getProperty(id + ".category");
		String name = category.substring("UPOS_".length());
		ClassLoader loader = getClass().getClassLoader();
		service = (BaseService)Proxy.newProxyInstance(loader,
			new Class[] {Class.forName("jpos.services." + name + "Service19")}, this);
		control = (BaseControl)Proxy.newProxyInstance(loader,
			new Class[] {Class.forName("jpos." + name + "Control19")}, this);
	}

	public String getID() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public BaseService getService() {
		return service;
	}

	public BaseControl getControl() {
		return control;
	}

	/**
	 * Gives a StatusUpdateEvent with that status to the control's listeners.
	 * 
	 * @param status the status
	 */
	public void fireStatusUpdate(int status) {
		StatusUpdateEvent event = new StatusUpdateEvent(control, status);
		Object[] current;
		synchronized(listeners) {
			current = listeners.toArray();
		}
		for(int i = 0; i < current.length; i++) {
			((StatusUpdateListener)current[i]).statusUpdateOccurred(event);
		}
	}

	/**
	 * Answers the calls made on the service and the control.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if(name.equals("equals")) {
			return Boolean.valueOf(proxy == args[0]);
		} else if(name.equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(proxy));
		} else if(name.equals("toString")) {
			return id + " (" + category + ")";
		} else if(name.equals("claim") || name.equals("release")) {
			state.put("Claimed", Boolean.valueOf(name.equals("claim")));
		} else if(name.equals("addStatusUpdateListener") || name.equals("removeStatusUpdateListener")) {
			synchronized(listeners) {
				if(name.startsWith("add")) {
					listeners.add(args[0]);
				} else {
					listeners.remove(args[0]);
				}
			}
		} else if(name.equals("retrieveStatistics")) {
			String path = devices.getProperty(id + ".statistics");
			((String[])args[0])[0] = (path == null) ? "" :
				new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} else if(name.startsWith("set") && args != null && args.length == 1) {
			state.put(name.substring(3), args[0]);
		} else if(name.startsWith("get") && args == null) {
			return getProperty(name.substring(3), method.getReturnType());
		}
		return null;
	}

	/**
	 * The state's value, else the devices file's value converted to the type, else false,
	 * 0 or "".
	 */
	private Object getProperty(String property, Class type) {
		if(state.containsKey(property)) {
			return state.get(property);
		}
		String text = devices.getProperty(id + "." + property);
		if(type == boolean.class) {
			return Boolean.valueOf(text);
		} else if(type == int.class) {
			return Integer.decode(text == null ? "0" : text);
		} else if(type == long.class) {
			return Long.decode(text == null ? "0" : text);
		} else if(type == String.class) {
			return (text == null) ? "" : text;
		}
		return null;
	}
}
