/*
 * Drives the registrar the way a device service does, against a ServerSocket the test itself runs
 * on the loopback address, and checks each line the socket adapter writes to it. startServer
 * points the adapter at that server through System properties before each test. The first
 * successful register() makes the adapter connect, and the test reads and writes that one accepted
 * connection from then on. Notifications and answers share one line stream, so tests read away
 * pending INDICATION lines before they send a request.
 */
package jpos.sysmgmt.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import jpos.JposException;
import jpos.services.BaseService;
import jpos.sysmgmt.UPOSManagementService;
import jpos.sysmgmt.UPOSManagementServicesRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.StandInDevice;

/**
 * The library's jobs, through the registrar as a device service uses it, with a
 * management server of the test's own and the example's stand-in devices.
 */
public class UPOSSocketAdapterTest {

	/**
	 * The registrar is a shared singleton, so any service a test leaves registered would carry
	 * into later tests.
	 */
	private UPOSManagementServicesRegistrar registrar = UPOSManagementServicesRegistrar.getInstance();
	private Properties devices = new Properties();
	/**
	 * Services still registered, in order of registration; unregister() removes a service here
	 * first, so stopServer never unregisters it a second time.
	 */
	private List registered = new ArrayList();
	private ServerSocket server = null;
	private Socket connection = null;
	private BufferedReader in = null;
	private Writer out = null;

	@Before
	public void startServer() throws Exception {
		FileInputStream file = new FileInputStream("stubs/example/devices.properties");
		devices.load(file);
		file.close();
		// Port 0 takes a free port, and a backlog of 1 is enough for the adapter's single
		// connection; the 5 s timeout makes accept fail instead of hanging when no connection
		// comes.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		// A System property overrides sysmgmt.properties, so these two steer the adapter to this
		// server.
		System.setProperty(UPOSSocketAdapter.HOST_PROPERTY, "localhost");
		System.setProperty(UPOSSocketAdapter.PORT_PROPERTY, String.valueOf(server.getLocalPort()));
	}

	@After
	public void stopServer() throws Exception {
		// Unregisters newest first, the reverse of the order of registration.
		for(int i = registered.size() - 1; i >= 0; i--) {
			registrar.unregister((UPOSManagementService)registered.get(i));
		}
		if(connection != null) {
			connection.close();
		}
		server.close();
		System.clearProperty(UPOSSocketAdapter.PORT_PROPERTY);
	}

	private UPOSManagementService register(StandInDevice device) throws Exception {
		UPOSManagementService service = registrar.getFactory().createUPOSManagementService(
			device.getID(), device.getCategory(), device.getControl(), device.getService());
		registrar.register(service);
		registered.add(service);
		// The adapter connects during the first registration, so the server can accept only after
		// register(); later registrations reuse the same connection.
		if(connection == null) {
			connection = server.accept();
			// A read timeout turns a line that never comes into a failed test instead of a hang.
			connection.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
		}
		return service;
	}

	private void unregister(UPOSManagementService service) throws Exception {
		registered.remove(service);
		registrar.unregister(service);
	}

	/**
	 * Mirrors the INSTANCENAME that ResponseXmlGenerator writes for a service, for example
	 * category UPOS_Scanner with DeviceID Scanner1.
	 */
	private static String instanceName(String category, String id) {
		return "<INSTANCENAME CLASSNAME=\"" + category + "\"><KEYBINDING NAME=\"DeviceID\"><KEYVALUE>"
			+ id + "</KEYVALUE></KEYBINDING></INSTANCENAME>";
	}

	/**
	 * Writes one request line without flushing, so that several requests can go out in one batch.
	 */
	private void send(String method, String parameter, String value) throws Exception {
		out.write("<IMETHODCALL NAME=\"" + method + "\"><IPARAMVALUE NAME=\"" + parameter + "\"><VALUE>"
			+ value + "</VALUE></IPARAMVALUE></IMETHODCALL>\n");
	}

	/**
	 * Returns the next line, which is the answer only when no INDICATION is pending ahead of it.
	 */
	private String request(String method, String parameter, String value) throws Exception {
		send(method, parameter, value);
		out.flush();
		return in.readLine();
	}

