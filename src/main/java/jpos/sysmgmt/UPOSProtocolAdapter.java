package jpos.sysmgmt;

import jpos.JposException;

/**
 * Bridge between the registrar and the management server; messages use the form
 * SM_command/ID/name_value_pair.
 */
public interface UPOSProtocolAdapter{
  
    /**
     * this is internal method that SM call initialize when create new instance
     */
    public void  initialize()throws JposException;
    /**
     * this is internal method that SM call cleanup when the last instance is unregister
     */
    public void  cleanup()throws JposException;
    
    /**
     * this is internal method invoke when SM create new instance
     */
    public void createInstanceOccurred(UPOSManagementService mgr);
    /**
     * this is internal method invoke when SM remove instance
     */
    public void deleteInstanceOccurred(UPOSManagementService mgr);
    /**
     * this is internal method invoke when SM set attribute value
     */
    public void setInstanceOccurred(UPOSManagementService mgr,int indices[]);
    /**
     * receive the UPOS Management Message (JavaPOSManagementMsg) from SM
     * format : SM_command/ID/name_value_pair
     */
    public String receiveMessage(String msg);
    
    /**
     * send the message to mgmt client
     * format : SM_command/ID/name_value_pair
     */
    public void sendMessage(String msg);
}
