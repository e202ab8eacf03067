/*
 * Exercises the system management XML layer through three tests. The socket adapter must turn bad
 * or unsupported requests into ERROR replies. The response generator must escape text and skip
 * null devices. The statistics parser must look up event, manufacturer-specific and equipment
 * values, and keep none of them after a failed parse.
 */
package jpos.sysmgmt.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jpos.sysmgmt.CIMDevice;
import jpos.sysmgmt.socket.UPOSSocketAdapter;

import org.junit.Test;

public class XmlTest {

	@Test
	public void malformedRequestsAndUnknownMethodsAreErrors() {
		UPOSSocketAdapter adapter = new UPOSSocketAdapter();
		// Only this prefix is checked, so any text after the colon may vary.
		String failed = "<ERROR CODE=\"1\" DESCRIPTION=\"some unspecified error occurred : ";
		// Neither the unclosed element here nor the unexpected root below gets the
		// method-not-supported reply; both get the generic error.
		assertTrue(adapter.receiveMessage("<IMETHODCALL NAME=\"GetInstance\">").startsWith(failed));
		assertTrue(adapter.receiveMessage("<GETINSTANCE/>").startsWith(failed));
		assertEquals("<ERROR CODE=\"1\" DESCRIPTION=\"method not supported\"/>",
			adapter.receiveMessage("<IMETHODCALL NAME=\"DeleteInstance\"><IPARAMVALUE NAME=\"InstanceName\"><VALUE>Drawer1</VALUE></IPARAMVALUE></IMETHODCALL>"));
	}

	@Test
	public void responsesAreEscapedOneLineAndSkipNullSlotsAndValues() {
		ResponseXmlGenerator generator = UPOSXmlFactory.createResponseXmlGenerator();
		// Worked case: '<' becomes &lt;, '&' becomes &amp;, each quote becomes &quot; and the
		// newline becomes &#10;, which keeps the reply on one line.
		assertEquals("<ERROR CODE=\"2\" DESCRIPTION=\"a&lt;b &amp; &quot;c&quot;&#10;d\"/>",
			generator.errorToXml("a<b & \"c\"\nd", 2));

		CIMDevice device = new CIMDevice("UPOS_Scanner", "Scanner1");
		device.add("ModelName", (String)null);
		// The null array slot produces no INSTANCE, and the null property value leaves an empty
		// PROPERTY element with no VALUE inside.
		assertEquals("<IRETURNVALUE><INSTANCE CLASSNAME=\"UPOS_Scanner\"><PROPERTY NAME=\"ModelName\" TYPE=\"string\"></PROPERTY></INSTANCE></IRETURNVALUE>",
			generator.CIMDeviceToXml(new CIMDevice[] {null, device}));
	}

	@Test
	public void statisticsLookupsAndErrors() {
		UPOSStatisticsParser parser = new UPOSStatisticsParser();
		parser.parse("<UPOSStat version=\"1.14.0\"><Event>"
			+ "<Parameter><Name>HoursPoweredCount</Name><Value>42</Value></Parameter>"
			+ "<ManufacturerSpecific><Name>VendorJamCount</Name><Value>3</Value></ManufacturerSpecific>"
			+ "</Event><Equipment><DeviceCategory UPOS=\"CashDrawer\"/><SerialNumber>SN-0042</SerialNumber>"
			+ "</Equipment></UPOSStat>");
		assertEquals(null, parser.getError());
		assertEquals("42", parser.getEventParamValue("HoursPoweredCount"));
		// A ManufacturerSpecific entry is reachable only through its own lookup, not as an event
		// parameter.
		assertNull(parser.getEventParamValue("VendorJamCount"));
		assertEquals("3", parser.getEventManufacturerSpecificValue("VendorJamCount"));
		assertEquals("SN-0042", parser.getEquipmentElemValue("SerialNumber"));
		assertNull(parser.getEquipmentElemValue("ModelName"));
		assertEquals("CashDrawer", parser.getEquipmentElemAttribute("DeviceCategory", "UPOS"));
		assertNull(parser.getEquipmentElemAttribute("DeviceCategory", "Version"));

		// Empty text, an unclosed root and a wrong root element must each put the parser in error.
		String[] errors = {"", "<UPOSStat>", "<Empty/>"};
		for(int i = 0; i < errors.length; i++) {
			parser.parse(errors[i]);
			assertTrue(errors[i], parser.isInError() && parser.getError() != null);
			// A failed parse must drop the values kept from the earlier successful document.
			assertNull(parser.getEventParamValue("HoursPoweredCount"));
		}
	}
}
