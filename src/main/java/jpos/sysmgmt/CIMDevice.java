/*
 * Describes one device as a category, an id and a set of named properties, each stored as a type
 * tag plus a string value. The add overloads pick the tag from the Java type of the argument, and
 * getMap and getProperties both expose the same underlying map.
 */
package jpos.sysmgmt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents a JPOS device instance as a CIMDevice.
 * A CIMDevice is formed by a device category (the device class),
 * a device id and a set of properties.
 */
public
    class CIMDevice
{
    private String deviceCategory = null;
    private String deviceId = null;
    /**
     * Maps property name to Property; adding an existing name replaces the earlier entry, since
     * HashMap.put overwrites.
     */
    private Map map = new HashMap();
    
    public static final String PROPERTY_TYPE_BOOLEAN = "boolean";
    public static final String PROPERTY_TYPE_INT32 = "uint32";
    public static final String PROPERTY_TYPE_INT64 = "uint64";
    public static final String PROPERTY_TYPE_STRING = "string";

    /**
     * Creates a CIMDevice
     * @param deviceCategory the device class.
     * @param deviceId the device id.
     */
    public
        CIMDevice(String deviceCategory, String deviceId)
    {
        super();
        this.deviceCategory = deviceCategory;
        this.deviceId = deviceId;
    }
    
    public
        String getDeviceCategory()
    {
        return deviceCategory;
    }
    
    public
        String getDeviceId()
    {
        return deviceId; 
    }
    
    public
        void add(String key, int value)
    {
        // For example, add("count", 5) stores Property("uint32", "5"); String.valueOf does the
        // conversion.
        map.put(key, new Property(PROPERTY_TYPE_INT32, String.valueOf(value)));
    }

    public
        void add(String key, long value)
    {
        map.put(key, new Property(PROPERTY_TYPE_INT64, String.valueOf(value)));
    }
    
    public
        void add(String key, boolean value)
    {
        map.put(key, new Property(PROPERTY_TYPE_BOOLEAN, String.valueOf(value)));
    }

    public
        void add(String key, String value)
    {
        // The string is stored unchanged, null included.
        map.put(key, new Property(PROPERTY_TYPE_STRING, value));
    }
    public
        Map getMap()
    {
        // Returns the internal map itself, so changes made through it alter this device.
        return map; 
    }
    
    public
        Iterator getProperties()
    {
        // Yields Map.Entry items of name to Property in HashMap order, which is not fixed.
        return map.entrySet().iterator();
    }
    
    /**
     * As a non-static inner class, each Property needs an enclosing CIMDevice instance to be
     * created.
     */
    public
        class Property
    {
        private String type = null;
        private String value = null;
        
        public
            Property(String type, String value)
        {
            this.type = type;
            this.value = value;
        }
        
        public
            String getType()
        {
            return type;
        }
        
        public
            String getValue()
        {
            return value;
        }
    }
}
