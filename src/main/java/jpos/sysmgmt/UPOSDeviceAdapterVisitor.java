/*
 * Builds a CIMDevice property set for one UnifiedPOS device per visit. Each visit method starts a
 * fresh CIMDevice from the device's category and ID, fills the properties shared by every
 * category, then adds the properties of its own category, and leaves the result for getCIMDevice.
 * The common step reads control and service attributes. When the device is enabled, and claimed if
 * a claim must come first, it also pulls the statistics string from the service by reflection and
 * parses it into one lazily created UPOSStatisticsParser. The category steps then read parsed
 * counters from that same parser, so the common step must run first in every visit. Parsed
 * counters become longs through decode, which turns missing or malformed text into 0.
 */
package jpos.sysmgmt;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jpos.BaseControl;
import jpos.services.BaseService;
import jpos.services.CashDrawerService19;
import jpos.services.CheckScannerService19;
import jpos.services.FiscalPrinterService19;
import jpos.services.HardTotalsService19;
import jpos.services.KeylockService19;
import jpos.services.LineDisplayService19;
import jpos.services.MICRService19;
import jpos.services.MSRService19;
import jpos.services.POSKeyboardService19;
import jpos.services.POSPrinterService19;
import jpos.services.ScaleService19;
import jpos.services.ToneIndicatorService19;
import jpos.sysmgmt.xml.UPOSStatisticsParser;

/**
 * The visitor keeps state: visits on one instance share both the current device and the statistics
 * parser. Each visit replaces the device and parses new statistics before its category step reads
 * them.
 */
public class UPOSDeviceAdapterVisitor extends DefaultUPOSManagementServicesDeviceV {

  /**
   * Holds the device built by the most recent visit; it is null before any visit and after
   * resetCIMDevice. It is assigned before the properties are filled, so if addCommonProperties
   * throws, it still refers to the partly filled device.
   */
  private CIMDevice uposDevice = null;
  /**
   * Created on first use by getUposStatsParser and reused by later visits. Each visit parses into
   * it in addCommonDevInfoStats before the category methods read from it.
   */
  private UPOSStatisticsParser statsParser = null;

  /**
   * Each trace message is written only when tracer.isOn() holds. Otherwise failures leave no
   * trace, except in addCommonProperties, which rethrows.
   */
  private final Tracer tracer = TracerFactory.getInstance().createTracer("SystemMgmt", "UPOSDeviceAdapterVisitor");

  /**
   * Seeds the one-slot statistics buffer handed to retrieveStatistics, and lets decode treat blank
   * text as zero.
   */
  public static final String EMPTY_STRING= "";

  /** Constructor for the visitor of POS device */
  public UPOSDeviceAdapterVisitor() {
  }

  /**
   * Resets the cimDevice
   */
  public void resetCIMDevice() {
    // Only the device reference is cleared; the shared statistics parser is left as it is.
    uposDevice = null;
  }

  /**
   * Retrieves the CIMDevice
   *
   * @return CIMDevice
   */
  public CIMDevice getCIMDevice() {
    // Returns null until a visit has run, or after resetCIMDevice.
    return uposDevice;
  }

  /**
   * Every visit method follows the same order: create the device, add common properties, then add
   * category properties. A RuntimeException from addCommonProperties ends the visit before the
   * category step, while failures inside the category step are traced and swallowed.
   */
  public void visitCashDrawer(UPOSManagementService upos) {
    // A new device replaces any earlier one, so each visit's properties start empty.
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addCashDrawerProperties(uposDevice, upos);
  }
  
  /**
   * Check scanner counters come from manufacturer-specific values rather than event parameters;
   * see addCheckScannerProperties.
   */
  public void visitCheckScanner(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addCheckScannerProperties(uposDevice, upos);
  }

  public void visitFiscalPrinter(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addFiscalPrinterProperties(uposDevice, upos);
  }

  public void visitHardTotals(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addHardTotalsProperties(uposDevice, upos);    
  }

  public void visitKeylock(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addKeylockProperties(uposDevice, upos);
  }
  
  public void visitLineDisplay(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addLineDisplayProperties(uposDevice, upos);
  }

  public void visitMICR(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addMICRProperties(uposDevice, upos);
  }
  
  /**
   * The motion sensor and scanner visits make no category cast, so they add only common properties
   * and one counter.
   */
  public void visitMotionSensor(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addMotionSensorProperties(uposDevice, upos);
  }
  
  public void visitMSR(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addMSRProperties(uposDevice, upos);
  }
  
