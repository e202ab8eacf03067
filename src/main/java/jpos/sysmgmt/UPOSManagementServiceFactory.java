package jpos.sysmgmt;

import jpos.BaseControl;
import jpos.services.BaseService;

/**
 * Creates the UPOSManagementService instances with which device services register at
 * the UPOSManagementServicesRegistrar.
 */
public class UPOSManagementServiceFactory {

	/**
	 * Creates a UPOSManagementService for a device service.
	 * 
	 * @param logicalName the logical device name, the ID of the service
	 * @param deviceCategory the device category ("UPOS_CashDrawer", "UPOS_Scanner", ...)
	 * @param control the control of the device
	 * @param service the device service
	 * 
	 * @return the new UPOSManagementService
	 */
	public UPOSManagementService createUPOSManagementService(String logicalName, String deviceCategory,
			BaseControl control, BaseService service) {
		// The returned service has no UPOSManagementServicesDevice until
		// setUPOSManagementServicesDevice is called.
		return new ManagementService(logicalName, deviceCategory, control, service);
	}

	/**
	 * A device service together with its control, its logical name and its category.
	 */
	static class ManagementService implements UPOSManagementService {
		private String id = null;
		private String deviceCategory = null;
		private BaseControl control = null;
		private BaseService service = null;
		/**
		 * Stays null until setUPOSManagementServicesDevice is called, so
		 * getUPOSManagementServicesDevice answers null before that.
		 */
		private UPOSManagementServicesDevice device = null;

		ManagementService(String id, String deviceCategory, BaseControl control, BaseService service) {
			this.id = id;
			this.deviceCategory = deviceCategory;
			this.control = control;
			this.service = service;
		}

		/**
		 * Calls the visit method of the visitor for this service's category; a category
		 * the visitor has no method for visits nothing.
		 */
		public void accept(UPOSManagementServicesDeviceVisitor visitor) {
			// Categories compare ignoring case, so "upos_scanner" still calls visitScanner.
			// deviceCategory must not be null, or equalsIgnoreCase on it throws
			// NullPointerException.
			String c = deviceCategory;
			if(c.equalsIgnoreCase("UPOS_BumpBar")) {
				visitor.visitBumpBar(this);
			} else if(c.equalsIgnoreCase("UPOS_CashChanger")) {
				visitor.visitCashChanger(this);
			} else if(c.equalsIgnoreCase("UPOS_CashDrawer")) {
				visitor.visitCashDrawer(this);
			} else if(c.equalsIgnoreCase("UPOS_CAT")) {
				visitor.visitCAT(this);
			} else if(c.equalsIgnoreCase("UPOS_CheckScanner")) {
				visitor.visitCheckScanner(this);
			} else if(c.equalsIgnoreCase("UPOS_CoinDispenser")) {
				visitor.visitCoinDispenser(this);
			} else if(c.equalsIgnoreCase("UPOS_FiscalPrinter")) {
				visitor.visitFiscalPrinter(this);
			} else if(c.equalsIgnoreCase("UPOS_HardTotals")) {
				visitor.visitHardTotals(this);
			} else if(c.equalsIgnoreCase("UPOS_Keylock")) {
				visitor.visitKeylock(this);
			} else if(c.equalsIgnoreCase("UPOS_LineDisplay")) {
				visitor.visitLineDisplay(this);
			} else if(c.equalsIgnoreCase("UPOS_MICR")) {
				visitor.visitMICR(this);
			} else if(c.equalsIgnoreCase("UPOS_MotionSensor")) {
				visitor.visitMotionSensor(this);
			} else if(c.equalsIgnoreCase("UPOS_MSR")) {
				visitor.visitMSR(this);
			} else if(c.equalsIgnoreCase("UPOS_PINPad")) {
				visitor.visitPINPad(this);
			} else if(c.equalsIgnoreCase("UPOS_PointCardRW")) {
				visitor.visitPointCardRW(this);
			} else if(c.equalsIgnoreCase("UPOS_POSKeyboard")) {
				visitor.visitPOSKeyboard(this);
			} else if(c.equalsIgnoreCase("UPOS_POSPower")) {
				visitor.visitPOSPower(this);
			} else if(c.equalsIgnoreCase("UPOS_POSPrinter")) {
				visitor.visitPOSPrinter(this);
			} else if(c.equalsIgnoreCase("UPOS_RemoteOrderDisplay")) {
				visitor.visitRemoteOrderDisplay(this);
			} else if(c.equalsIgnoreCase("UPOS_Scale")) {
				visitor.visitScale(this);
			} else if(c.equalsIgnoreCase("UPOS_Scanner")) {
				visitor.visitScanner(this);
			} else if(c.equalsIgnoreCase("UPOS_SignatureCapture")) {
				visitor.visitSignatureCapture(this);
			} else if(c.equalsIgnoreCase("UPOS_SmartCardRW")) {
				visitor.visitSmartCardRW(this);
			} else if(c.equalsIgnoreCase("UPOS_ToneIndicator")) {
				// A category that matches no branch calls no visitor method and returns without
				// error.
				visitor.visitToneIndicator(this);
			}
		}

		public String getID() {
			return id;
		}

		public String getDeviceName() {
			// Names the service's implementation class, not the logical name. service must not be
			// null.
			return service.getClass().getName();
		}

		public String getDeviceCategory() {
			return deviceCategory;
		}

		public BaseControl getControl() {
			return control;
		}

		public BaseService getService() {
			return service;
		}

		public UPOSManagementServicesDevice getUPOSManagementServicesDevice() {
			return device;
		}

		/**
		 * Replaces any earlier device; passing null clears it.
		 */
		public void setUPOSManagementServicesDevice(UPOSManagementServicesDevice device) {
			this.device = device;
		}
	}
}
