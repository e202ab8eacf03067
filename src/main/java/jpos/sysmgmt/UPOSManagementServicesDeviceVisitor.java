package jpos.sysmgmt;

/**
 * One method per UPOS device category; an active instance's accept dispatches to the method for
 * its own category, so adding a category means adding a method here and in every implementation.
 */
public interface UPOSManagementServicesDeviceVisitor {
	
	/**
	 * Process <code>UPOSManagementService</code>s of type <code>BumpBar</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitBumpBar(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>CashChanger</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitCashChanger(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>CashDrawer</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitCashDrawer(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>CAT</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitCAT(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>CheckScanner</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitCheckScanner(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>CoinDispenser</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitCoinDispenser(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>FiscalPrinter</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitFiscalPrinter(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>HardTotals</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitHardTotals(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>Keylock</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitKeylock(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>LineDisplay</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitLineDisplay(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>MICR</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitMICR(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>MotionSensor</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitMotionSensor(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>MSR</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitMSR(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>PINPad</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitPINPad(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>PointCardRW</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitPointCardRW(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>POSKeyboard</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitPOSKeyboard(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>POSPower</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitPOSPower(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>POSPrinter</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitPOSPrinter(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>RemoteOrderDisplay</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitRemoteOrderDisplay(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>Scale</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitScale(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>Scanner</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitScanner(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>SignatureCapture</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitSignatureCapture(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>SmartCardRW</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitSmartCardRW(UPOSManagementService impl);

	/**
	 * Process <code>UPOSManagementService</code>s of type <code>ToneIndicator</code> when using 
	 * <code>UPOSManagementServicesDeviceVisitor</code>s.
	 */
	public void visitToneIndicator(UPOSManagementService impl);
}