  public void visitPOSKeyboard(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addPOSKeyboardProperties(uposDevice, upos);
  }
  
  public void visitPOSPrinter(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addPOSPrinterProperties(uposDevice, upos);
  }
  
  public void visitScale(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addScaleProperties(uposDevice, upos);
  }
  
  public void visitScanner(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addScannerProperties(uposDevice, upos);
  }
  
  public void visitToneIndicator(UPOSManagementService upos) {
    uposDevice = new CIMDevice(upos.getDeviceCategory(), upos.getID());
    addCommonProperties(uposDevice, upos);
    addToneIndicatorProperties(uposDevice, upos);
  }
  
  /**
   * Fills the attributes that every category carries and loads the statistics that the category
   * methods rely on. Any exception in here is traced and rethrown wrapped in a RuntimeException,
   * so the calling visit stops. That includes a getter that reflection cannot find.
   */
  protected void addCommonProperties(CIMDevice device, UPOSManagementService upos) {
    BaseControl bctrl = upos.getControl();
    BaseService bserv = upos.getService();

    try {
      // These six values come straight from the control, the service and the management wrapper,
      // without reflection.
      device.add("DeviceControlVersion", bctrl.getDeviceControlVersion());
      device.add("DeviceServiceVersion", bserv.getDeviceServiceVersion());
      device.add("DeviceID", upos.getID());
      device.add("Name", upos.getDeviceName());
      device.add("Caption", bctrl.getDeviceControlDescription());
      device.add("Description", bserv.getDeviceServiceDescription());
      
      // Each of these is read by calling the service's public no-argument getter named "get" plus
      // the attribute. A service class lacking one of them throws NoSuchMethodException, which
      // aborts the whole common step.
      addPropWithReflection(device, bserv, "CapCompareFirmwareVersion");
      addPropWithReflection(device, bserv, "CapUpdateFirmware");
      addPropWithReflection(device, bserv, "CapPowerReporting");
      addPropWithReflection(device, bserv, "PhysicalDeviceName");
      addPropWithReflection(device, bserv, "PhysicalDeviceDescription");
      addPropWithReflection(device, bserv, "PowerNotify");
      addPropWithReflection(device, bserv, "PowerState");
      
      // Get Device Info Stats only if DeviceEnabled == true and, when a claim is required before enabling, the device is claimed
      if (bserv.getDeviceEnabled() && (!upos.getUPOSManagementServicesDevice().isClaimBeforeEnabled() || bserv.getClaimed())) {

        // The code reads element 0 back after the call as the statistics text, so a one-element
        // array is passed. If the service leaves that slot unchanged, the empty seed is what gets
        // stored.
        String[] stats = {EMPTY_STRING};
        Class serviceClass = bserv.getClass();
        Class[] paramTypes = new Class[1];
        paramTypes[0] = stats.getClass();
        // The method is looked up on the runtime class with a String[] parameter, so this works
        // for any BaseService without naming a category interface. A checked exception thrown by
        // the service arrives wrapped in InvocationTargetException and is caught below.
        Method m = serviceClass.getMethod("retrieveStatistics",paramTypes);

        Object[] params = new Object[1];
        params[0] = stats;
        // Because params is an explicit Object[] whose single element is the String array, invoke
        // passes that array as the one argument instead of spreading it.
        m.invoke(bserv, params);

        // Storing the string on the management device lets a later visit reuse it when
        // retrieveStatistics is skipped because the device is disabled or unclaimed.
        upos.getUPOSManagementServicesDevice().setDeviceInformationStat(stats[0]);
      }

      // Runs whether or not statistics were fetched above, so it parses the last stored string,
      // which may come from an earlier visit. It must run before the category step, which reads
      // its counters from this same parser.
      addCommonDevInfoStats(device, upos.getUPOSManagementServicesDevice().getDeviceInformationStat());

    }
    catch (Exception e) {
      // Tracing is optional but the rethrow is not: the caller always sees the failure as a
      // RuntimeException with the original cause attached.
      if (tracer.isOn()) {
        tracer.println("An error happen when getting common properties.");
        tracer.print(e);
      }
      throw new RuntimeException("Exception gotten when getting basic data", e);
    }
  }

