package jpos.sysmgmt.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a management request, one XML document with the root IMETHODCALL:
 * <pre>
 * &lt;IMETHODCALL NAME="GetInstance"&gt;&lt;IPARAMVALUE NAME="InstanceName"&gt;&lt;VALUE&gt;Drawer1&lt;/VALUE&gt;&lt;/IPARAMVALUE&gt;&lt;/IMETHODCALL&gt;
 * </pre>
 * NAME selects the method and the text of VALUE is its argument. Each parse replaces the
 * state of the one before.
 */
public
    class RequestXmlParser
{
    public static final String METHOD_CALL = "IMETHODCALL";
    public static final String ENUMERATE_INSTANCE_NAMES = "EnumerateInstanceNames";
    public static final String ENUMERATE_INSTANCES = "EnumerateInstances";
    public static final String GET_INSTANCE = "GetInstance";

    private String method = null;
    private String argument = null;
    private String error = null;

    /**
     * Parses a request; text that is not well-formed XML, or has another root than
     * IMETHODCALL, puts the parser in error.
     * @param xmlMessage the request
     */
    public
        void parse(String xmlMessage)
    {
        // All three are reset first, so nothing from an earlier request survives a failed parse.
        method = null;
        argument = null;
        error = null;
        try {
            Element root = UPOSXmlFactory.parseRoot(xmlMessage);
            // Tag names compare exactly and case-sensitively. The parser is not namespace aware,
            // so a prefixed root is rejected.
            if (!METHOD_CALL.equals(root.getTagName())) {
                error = "unexpected root element " + root.getTagName();
                return;
            }
            // DOM answers an empty string, not null, for a missing NAME, so none of the is-methods
            // match then.
            method = root.getAttribute("NAME");
            // This searches all descendants, not just IPARAMVALUE children. The first VALUE in
            // document order is the argument; later ones are ignored.
            NodeList values = root.getElementsByTagName("VALUE");
            if (values.getLength() > 0) {
                argument = values.item(0).getTextContent();
            }
        } catch (Exception e) {
            // an exception without a message must still leave the parser in error
            error = (e.getMessage() == null) ? e.toString() : e.getMessage();
        }
    }

    /**
     * @return true when the last parse failed.
     */
    public
        boolean isInError()
    {
        return error != null;
    }

    /**
     * @return why the last parse failed, null if it did not.
     */
    public
        String getError()
    {
        return error;
    }

    /**
     * @return true when the last request called EnumerateInstanceNames.
     */
    public
        boolean isEnumerateInstanceNames()
    {
        return ENUMERATE_INSTANCE_NAMES.equals(method);
    }

    /**
     * @return true when the last request called EnumerateInstances.
     */
    public
        boolean isEnumerateInstances()
    {
        return ENUMERATE_INSTANCES.equals(method);
    }

    /**
     * @return true when the last request called GetInstance.
     */
    public
        boolean isGetInstance()
    {
        return GET_INSTANCE.equals(method);
    }

    /**
     * @return the text of the request's VALUE: a class name, or the device ID for
     * GetInstance; null if there is none.
     */
    public
        String getArgument()
    {
        return argument;
    }
}
