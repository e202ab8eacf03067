package jpos.sysmgmt.xml;

import java.util.Iterator;
import java.util.Map;

import jpos.sysmgmt.CIMDevice;
import jpos.sysmgmt.UPOSManagementService;

/**
 * Writes the answers to management requests and the notifications sent to the
 * management server. Every result is one line, with text and attribute values escaped.
 */
public
    class ResponseXmlGenerator
{
    /** Notification types, by the kind given to UPOSManagementServiceToXml: 1, 2 and 3. */
    public static final String[] INDICATION_TYPES = {
        "InstCreation", "InstDeletion", "InstModification"
    };

    /**
     * @param description what went wrong
     * @param code the error code
     * @return &lt;ERROR CODE="{code}" DESCRIPTION="{description}"/&gt;
     */
    public
        String errorToXml(String description, int code)
    {
        // errorToXml("invalid class", 1) gives <ERROR CODE="1" DESCRIPTION="invalid class"/>.
        return "<ERROR CODE=\"" + code + "\" DESCRIPTION=\"" + escape(description) + "\"/>";
    }

    /**
     * @param services the services to name
     * @return an IRETURNVALUE holding the INSTANCENAME of each service
     */
    public
        String UPOSManagementServiceToXML(UPOSManagementService[] services)
    {
        StringBuffer buffer = new StringBuffer("<IRETURNVALUE>");
        // An empty array gives <IRETURNVALUE></IRETURNVALUE>. A null element throws
        // NullPointerException in appendInstanceName.
        for (int i=0; i<services.length; i++) {
            appendInstanceName(buffer, services[i]);
        }
        return buffer.append("</IRETURNVALUE>").toString();
    }

    /**
     * @param device the device to write, or null
     * @return an IRETURNVALUE holding the INSTANCE of the device
     */
    public
        String CIMDeviceToXml(CIMDevice device)
    {
        // A null device gives <IRETURNVALUE></IRETURNVALUE>, since null slots are skipped.
        return CIMDeviceToXml(new CIMDevice[] {device});
    }

    /**
     * @param devices the devices to write; null slots are skipped
     * @return an IRETURNVALUE holding the INSTANCE of each device
     */
    public
        String CIMDeviceToXml(CIMDevice[] devices)
    {
        StringBuffer buffer = new StringBuffer("<IRETURNVALUE>");
        for (int i=0; i<devices.length; i++) {
            if (devices[i] == null) {
                continue;
            }
            buffer.append("<INSTANCE CLASSNAME=\"" + escape(devices[i].getDeviceCategory()) + "\">");
            // Properties are written in the order the device's iterator yields them; each entry
            // maps a property name to a CIMDevice.Property.
            for (Iterator it = devices[i].getProperties(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                CIMDevice.Property property = (CIMDevice.Property)entry.getValue();
                appendProperty(buffer, (String)entry.getKey(), property.getType(), property.getValue());
            }
            buffer.append("</INSTANCE>");
        }
        return buffer.append("</IRETURNVALUE>").toString();
    }

    /**
     * Writes the notification of a created (kind 1), deleted (2) or modified (3) instance;
     * a modification also carries the index of the modified property.
     * @param service the service concerned
     * @param kind 1, 2 or 3
     * @param index the property index of a modification
     * @return an INDICATION holding the INSTANCENAME of the service
     */
    public
        String UPOSManagementServiceToXml(UPOSManagementService service, int kind, int index)
    {
        StringBuffer buffer = new StringBuffer();
        // kind must be 1, 2 or 3: 1 selects "InstCreation" and 3 "InstModification". Any other
        // kind throws ArrayIndexOutOfBoundsException.
        buffer.append("<INDICATION TYPE=\"" + INDICATION_TYPES[kind - 1] + "\">");
        appendInstanceName(buffer, service);
        if (kind == 3) {
            // With index 12 this appends <PROPERTY NAME="Index"
            // TYPE="uint32"><VALUE>12</VALUE></PROPERTY>.
            appendProperty(buffer, "Index", CIMDevice.PROPERTY_TYPE_INT32, String.valueOf(index));
        }
        return buffer.append("</INDICATION>").toString();
    }

    private
        void appendInstanceName(StringBuffer buffer, UPOSManagementService service)
    {
        buffer.append("<INSTANCENAME CLASSNAME=\"" + escape(service.getDeviceCategory()) + "\">");
        buffer.append("<KEYBINDING NAME=\"DeviceID\"><KEYVALUE>" + escape(service.getID()) + "</KEYVALUE></KEYBINDING>");
        buffer.append("</INSTANCENAME>");
    }

    private
        void appendProperty(StringBuffer buffer, String name, String type, String value)
    {
        // type is written unescaped, so it must hold no markup characters; callers pass
        // CIMDevice's type constants.
        buffer.append("<PROPERTY NAME=\"" + escape(name) + "\" TYPE=\"" + type + "\">");
        // A null value leaves the PROPERTY without a VALUE, so null stays distinct from an empty
        // string.
        if (value != null) {
            buffer.append("<VALUE>" + escape(value) + "</VALUE>");
        }
        buffer.append("</PROPERTY>");
    }

    /**
     * Escapes the XML markup characters, and line breaks so that a result stays one line.
     */
    protected static
        String escape(String text)
    {
        // null is written as nothing, so a null ID gives an empty KEYVALUE.
        if (text == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':  buffer.append("&amp;");  break;
                case '<':  buffer.append("&lt;");   break;
                case '>':  buffer.append("&gt;");   break;
                case '"':  buffer.append("&quot;"); break;
                case '\'': buffer.append("&apos;"); break;
                // Character references are used here because a literal line break would end the
                // line-based message. Inside an attribute, a parser would also turn it into a
                // space. For example, "a\nb" becomes "a&#10;b".
                case '\n': buffer.append("&#10;");  break;
                case '\r': buffer.append("&#13;");  break;
                default:   buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