  /**
   * Set property of cimDevice using reflection of service to call get method.
   * 
   * @param cimDevice device to which the property is added
   * @param service object whose get method is called
   * @param attr attribute name
   */
  protected void addPropWithReflection(CIMDevice cimDevice, Object service, String attr) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    // A null parameter-type array finds a public no-argument getter, inherited ones included; for
    // example, attr PowerState calls getPowerState.
    Method m = service.getClass().getMethod("get"+attr, null);
    Object result = m.invoke(service, null);
    // The match is on the exact boxed class, so a primitive boolean or int getter, boxed by
    // invoke, lands in the first two branches. Any other type, such as a long or an array, is only
    // traced and not added.
    if (result.getClass().equals(Boolean.class)) {
      cimDevice.add(attr, ((Boolean)result).booleanValue());
    } else if (result.getClass().equals(Integer.class)) {
      cimDevice.add(attr, ((Integer)result).intValue());
    } else if (result.getClass().equals(String.class)) {
      cimDevice.add(attr, result.toString());
    } else if (tracer.isOn()){
      tracer.println("Unable to change to boolean, int or String type:"+ result.getClass()+" value:"+result);
    }
  }

  /**
   * All category methods share one pattern: cast the service to its category interface, add
   * capability values, and add values that need an enabled device only when getDeviceEnabled is
   * true. They then add counters when the last parse succeeded. The cast happens before the try,
   * so a service of another category throws ClassCastException out of the visit. Failures inside
   * the try are traced and stop only the remaining properties, keeping those already added.
   */
  protected void addCashDrawerProperties(CIMDevice device, UPOSManagementService upos) {
    CashDrawerService19 cd = (CashDrawerService19)upos.getService();

    try {
      // CapXXX
      device.add("CapStatus", cd.getCapStatus());
      device.add("CapStatusMultiDrawerDetect", cd.getCapStatusMultiDrawerDetect());

      // non-CapXXX 
      if (cd.getDeviceEnabled()) {
        // State readings like this one are taken only from an enabled device; for a disabled
        // device the property is simply absent.
        device.add("DrawerOpened", cd.getDrawerOpened());
      }
      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "DrawerGoodOpenCount");
        // Each counter becomes 0 when the parser returns null, empty or non-numeric text for it.
        addStat(device, "DrawerFailedOpenCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }
  
  /**
   * Check scanner counters are read from the manufacturer-specific part of the statistics through
   * addManSpfcStat, not from event parameters.
   */
  protected void addCheckScannerProperties(CIMDevice device, UPOSManagementService upos) {
    CheckScannerService19 cs = (CheckScannerService19)upos.getService();

    try {
      // CapXxx
      device.add("CapAutoContrast", cs.getCapAutoContrast());
      device.add("CapAutoGenerateFileID", cs.getCapAutoGenerateFileID());
      device.add("CapAutoGenerateImageTagData", cs.getCapAutoGenerateImageTagData());
      device.add("CapAutoSize", cs.getCapAutoSize());
      device.add("CapColor", cs.getCapColor());
      device.add("CapConcurrentMICR", cs.getCapConcurrentMICR());
      device.add("CapContrast", cs.getCapContrast());
      device.add("CapDefineCropArea", cs.getCapDefineCropArea());
      device.add("CapImageFormat", cs.getCapImageFormat());
      device.add("CapImageTagData", cs.getCapImageTagData());
      device.add("CapMICRDevice", cs.getCapMICRDevice());
      device.add("CapStoreImageFiles", cs.getCapStoreImageFiles());
      device.add("CapValidationDevice", cs.getCapValidationDevice());
      
      // Non CapXxx
      device.add("Color", cs.getColor());
      device.add("ConcurrentMICR", cs.getConcurrentMICR());
      device.add("ImageFormat", cs.getImageFormat());
      device.add("MaxCropAreas", cs.getMaxCropAreas());
      device.add("Quality", cs.getQuality());
      device.add("QualityList", cs.getQualityList());
      device.add("RemainingImagesEstimate", cs.getRemainingImagesEstimate());
      // Only the image memory status needs an enabled device here; the other non-capability values
      // are read whatever the enabled state.
      if (cs.getDeviceEnabled()) {
        device.add("ImageMemoryStatus", cs.getImageMemoryStatus());
      }
      
      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addManSpfcStat(device, "IBM_CheckScannedCount");
        addManSpfcStat(device, "IBM_ChecksFailedQualityCount");
        addManSpfcStat(device, "IBM_CheckScannerBrightnessQuality");
        addManSpfcStat(device, "IBM_CheckScannerContrastQuality");
        addManSpfcStat(device, "IBM_CheckScannerFocusQuality");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }
  
  /**
   * The fiscal printer reports the same twenty-one counters as the POS printer below.
   */
  protected void addFiscalPrinterProperties(CIMDevice device, UPOSManagementService upos) {
    FiscalPrinterService19 fp = (FiscalPrinterService19)upos.getService();
 
    try {
      // CapXxx
      device.add("CapCoverSensor", fp.getCapCoverSensor());
      device.add("CapJrnEmptySensor", fp.getCapJrnEmptySensor());
      device.add("CapJrnNearEndSensor", fp.getCapJrnNearEndSensor());
      device.add("CapJrnPresent", fp.getCapJrnPresent());
      device.add("CapRecEmptySensor", fp.getCapRecEmptySensor());
      device.add("CapRecNearEndSensor", fp.getCapRecNearEndSensor());
      device.add("CapRecPresent", fp.getCapRecPresent());
      device.add("CapSlpEmptySensor", fp.getCapSlpEmptySensor());
      device.add("CapSlpFullSlip", fp.getCapSlpFullSlip());
      device.add("CapSlpNearEndSensor", fp.getCapSlpNearEndSensor());
      device.add("CapSlpPresent", fp.getCapSlpPresent());

      // no CapXxx
      if (fp.getDeviceEnabled()) {
        // Country code is grouped with the paper sensor readings, so it is omitted for a disabled
        // device.
        device.add("CountryCode", fp.getCountryCode());
        device.add("JrnEmpty", fp.getJrnEmpty());
        device.add("JrnNearEnd", fp.getJrnNearEnd());
        device.add("RecEmpty", fp.getRecEmpty());
        device.add("RecNearEnd", fp.getRecNearEnd());
        device.add("SlpEmpty", fp.getSlpEmpty());
        device.add("SlpNearEnd", fp.getSlpNearEnd());
      }

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "BarcodePrintedCount");
        addStat(device, "FormInsertionCount");
        addStat(device, "HomeErrorCount");
        addStat(device, "JournalCharacterPrintedCount");
        addStat(device, "JournalLinePrintedCount");
        addStat(device, "MaximumTempReachedCount");
        addStat(device, "NVRAMWriteCount");
        addStat(device, "PaperCutCount");
        addStat(device, "FailedPaperCutCount");
        addStat(device, "PrinterFaultCount");
        addStat(device, "PrintSideChangeCount");
        addStat(device, "FailedPrintSideChangeCount");
        addStat(device, "ReceiptCharacterPrintedCount");
        addStat(device, "ReceiptCoverOpenCount");
        addStat(device, "ReceiptLineFeedCount");
        addStat(device, "ReceiptLinePrintedCount");
        addStat(device, "SlipCharacterPrintedCount");
        addStat(device, "SlipCoverOpenCount");
        addStat(device, "SlipLineFeedCount");
        addStat(device, "SlipLinePrintedCount");
        addStat(device, "StampFiredCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }
  
  /**
   * Hard totals adds no counters, so its result does not depend on the parser's error state.
   */
  protected void addHardTotalsProperties(CIMDevice device, UPOSManagementService upos) {
    HardTotalsService19 ht = (HardTotalsService19)upos.getService();

    try {
      // CapXxx
      device.add("CapErrorDetection", ht.getCapErrorDetection());
      device.add("CapSingleFile", ht.getCapSingleFile());
      device.add("CapTransactions", ht.getCapTransactions());
      
      // Non CapXxx
      if (ht.getDeviceEnabled()) {
        // TotalsSize is read only from an enabled device.
        device.add("TotalsSize", ht.getTotalsSize());
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * Position count is read whatever the enabled state; the current key position needs an enabled
   * device.
   */
  protected void addKeylockProperties(CIMDevice device, UPOSManagementService upos) {
    KeylockService19 kl = (KeylockService19)upos.getService();

    try {
      device.add("PositionCount", kl.getPositionCount());

      // Non CapXxx
      if (kl.getDeviceEnabled()) {
        device.add("KeyPosition", kl.getKeyPosition());
      } 

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "LockPositionChangeCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * Most line display values are read whatever the enabled state; only character set, brightness
   * and screen mode wait for an enabled device.
   */
  protected void addLineDisplayProperties(CIMDevice device, UPOSManagementService upos) {
    LineDisplayService19 line = (LineDisplayService19)upos.getService();

    try {
      // CapXxx
      device.add("CapBlink", line.getCapBlink());
      device.add("CapBitmap", line.getCapBitmap());
      device.add("CapBlinkRate", line.getCapBlinkRate());
      device.add("CapBrightness", line.getCapBrightness());
      device.add("CapCharacterSet", line.getCapCharacterSet());
      device.add("CapCursorType", line.getCapCursorType());
      device.add("CapCustomGlyph", line.getCapCustomGlyph());
      device.add("CapDescriptors", line.getCapDescriptors());
      device.add("CapHMarquee", line.getCapHMarquee());
      device.add("CapICharWait", line.getCapICharWait());
      device.add("CapMapCharacterSet", line.getCapMapCharacterSet());
      device.add("CapReadBack", line.getCapReadBack());
      device.add("CapReverse", line.getCapReverse());
      device.add("CapScreenMode", line.getCapScreenMode());
      device.add("CapVMarquee", line.getCapVMarquee());

      // Non CapXxx
      device.add("BlinkRate", line.getBlinkRate());
      device.add("CharacterSetList", line.getCharacterSetList());
      device.add("Columns", line.getColumns());
      device.add("CustomGlyphList", line.getCustomGlyphList());
      device.add("DeviceColumns", line.getDeviceColumns());
      device.add("DeviceDescriptors", line.getDeviceDescriptors());
      device.add("DeviceRows", line.getDeviceRows());
      device.add("DeviceWindows", line.getDeviceWindows());
      device.add("GlyphHeight", line.getGlyphHeight());
      device.add("GlyphWidth", line.getGlyphWidth());
      device.add("MaximumX", line.getMaximumX());
      device.add("MaximumY", line.getMaximumY());
      device.add("Rows", line.getRows());
      device.add("ScreenModeList", line.getScreenModeList());
      if (line.getDeviceEnabled()) {
        device.add("CharacterSet", line.getCharacterSet());
        device.add("DeviceBrightness", line.getDeviceBrightness());
        device.add("ScreenMode", line.getScreenMode());
      }

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "OnlineTransitionCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * MICR reports one capability and three read counters. GoodReadCount and FailedReadCount share
   * their names with MSR, but each is kept on its own device.
   */
  protected void addMICRProperties(CIMDevice device, UPOSManagementService upos) {
    MICRService19 micr = (MICRService19)upos.getService();

    try {
      // CapXxx
      device.add("CapValidationDevice", micr.getCapValidationDevice());

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "GoodReadCount");
        addStat(device, "FailedReadCount");
        addStat(device, "FailedDataParseCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * Motion sensor has no category cast and no direct properties, so it contributes only
   * MotionEventCount, and nothing at all when the last parse failed.
   */
  protected void addMotionSensorProperties(CIMDevice device, UPOSManagementService upos) {
    try {
      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "MotionEventCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * MSR counters cover good, failed and unreadable reads, plus a start-sentinel count and a parity
   * count for each of tracks 1 to 4.
   */
  protected void addMSRProperties(CIMDevice device, UPOSManagementService upos) {
    MSRService19 msr = (MSRService19)upos.getService();

    try {
      // CapXxx
      device.add("CapISO", msr.getCapISO());
      device.add("CapJISOne", msr.getCapJISOne());
      device.add("CapJISTwo", msr.getCapJISTwo());
      device.add("CapTransmitSentinels", msr.getCapTransmitSentinels());

      // Non CapXxx
      device.add("DecodeData", msr.getDecodeData());
      device.add("ErrorReportingType", msr.getErrorReportingType());
      device.add("ParseDecodeData", msr.getParseDecodeData());
      device.add("TracksToRead", msr.getTracksToRead());
      device.add("TransmitSentinels", msr.getTransmitSentinels());

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "GoodReadCount");
        addStat(device, "FailedReadCount");
        addStat(device, "UnreadableCardCount");
        addStat(device, "MissingStartSentinelTrack1Count");
        addStat(device, "ParityLRCErrorTrack1Count");
        addStat(device, "MissingStartSentinelTrack2Count");
        addStat(device, "ParityLRCErrorTrack2Count");
        addStat(device, "MissingStartSentinelTrack3Count");
        addStat(device, "ParityLRCErrorTrack3Count");
        addStat(device, "MissingStartSentinelTrack4Count");
        addStat(device, "ParityLRCErrorTrack4Count");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * POS keyboard reads its event values whatever the enabled state and adds one key-press counter.
   */
  protected void addPOSKeyboardProperties(CIMDevice device, UPOSManagementService upos) {
    POSKeyboardService19 posk = (POSKeyboardService19)upos.getService();

    try {
      // CapXxx
      device.add("CapKeyUp", posk.getCapKeyUp());

      // Non CapXxx
      device.add("EventTypes", posk.getEventTypes());
      device.add("POSKeyData", posk.getPOSKeyData());
      device.add("POSKeyEventType", posk.getPOSKeyEventType());

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "KeyPressedCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * This is the largest set. It adds 26 capability values and ten lists and modes read whatever
   * the state. It adds 33 per-station readings that need an enabled device, and the same 21
   * counters as the fiscal printer.
   */
  protected void addPOSPrinterProperties(CIMDevice device, UPOSManagementService upos) {
    POSPrinterService19 posp = (POSPrinterService19)upos.getService();

    try {
      // CapXxx
      device.add("CapCharacterSet", posp.getCapCharacterSet());
      device.add("CapConcurrentJrnRec", posp.getCapConcurrentJrnRec());
      device.add("CapConcurrentJrnSlp", posp.getCapConcurrentJrnSlp());
      device.add("CapConcurrentPageMode", posp.getCapConcurrentPageMode());
      device.add("CapConcurrentRecSlp", posp.getCapConcurrentRecSlp());
      device.add("CapCoverSensor", posp.getCapCoverSensor());
      device.add("CapMapCharacterSet", posp.getCapMapCharacterSet());
      device.add("CapJrnPresent", posp.getCapJrnPresent());
      device.add("CapJrnEmptySensor", posp.getCapJrnEmptySensor());
      device.add("CapJrnNearEndSensor", posp.getCapJrnNearEndSensor());
      device.add("CapJrnCartridgeSensor", posp.getCapJrnCartridgeSensor());
      device.add("CapRecPresent", posp.getCapRecPresent());
      device.add("CapRecEmptySensor", posp.getCapRecEmptySensor());
      device.add("CapRecNearEndSensor", posp.getCapRecNearEndSensor());
      device.add("CapRecPapercut", posp.getCapRecPapercut());
      device.add("CapRecStamp", posp.getCapRecStamp());
      device.add("CapRecCartridgeSensor", posp.getCapRecCartridgeSensor());
      device.add("CapRecMarkFeed", posp.getCapRecMarkFeed());
      device.add("CapRecPageMode", posp.getCapRecPageMode());
      device.add("CapSlpPresent", posp.getCapSlpPresent());
      device.add("CapSlpFullslip", posp.getCapSlpFullslip());
      device.add("CapSlpEmptySensor", posp.getCapSlpEmptySensor());
      device.add("CapSlpNearEndSensor", posp.getCapSlpNearEndSensor());
      device.add("CapSlpBothSidesPrint", posp.getCapSlpBothSidesPrint());
      device.add("CapSlpCartridgeSensor", posp.getCapSlpCartridgeSensor());
      device.add("CapSlpPageMode", posp.getCapSlpPageMode());

      // Non CapXxx
      device.add("CartridgeNotify", posp.getCartridgeNotify());
      device.add("CharacterSetList", posp.getCharacterSetList());
      device.add("FontTypefaceList", posp.getFontTypefaceList());
      device.add("MapCharacterSet", posp.getMapCharacterSet());
      device.add("MapMode", posp.getMapMode());
      device.add("PageModeArea", posp.getPageModeArea());
      device.add("PageModeDescriptor", posp.getPageModeDescriptor());
      device.add("JrnLineCharsList", posp.getJrnLineCharsList());
      device.add("RecLineCharsList", posp.getRecLineCharsList());
      device.add("SlpLineCharsList", posp.getSlpLineCharsList());

      // without CapXxx
      if (posp.getDeviceEnabled()) {
        device.add("CharacterSet", posp.getCharacterSet());
        device.add("CoverOpen", posp.getCoverOpen());
        device.add("JrnLineChars", posp.getJrnLineChars());
        device.add("JrnLineHeight", posp.getJrnLineHeight());
        device.add("JrnLineSpacing", posp.getJrnLineSpacing());
        device.add("JrnLineWidth", posp.getJrnLineWidth());
        device.add("JrnLetterQuality", posp.getJrnLetterQuality());
        device.add("JrnEmpty", posp.getJrnEmpty());
        device.add("JrnNearEnd", posp.getJrnNearEnd());
        device.add("JrnCartridgeState", posp.getJrnCartridgeState());
        device.add("JrnCurrentCartridge", posp.getJrnCurrentCartridge());
        device.add("RecLineChars", posp.getRecLineChars());
        device.add("RecLineHeight", posp.getRecLineHeight());
        device.add("RecLineSpacing", posp.getRecLineSpacing());
        device.add("RecLineWidth", posp.getRecLineWidth());
        device.add("RecLetterQuality", posp.getRecLetterQuality());
        device.add("RecEmpty", posp.getRecEmpty());
        device.add("RecNearEnd", posp.getRecNearEnd());
        device.add("RecSidewaysMaxChars", posp.getRecSidewaysMaxChars());
        device.add("RecSidewaysMaxLines", posp.getRecSidewaysMaxLines());
        device.add("RecCartridgeState", posp.getRecCartridgeState());
        device.add("RecCurrentCartridge", posp.getRecCurrentCartridge());
        device.add("SlpLineChars", posp.getSlpLineChars());
        device.add("SlpLineHeight", posp.getSlpLineHeight());
        device.add("SlpLineSpacing", posp.getSlpLineSpacing());
        device.add("SlpLineWidth", posp.getSlpLineWidth());
        device.add("SlpLetterQuality", posp.getSlpLetterQuality());
        device.add("SlpEmpty", posp.getSlpEmpty());
        device.add("SlpNearEnd", posp.getSlpNearEnd());
        device.add("SlpCartridgeState", posp.getSlpCartridgeState());
        device.add("SlpCurrentCartridge", posp.getSlpCurrentCartridge());
        device.add("SlpSidewaysMaxChars", posp.getSlpSidewaysMaxChars());
        device.add("SlpSidewaysMaxLines", posp.getSlpSidewaysMaxLines());
      }

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "BarcodePrintedCount");
        addStat(device, "FormInsertionCount");
        addStat(device, "HomeErrorCount");
        addStat(device, "JournalCharacterPrintedCount");
        addStat(device, "JournalLinePrintedCount");
        addStat(device, "MaximumTempReachedCount");
        addStat(device, "NVRAMWriteCount");
        addStat(device, "PaperCutCount");
        addStat(device, "FailedPaperCutCount");
        addStat(device, "PrinterFaultCount");
        addStat(device, "PrintSideChangeCount");
        addStat(device, "FailedPrintSideChangeCount");
        addStat(device, "ReceiptCharacterPrintedCount");
        addStat(device, "ReceiptCoverOpenCount");
        addStat(device, "ReceiptLineFeedCount");
        addStat(device, "ReceiptLinePrintedCount");
        addStat(device, "SlipCharacterPrintedCount");
        addStat(device, "SlipCoverOpenCount");
        addStat(device, "SlipLineFeedCount");
        addStat(device, "SlipLinePrintedCount");
        addStat(device, "StampFiredCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * Scale reads all its values without checking the enabled state and adds calibration, good
   * weight read and rezero counters.
   */
  protected void addScaleProperties(CIMDevice device, UPOSManagementService upos) {
    ScaleService19 scale = (ScaleService19)upos.getService();

    try {
      // CapXxx
      device.add("CapDisplay", scale.getCapDisplay());
      device.add("CapDisplayText", scale.getCapDisplayText());
      device.add("CapPriceCalculating", scale.getCapPriceCalculating());
      device.add("CapStatusUpdate", scale.getCapStatusUpdate());
      device.add("CapTareWeight", scale.getCapTareWeight());
      device.add("CapZeroScale", scale.getCapZeroScale());

      // Non CapXxx
      device.add("MaxDisplayTextChars", scale.getMaxDisplayTextChars());
      device.add("MaximumWeight", scale.getMaximumWeight());
      device.add("WeightUnit", scale.getWeightUnit());

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "CalibrationCount");
        addStat(device, "GoodWeightReadCount");
        addStat(device, "RezeroCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * Like the motion sensor, the scanner adds only one counter and makes no service cast.
   */
  protected void addScannerProperties(CIMDevice device, UPOSManagementService upos) {
    try {
      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "GoodScanCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * Tone indicator adds two capability values plus a single counter.
   */
  protected void addToneIndicatorProperties(CIMDevice device, UPOSManagementService upos) {
    ToneIndicatorService19 tone = (ToneIndicatorService19)upos.getService();

    try {
      // CapXxx
      device.add("CapPitch", tone.getCapPitch());
      device.add("CapVolume", tone.getCapVolume());

      // Adding stats only if parsing worked
      if (!getUposStatsParser().isInError()) {
        // Statistics
        addStat(device, "ToneSoundedCount");
      }
    }
    catch (Exception e) {
      if (tracer.isOn()) {
        tracer.println("An error happen when getting "+upos.getDeviceCategory()+" properties.");
        tracer.print(e);
      }
    }
  }

  /**
   * Parses the statistics string into the shared parser and adds the counters and equipment
   * details that every category shares. On a parse error it traces and returns early, leaving the
   * parser in error so every category method also skips its counters. The device then has no Bus,
   * DeviceCategory or equipment values.
   */
  private void addCommonDevInfoStats(CIMDevice device, String uposStrStats) {
    // Parsing
    getUposStatsParser().parse(uposStrStats);

    // Testing if an error occured during the device info stat parsing. 
    if (getUposStatsParser().isInError()) {
      if (tracer.isOn()) {
        tracer.println("addCommonDevInfoStats :An error happen when getting "+device.getDeviceCategory()+" statistic properties.");
        tracer.print(getUposStatsParser().getError());
      }
      return;
    }    
    
    // Counters go through decode, so a missing or malformed value is stored as 0 rather than
    // failing.
    addStat(device, "HoursPoweredCount");
    addStat(device, "CommunicationErrorCount");
        
    // Bus property comes from the Interface element
    device.add("Bus", getUposStatsParser().getEquipmentElemValue("Interface"));

    // UnifiedPOSVersion property
    addEquipStat(device, "UnifiedPOSVersion");
    
    // DeviceCategory property
    device.add("DeviceCategory", getUposStatsParser().getEquipmentElemAttribute("DeviceCategory", "UPOS"));

    // Equipment values are added exactly as the parser returns them, without numeric conversion.
    // The parsed DeviceCategory above is a property separate from the category given to the
    // CIMDevice constructor.
    addEquipStat(device, "FirmwareRevision");
    addEquipStat(device, "ManufactureDate");
    addEquipStat(device, "ManufacturerName");
    addEquipStat(device, "MechanicalRevision");
    addEquipStat(device, "ModelName");
    addEquipStat(device, "SerialNumber");
    addEquipStat(device, "InstallDate");
  }

  /**
   * Returns the UposStatisticsParser and create the object if necesarry.
   * 
   * @return Returns the UposStatisticsParser.
   */
  protected UPOSStatisticsParser getUposStatsParser() {
    // Lazy creation means the parser exists only after the first call, and every later call
    // returns that same instance.
    if (statsParser == null) {
      statsParser = new UPOSStatisticsParser();
    }
    return statsParser;
  }

  /**
   * Method that allows to get the value of stat and put it in CIMDevice according to its name.
   * 
   * @param device CIMDevice in which we put the value got in table.
   * @param statName Statistic name to put in device.
   */
  protected void addEquipStat(CIMDevice device, String statName) {
    // Unlike addStat, the value is stored as returned, with no numeric decoding.
    device.add(statName, getUposStatsParser().getEquipmentElemValue(statName));
  }

  /**
   * Method to get the value of stat and save it in CIMDevice according to his name.
   * 
   * @param device CIMDevice to put the value of table
   * @param statName Name of statistic of device to be put in its cimDEvice.
   */
  protected void addStat(CIMDevice device, String statName) {
    // Reads the value from the event parameters of the parsed statistics and stores it as a long;
    // for example, "42" stores 42, and null text stores 0.
    device.add(statName, decode(getUposStatsParser().getEventParamValue(statName)));
  }

  /**
   * Method to get the value of stat and put it in the cimDevice,
   * using manufacturer specific values instead of event params.
   * 
   * @param device CIMDevice in which the value is put.
   * @param statName Name of Statistic of device to be put in its cimDevice.
   */
  protected void addManSpfcStat(CIMDevice device, String statName) {
    // Uses the same decoding as addStat and differs only in the part of the statistics the value
    // is taken from.
    device.add(statName, decode(getUposStatsParser().getEventManufacturerSpecificValue(statName)));
  }

  /**
   * Method to decode a String into a long. <p> If the String cannot be decoded into a long the value returned is 0
   * 
   * @param value String to be decoded.
   */
  long decode(String value) {
    // Long.decode accepts an optional sign with decimal, hexadecimal (0x, 0X or #) or octal
    // (leading 0) text: "0x1F" gives 31, "017" gives 15 and "12" gives 12.
    try {
      // Null and empty text short-circuit to 0 before Long.decode, which would otherwise reject
      // both.
      if (value == null || value.equals(EMPTY_STRING)) {
        return 0L;
      }
      return Long.decode(value).longValue();
    } catch (NumberFormatException e) {
      // Non-numeric text such as "abc" throws NumberFormatException and yields 0, and so does a
      // value outside the long range such as 9223372036854775808. A stored 0 therefore cannot be
      // told apart from a real zero count.
      if (tracer.isOn()) {
        tracer.println("Unable to decode \""+value+"\" to long type");
        tracer.print(e);
      }
      return 0L;
    }
  }
}