	@Test
	public void registerAnnouncesEachDeviceOnceAndUnregisterDeletesItWithTheLastService() throws Exception {
		StandInDevice drawer = new StandInDevice(devices, "Drawer1");
		UPOSManagementService first = register(drawer);
		assertEquals("<INDICATION TYPE=\"InstCreation\">" + instanceName("UPOS_CashDrawer", "Drawer1")
			+ "</INDICATION>", in.readLine());

		// Registering the same device again writes no second InstCreation, and unregistering the
		// first service keeps the device registered through the second.
		UPOSManagementService second = register(drawer);
		unregister(first);
		assertTrue(registrar.isRegister(second));
		unregister(second);
		// Only removing the last service of the device writes InstDeletion.
		assertEquals("<INDICATION TYPE=\"InstDeletion\">" + instanceName("UPOS_CashDrawer", "Drawer1")
			+ "</INDICATION>", in.readLine());
		// readLine returns null at end of stream, so the adapter must have closed the connection
		// once no service was left.
		assertNull(in.readLine());
	}

	@Test
	public void serverRequestsAreAnswered() throws Exception {
		// Gives Pad1 a category the visitor has no method for.
		devices.setProperty("Pad1.category", "UPOS_PINPad");
		register(new StandInDevice(devices, "Drawer1"));
		register(new StandInDevice(devices, "Scanner1"));
		register(new StandInDevice(devices, "Pad1"));
		// Reads away the three InstCreation lines so that the next lines read are answers.
		for(int i = 0; i < 3; i++) {
			assertTrue(in.readLine().startsWith("<INDICATION TYPE=\"InstCreation\">"));
		}

		// UPOS_LogicalDevice covers every registered device; since their order is not asserted,
		// contains is used.
		String all = request("EnumerateInstanceNames", "ClassName", "UPOS_LogicalDevice");
		assertTrue(all, all.contains(instanceName("UPOS_CashDrawer", "Drawer1"))
			&& all.contains(instanceName("UPOS_Scanner", "Scanner1"))
			&& all.contains(instanceName("UPOS_PINPad", "Pad1")));
		assertEquals("<IRETURNVALUE>" + instanceName("UPOS_Scanner", "Scanner1") + "</IRETURNVALUE>",
			request("EnumerateInstanceNames", "ClassName", "UPOS_Scanner"));

		String scanners = request("EnumerateInstances", "ClassName", "UPOS_Scanner");
		assertTrue(scanners, scanners.startsWith("<IRETURNVALUE><INSTANCE CLASSNAME=\"UPOS_Scanner\">")
			&& scanners.contains("<PROPERTY NAME=\"PhysicalDeviceName\" TYPE=\"string\"><VALUE>Acme SC-2</VALUE></PROPERTY>")
			&& !scanners.contains("Drawer1"));

		String drawer = request("GetInstance", "InstanceName", "Drawer1");
		assertTrue(drawer, drawer.contains("<PROPERTY NAME=\"DeviceID\" TYPE=\"string\"><VALUE>Drawer1</VALUE></PROPERTY>")
			&& drawer.contains("<PROPERTY NAME=\"CapStatus\" TYPE=\"boolean\"><VALUE>true</VALUE></PROPERTY>")
			&& drawer.contains("<PROPERTY NAME=\"HoursPoweredCount\" TYPE=\"uint64\"><VALUE>42</VALUE></PROPERTY>")
			&& drawer.contains("<PROPERTY NAME=\"DrawerGoodOpenCount\" TYPE=\"uint64\"><VALUE>17</VALUE></PROPERTY>")
			&& drawer.contains("<PROPERTY NAME=\"Bus\" TYPE=\"string\"><VALUE>USB</VALUE></PROPERTY>")
			&& drawer.contains("<PROPERTY NAME=\"SerialNumber\" TYPE=\"string\"><VALUE>SN-0042</VALUE></PROPERTY>"));
		// the visitor has no method for a PINPad: its answer holds no instance, not the last one visited
		assertEquals("<IRETURNVALUE></IRETURNVALUE>", request("GetInstance", "InstanceName", "Pad1"));

		// Unlike GetInstance above, EnumerateInstances for the PINPad's class answers an error
		// instead of an empty IRETURNVALUE.
		assertEquals("<ERROR CODE=\"1\" DESCRIPTION=\"invalid class\"/>",
			request("EnumerateInstances", "ClassName", "UPOS_PINPad"));
		assertEquals("<ERROR CODE=\"1\" DESCRIPTION=\"instance does not exist\"/>",
			request("GetInstance", "InstanceName", "Drawer9"));
	}

	@Test
	public void statusUpdateReachesTheServer() throws Exception {
		StandInDevice drawer = new StandInDevice(devices, "Drawer1");
		register(drawer);
		in.readLine();
		// Status 12 reaches the server as the uint32 Index of an InstModification.
		drawer.fireStatusUpdate(12);
		assertEquals("<INDICATION TYPE=\"InstModification\">" + instanceName("UPOS_CashDrawer", "Drawer1")
			+ "<PROPERTY NAME=\"Index\" TYPE=\"uint32\"><VALUE>12</VALUE></PROPERTY></INDICATION>", in.readLine());
	}

