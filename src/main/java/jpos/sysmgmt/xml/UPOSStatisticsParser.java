package jpos.sysmgmt.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a UnifiedPOS statistics document, as retrieveStatistics returns it: the
 * Parameter and ManufacturerSpecific entries under Event, and the elements under
 * Equipment. Each parse replaces the one before; a lookup answers null where there is
 * no such entry.
 */
public
    class UPOSStatisticsParser
{
    public static final String ROOT = "UPOSStat";

    private Element event = null;
    private Element equipment = null;
    private Exception error = null;

    /**
     * Constructor.
     */
    public
        UPOSStatisticsParser()
    {
    }

    /**
     * Parses a statistics document; text that is not well-formed XML, or whose root is
     * not UPOSStat, leaves the parser in error.
     * @param uposStats the statistics document
     */
    public
        void parse(String uposStats)
    {
        // Reset first, so lookups after a failed parse answer null instead of values from an
        // earlier document.
        event = null;
        equipment = null;
        error = null;
        try {
            Element root = UPOSXmlFactory.parseRoot(uposStats);
            if (!ROOT.equals(root.getTagName())) {
                error = new Exception("unexpected root element " + root.getTagName() + ", not " + ROOT);
                return;
            }
            // A missing Event or Equipment leaves its field null, and its lookups answer null;
            // this does not count as an error.
            event = child(root, "Event");
            equipment = child(root, "Equipment");
        } catch (Exception e) {
            error = e;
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
     * @return the cause of the last parse's failure, null if it did not fail.
     */
    public
        Exception getError()
    {
        return error;
    }

    /**
     * @param name the statistic's name
     * @return the Value of the Parameter under Event with that Name
     */
    public
        String getEventParamValue(String name)
    {
        return getEventValue("Parameter", name);
    }

    /**
     * @param name the statistic's name
     * @return the Value of the ManufacturerSpecific entry under Event with that Name
     */
    public
        String getEventManufacturerSpecificValue(String name)
    {
        return getEventValue("ManufacturerSpecific", name);
    }

    /**
     * @param name the element's name
     * @return the text of that element under Equipment
     */
    public
        String getEquipmentElemValue(String name)
    {
        // Only direct children of Equipment are searched, and the first one with that name wins.
        Element element = child(equipment, name);
        return (element == null) ? null : element.getTextContent();
    }

    /**
     * @param element the element's name
     * @param attribute the attribute's name
     * @return that attribute of that element under Equipment
     */
    public
        String getEquipmentElemAttribute(String element, String attribute)
    {
        Element e = child(equipment, element);
        // hasAttribute is checked because DOM answers an empty string for a missing attribute;
        // this answers null instead.
        return (e == null || !e.hasAttribute(attribute)) ? null : e.getAttribute(attribute);
    }

    private
        String getEventValue(String entryName, String name)
    {
        if (event == null) {
            return null;
        }
        // The first matching entry wins. Entries lacking Name or Value are skipped. The Name text
        // must match exactly, whitespace included, and name must not be null.
        for (Node n = event.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && entryName.equals(n.getNodeName())) {
                Element nameElement = child((Element)n, "Name");
                Element valueElement = child((Element)n, "Value");
                if (nameElement != null && valueElement != null && name.equals(nameElement.getTextContent())) {
                    return valueElement.getTextContent();
                }
            }
        }
        return null;
    }

    /**
     * @return the first child element of parent with that name, null if there is none.
     */
    private static
        Element child(Element parent, String name)
    {
        if (parent == null) {
            return null;
        }
        // Only direct children are searched, unlike getElementsByTagName, so a nested element of
        // the same name is never taken.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element)n;
            }
        }
        return null;
    }
}
