package jpos.sysmgmt;

import jpos.util.DefaultProperties;

/**
 * Loads the system management default properties file for JPOS : sysmgmt.properties.
 */
public
    class SysMgmtProperties
    extends DefaultProperties
{
    /**
     * Loads the system management default properties file for JPOS : sysmgmt.properties.
     */
    public void loadJposProperties()
    {
        loadJposPropertiesByName("sysmgmt.properties");
    }

}
