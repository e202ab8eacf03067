package jpos.sysmgmt;

/**
 * Default implementation of the interface, this abstract class is used in order
 * to allow the implementor to handle only the visits required. Note that the
 * use of this default implementation is not recommended since it can fail 
 * silently by ignoring all requests that doesn't handle.
 *
 */
public abstract
	class DefaultUPOSManagementServicesDeviceV 
	implements UPOSManagementServicesDeviceVisitor
{
        /**
         * Every visit is a no-op, so a device type a subclass does not override produces no data
         * and no error.
         */
        public void visitBumpBar(UPOSManagementService mgr) {}

        public void visitCashChanger(UPOSManagementService mgr) {}

        public void visitCashDrawer(UPOSManagementService mgr) {}

        public void visitCAT(UPOSManagementService mgr) {}

        public void visitCheckScanner(UPOSManagementService mgr) {}

        public void visitCoinDispenser(UPOSManagementService mgr) {}

        public void visitFiscalPrinter(UPOSManagementService mgr) {}

        public void visitHardTotals(UPOSManagementService mgr) {}

        public void visitKeylock(UPOSManagementService mgr) {}

        public void visitLineDisplay(UPOSManagementService mgr) {}

        public void visitMICR(UPOSManagementService mgr) {}

        public void visitMotionSensor(UPOSManagementService mgr) {}

        public void visitMSR(UPOSManagementService mgr) {}

        public void visitPINPad(UPOSManagementService mgr) {}

        public void visitPointCardRW (UPOSManagementService mgr) {}

        public void visitPOSKeyboard(UPOSManagementService mgr) {}

        public void visitPOSPower(UPOSManagementService mgr) {}

        public void visitPOSPrinter(UPOSManagementService mgr) {}

        public void visitRemoteOrderDisplay(UPOSManagementService mgr) {}

        public void visitScale(UPOSManagementService mgr) {}

        public void visitScanner(UPOSManagementService mgr) {}

        public void visitSignatureCapture(UPOSManagementService mgr) {}

        public void visitSmartCardRW (UPOSManagementService mgr) {}

        public void visitToneIndicator(UPOSManagementService mgr) {}
}
