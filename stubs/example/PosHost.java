/*
 * Stand-in for a POS application: it registers stand-in devices with the system
 * management services and keeps them there for a management server to query.
 */
package example;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import jpos.sysmgmt.UPOSManagementService;
import jpos.sysmgmt.UPOSManagementServicesRegistrar;

/**
 * Registers, claims and enables each device of a devices file. Each line "{ID} {status}"
 * read from standard input fires a StatusUpdateEvent at that device's control; at the end
 * of input every device is disabled, released and unregistered.
 */
public class PosHost {

	/**
	 * @param args the path of the devices file
	 */
	public static void main(String[] args) throws Exception {
		Properties devices = new Properties();
		InputStream in = new FileInputStream(args[0]);
		try {
			devices.load(in);
		} finally {
			in.close();
		}
		UPOSManagementServicesRegistrar registrar = UPOSManagementServicesRegistrar.getInstance();
		Map hosted = new LinkedHashMap();
		for(Iterator it = new TreeSet(devices.keySet()).iterator(); it.hasNext(); ) {
			String key = (String)it.next();
			if(!key.endsWith(".category")) {
				continue;
			}
			StandInDevice device = new StandInDevice(devices, key.substring(0, key.length() - ".category".length()));
			UPOSManagementService service = registrar.getFactory().createUPOSManagementService(
				device.getID(), device.getCategory(), device.getControl(), device.getService());
			registrar.register(service);
			device.getControl().claim(1000);
			device.getControl().setDeviceEnabled(true);
			hosted.put(device, service);
			System.out.println("registered " + device.getID() + " (" + device.getCategory() + ")");
		}

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for(String line = input.readLine(); line != null; line = input.readLine()) {
			String[] words = line.trim().split("\\s+");
			if(words.length != 2) {
				continue;
			}
			for(Iterator it = hosted.keySet().iterator(); it.hasNext(); ) {
				StandInDevice device = (StandInDevice)it.next();
				if(device.getID().equals(words[0])) {
					device.fireStatusUpdate(Integer.parseInt(words[1]));
				}
			}
		}

		for(Iterator it = hosted.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			StandInDevice device = (StandInDevice)entry.getKey();
			device.getControl().setDeviceEnabled(false);
			device.getControl().release();
			registrar.unregister((UPOSManagementService)entry.getValue());
			System.out.println("unregistered " + device.getID());
		}
	}
}