	@Test
	public void requestIsAnsweredWhileAnotherDeviceRegisters() throws Exception {
		register(new StandInDevice(devices, "Drawer1"));
		in.readLine();
		devices.setProperty("Scanner1.CapStatisticsReporting", "true");
		final StandInDevice scanner = new StandInDevice(devices, "Scanner1");
		final CountDownLatch retrieving = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// the scanner's statistics retrieval is held, and with it the scanner's register()
		BaseService held = (BaseService)Proxy.newProxyInstance(getClass().getClassLoader(),
			scanner.getService().getClass().getInterfaces(), new InvocationHandler() {
				// Blocks retrieveStatistics until release is counted down, then passes every call
				// on to the real service.
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					if(method.getName().equals("retrieveStatistics")) {
						retrieving.countDown();
						release.await();
					}
					return method.invoke(scanner.getService(), args);
				}
			});
		final UPOSManagementService service = registrar.getFactory().createUPOSManagementService(
			"Scanner1", "UPOS_Scanner", scanner.getControl(), held);
		// Recorded before registering, so stopServer unregisters it although the test never waits
		// for register() to return.
		registered.add(service);
		// register() blocks inside retrieveStatistics, so it runs on its own thread; a
		// JposException is dropped here and would show up as a missing InstCreation.
		new Thread() {
			public void run() {
				try {
					registrar.register(service);
				} catch(JposException e) {
				}
			}
		}.start();
		retrieving.await();

		// This answer must arrive within the 5 s read timeout while the scanner's registration is
		// still held.
		String drawer = request("GetInstance", "InstanceName", "Drawer1");
		assertTrue(drawer, drawer.startsWith("<IRETURNVALUE><INSTANCE CLASSNAME=\"UPOS_CashDrawer\">"));
		release.countDown();
		assertEquals("<INDICATION TYPE=\"InstCreation\">" + instanceName("UPOS_Scanner", "Scanner1")
			+ "</INDICATION>", in.readLine());
	}

	@Test
	public void requestsAreAnsweredWhileADeviceComesAndGoes() throws Exception {
		register(new StandInDevice(devices, "Drawer1"));
		in.readLine();
		final StandInDevice scanner = new StandInDevice(devices, "Scanner1");
		// Each cycle yields one InstCreation and one InstDeletion, so 20000 cycles give 40000
		// indications.
		final int cycles = 20000;
		Thread host = new Thread() {
			public void run() {
				try {
					for(int i = 0; i < cycles; i++) {
						UPOSManagementService service = registrar.getFactory().createUPOSManagementService(
							"Scanner1", "UPOS_Scanner", scanner.getControl(), scanner.getService());
						registrar.register(service);
						registrar.unregister(service);
					}
				} catch(JposException e) {
				}
			}
		};
		host.start();
		String none = "<IRETURNVALUE></IRETURNVALUE>";
		String one = "<IRETURNVALUE>" + instanceName("UPOS_Scanner", "Scanner1") + "</IRETURNVALUE>";
		int indications = 0;
		// requests go fifty at a time while the scanner comes and goes; each is answered, the
		// connection stays, and no InstCreation or InstDeletion is lost
		while(host.isAlive()) {
			// Fifty requests go out in one flush so that they overlap registrations on the other
			// thread.
			for(int i = 0; i < 50; i++) {
				send("EnumerateInstanceNames", "ClassName", "UPOS_Scanner");
			}
			out.flush();
			// Indications arrive between answers and are counted apart, so each batch waits for
			// exactly 50 answers.
			for(int answers = 0; answers < 50; ) {
				String line = in.readLine();
				if(line != null && line.startsWith("<INDICATION")) {
					indications++;
				} else {
					// At the moment of each answer the scanner is either registered or not; a null
					// line fails here as well.
					assertTrue(line, none.equals(line) || one.equals(line));
					answers++;
				}
			}
		}
		// After the host thread ends, the remaining indications are read until all 2 * cycles have
		// arrived; a lost one makes readLine time out.
		for(; indications < 2 * cycles; indications++) {
			assertTrue(in.readLine().startsWith("<INDICATION"));
		}
	}

	@Test
	public void registerFailsWithNoServerListening() throws Exception {
		server.close();
		try {
			register(new StandInDevice(devices, "Drawer1"));
			fail("registered with no server listening");
		} catch(JposException e) {
			// The failed registration leaves no service in the registrar, and the test's
			// register() recorded nothing for stopServer.
			assertEquals(0, registrar.size());
		}
	}
}
