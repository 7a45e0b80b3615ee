/*
 * Chooses, for a device, which concrete subclass builds its main panel, its details panel and its
 * test panel, then hands the work to that subclass through the three abstract init methods.
 * Dispatch runs in two steps: a type ID regex, tested under each enabled branding flag in turn,
 * picks a family, and for some families a firmware version ladder then picks the panel. Every
 * subclass instance is created lazily in a static getter and reused for all later devices, so any
 * state a subclass keeps outlives a single call. The protected browser helpers let subclasses open
 * a device's web interface and, once a launch attempt does not throw, record the device in the
 * remembered pool.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;
import de.pelravan.starter.model.SupportedProtocolScheme;
import de.pelravan.starter.versions.ProductLoader;
import de.evbelor.utils.BrowserLauncher;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Optional;

import javax.swing.JPanel;

/**
 * Selects and fills the panels matching a device's vendor, type and firmware version.
 */
public abstract class DevicePanelFactory {

    /**
     * Firmware thresholds, each compared with Version.isNewerOrEqual against the device version.
     * In this class, the component builder, HOOC, logic editor and store credentials values form a
     * descending ladder in getEvbeLorDevicePanel. MIN_EPV31_FW_CV_WEB_EDITOR splits the V3.1
     * family, and MIN_VEP_FW_HTTPS_SUPPORT gates HTTPS for virtual devices. The values are public,
     * so changing one can also affect callers outside this class.
     */
    public final static String MIN_FM_EP_FW_HTTPS_ENFORCED = "3.9.9";
    public final static String MIN_VEP_FW_HTTPS_SUPPORT = "3.10.0";
    public final static String MIN_EP_FW_HOOC = "3.9.0";
    public final static String MIN_FM_EP_FW_HOOC = "3.9.9";
    public final static String MIN_EPV31_FW_CV_WEB_EDITOR = "3.10.0-pre1";
    public final static String MIN_EP_FW_OPENJDK_COMPATIBLE = "3.9.8";

    public final static String MIN_EP_FW_LOGIN_SECURE_COOKIE = "3.9.9";

    public final static String MIN_EP_FW_LOGIN_COOKIE = "3.9.4";

    public final static String MIN_EP_FW_LOGIC_EDITOR = "3.5.0-pre1";
    public final static String MIN_EP_FW_STORE_CREDENTIALS = "3.3.5-pre1";
    public final static String MIN_EP_FW_COMPONENT_BUILDER = "3.9.6-pre3";

    /**
     * Read when each subclass instance is constructed, and because each subclass is cached, that
     * happens once, at the first request for that panel.
     */
    protected BtStarter starter = BtStarter.getInstance();

    /**
     * Cache slots for the lazy getters below. Each stays null until its getter is first called and
     * then holds the one instance handed to every later caller. The slots are package-private, so
     * other classes in this package can read or replace them directly.
     */
    static DevicePanelFactory generic;
    static DevicePanelFactory apmV100;
    static DevicePanelFactory amV100;
    static DevicePanelFactory cvmV100;
    static DevicePanelFactory cvmxV100;
    static DevicePanelFactory dl2V100;
    static DevicePanelFactory ddgV100;
    static DevicePanelFactory fmV100;
    static DevicePanelFactory icmV100;
    static DevicePanelFactory ke2V100;
    static DevicePanelFactory lmV100;
    static DevicePanelFactory lomV100;

    static DevicePanelFactory epv1V0317;
    static DevicePanelFactory epv2V078;
    static DevicePanelFactory epv21V011x;
    static DevicePanelFactory epv3V39y;
    static DevicePanelFactory epv3V39x;

    static DevicePanelFactory epv3V310x;

    static DevicePanelFactory epv3V35x;
    static DevicePanelFactory epv3V335;
    static DevicePanelFactory epv3V33x;
    static DevicePanelFactory epv3V3xx;

    static DevicePanelFactory ipcR1;
    static DevicePanelFactory ipcR4;
    static DevicePanelFactory ipcR5;
    static DevicePanelFactory ipcR8;

    static DevicePanelFactory iipcV1xx;

    /**
     * This is the same lazy pattern every getter in this block follows: create on the first call,
     * return the cached object afterwards. The generic instance is the fallback that
     * getDevicePanel and getDeviceDetailsPanel fill when no type branch returns.
     */
    public static DevicePanelFactory getGenericPanel() {
        if (generic == null) {
            generic = new GenericDevicePanel();
        }
        return generic;
    }

    public static DevicePanelFactory getApmV100Panel() {
        if (apmV100 == null) {
            apmV100 = new ApmV100();
        }
        return apmV100;
    }

    public static DevicePanelFactory getAmV100Panel() {
        if (amV100 == null) {
            amV100 = new AmV100();
        }
        return amV100;
    }

    public static DevicePanelFactory getCvmV100Panel() {
        if (cvmV100 == null) {
            cvmV100 = new CvmV100();
        }
        return cvmV100;
    }

    public static DevicePanelFactory getCvmxV100Panel() {
        if (cvmxV100 == null) {
            cvmxV100 = new CvmxV100();
        }
        return cvmxV100;
    }

    public static DevicePanelFactory getDl2V100Panel() {
        if (dl2V100 == null) {
            dl2V100 = new Dl2V100();
        }
        return dl2V100;
    }

    public static DevicePanelFactory getDdgV100Panel() {
        if (ddgV100 == null) {
            ddgV100 = new DdgV100();
        }
        return ddgV100;
    }

    public static DevicePanelFactory getFmV100Panel() {
        if (fmV100 == null) {
            fmV100 = new FmV100();
        }
        return fmV100;
    }

    public static DevicePanelFactory getIcmV100Panel() {
        if (icmV100 == null) {
            icmV100 = new IcmV100();
        }
        return icmV100;
    }

    public static DevicePanelFactory getKe2V100Panel() {
        if (ke2V100 == null) {
            ke2V100 = new Ke2V100();
        }
        return ke2V100;
    }

    public static DevicePanelFactory getLmV100Panel() {
        if (lmV100 == null) {
            lmV100 = new LmV100();
        }
        return lmV100;
    }

    public static DevicePanelFactory getLomV100Panel() {
        if (lomV100 == null) {
            lomV100 = new LomV100();
        }
        return lomV100;
    }

    public static DevicePanelFactory getEpv1V0317DevicePanel() {
        if (epv1V0317 == null) {
            epv1V0317 = new Epv1V0317();
        }
        return epv1V0317;
    }

    public static DevicePanelFactory getEpv2V078DevicePanel() {
        if (epv2V078 == null) {
            epv2V078 = new Epv2V078();
        }
        return epv2V078;
    }

    public static DevicePanelFactory getEpv21V011xDevicePanel() {
        if (epv21V011x == null) {
            epv21V011x = new Epv21V011x();
        }
        return epv21V011x;
    }

    public static DevicePanelFactory getEpv3V39xDevicePanel() {
        if (epv3V39x == null) {
            epv3V39x = new Epv3V39x();
        }
        return epv3V39x;
    }

    public static DevicePanelFactory getEpv3V39yDevicePanel() {
        if (epv3V39y == null) {
            epv3V39y = new Epv3V39y();
        }
        return epv3V39y;
    }

    public static DevicePanelFactory getEpv3V310xDevicePanel() {
        if (epv3V310x == null) {
            epv3V310x = new Epv3V310x();
        }
        return epv3V310x;
    }

    public static DevicePanelFactory getEpv3V35xPanel() {
        if (epv3V35x == null) {
            epv3V35x = new Epv3V35x();
        }
        return epv3V35x;
    }

    public static DevicePanelFactory getEpv3V335DevicePanel() {
        if (epv3V335 == null) {
            epv3V335 = new Epv3V335();
        }
        return epv3V335;
    }

    public static DevicePanelFactory getEpv3V33xDevicePanel() {
        if (epv3V33x == null) {
            epv3V33x = new Epv3V33x();
        }
        return epv3V33x;
    }

    public static DevicePanelFactory getEpv3V3xxDevicePanel() {
        if (epv3V3xx == null) {
            epv3V3xx = new Epv3V3xx();
        }
        return epv3V3xx;
    }

    public static DevicePanelFactory getIpcR1DevicePanel() {
        if (ipcR1 == null) {
            ipcR1 = new IpcR1();
        }
        return ipcR1;
    }

    public static DevicePanelFactory getIpcR5DevicePanel() {
        if (ipcR5 == null) {
            ipcR5 = new IpcR5();
        }
        return ipcR5;
    }

    public static DevicePanelFactory getIpcR4DevicePanel() {
        if (ipcR4 == null) {
            ipcR4 = new IpcR4();
        }
        return ipcR4;
    }

    public static DevicePanelFactory getIpcR8DevicePanel() {
        if (ipcR8 == null) {
            ipcR8 = new IpcR8();
        }
        return ipcR8;
    }

    public static DevicePanelFactory getIipcV1xxDevicePanel() {
        if (iipcV1xx == null) {
            iipcV1xx = new IipcV1xx();
        }
        return iipcV1xx;
    }

    /**
     * Clears the panel before anything else, so whatever path follows, the old content is gone.
     * The three branding flags are checked independently and in order, so if more than one is set,
     * the earliest matching type branch wins. Only when no branch returns is the generic panel
     * filled and a message printed to standard output.
     */
    public static void getDevicePanel(JPanel panel, Device device, final StarterPanel fen) {
        panel.removeAll();
        // A null version ends the call here, before any Version comparison, leaving the panel
        // empty and skipping the generic fallback.
        if (device.getVersion() == null) {
            return;
        }
        if (Branding.isTrue("VENDOR_PELRAVAN")) {
            // Branches are tested top to bottom and the first match wins. Type IDs such as "BT010"
            // plus five digits plus "35" match both this pattern and the 3[15] one below, so they
            // go to getEvbeLorDevicePanel, not the V3.1 panel.
            if (device.isType("BT0(10|30|50|20|11|51|21|14|54|70)\\d{5}3[05]") || device.isType("BT0(12|10|30|50|20|11|51|21|70)\\d{5}11")) {
                getEvbeLorDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT0(10|14|30|54)\\d{5}3[15]")) {
                getEvbeLorV31DevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT1(0|1|2|3|4|5|9)4\\d{5}(1|2|4)0")) {
                getAPMDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT1(0|2)2\\d{5}(1|2|3)0")) {
                getAMDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT1(0|1|2|3|9)3\\d{5}(1|2)0")) {
                getCVMDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT00(1|2|3|4)\\d{5}(2|4)0")) {
                getCVMXDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT201\\d{5}20")) {
                getDL2DevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT(04\\d{6}10|1[1-9]7\\d{5}20)")) {
                getDDGDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT301\\d{7}")) {
                getFMDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT107\\d{5}20")) {
                getICMDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT202\\d{5}20")) {
                getKE2DevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT1(0|3)6\\d{5}20")) {
                getLMDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT128\\d{5}20")) {
                getLOMDevicePanel(panel, device, fen);
                return;
            }
        }
        if (Branding.isTrue("VENDOR_BERKER")) {
            // Both endings go to getEvbeLorDevicePanel, which splits them again by version: IDs
            // ending in 30 use the R8/R5 ladder and IDs ending in 11 use the R4/R1 ladder.
            if (device.isType("BT090\\d{5}30")) {
                getEvbeLorDevicePanel(panel, device, fen);
                return;
            } else if (device.isType("BT090\\d{5}11")) {
                getEvbeLorDevicePanel(panel, device, fen);
                return;
            }
        }
        if (Branding.isTrue("VENDOR_INTERRA")) {
            if (device.isType("BT091\\d{5}30")) {
                getEvbeLorDevicePanel(panel, device, fen);
                return;
            }
        }
        // Reached only when no branch above returned, including the case where no branding flag is
        // set. Devices handed to getEvbeLorDevicePanel never get here, even when that method finds
        // no matching version.
        getGenericPanel().initDevice(panel, device, fen);
        System.out.println("no device panel for version " + device.getVersion());
    }

    private static void getAPMDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getApmV100Panel().initDevice(panel, device, fen);
    }

    private static void getAMDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getAmV100Panel().initDevice(panel, device, fen);
    }

    private static void getCVMDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getCvmV100Panel().initDevice(panel, device, fen);
    }

    private static void getCVMXDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getCvmxV100Panel().initDevice(panel, device, fen);
    }

    private static void getDL2DevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getDl2V100Panel().initDevice(panel, device, fen);
    }

    private static void getDDGDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getDdgV100Panel().initDevice(panel, device, fen);
    }

    private static void getFMDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getFmV100Panel().initDevice(panel, device, fen);
    }

    private static void getICMDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getIcmV100Panel().initDevice(panel, device, fen);
    }

    private static void getKE2DevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getKe2V100Panel().initDevice(panel, device, fen);
    }

    private static void getLMDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getLmV100Panel().initDevice(panel, device, fen);
    }

    private static void getLOMDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        getLomV100Panel().initDevice(panel, device, fen);
    }

    /**
     * Second dispatch step for the types routed here. Within each family, versions are tested from
     * the highest threshold down and the first isNewerOrEqual match wins, so each ladder must stay
     * in descending order. When no rung matches, the method returns without filling anything, and
     * the panel cleared by getDevicePanel stays empty.
     */
    private static void getEvbeLorDevicePanel(JPanel panel, Device device, StarterPanel fen) {
        if (Branding.isTrue("VENDOR_PELRAVAN")) {
            if (device.isType("BT0(10|30|50|20|11|51|21|14|54|70)\\d{5}3[05]")) {
                // A version at or above 3.9.0 but below 3.9.6-pre3 fails this test and takes the
                // Epv3V39x branch next. A version at or above 3.5.0-pre1 but below 3.9.0 reaches
                // Epv3V35x.
                if (Version.isNewerOrEqual(device.getVersion(), MIN_EP_FW_COMPONENT_BUILDER)) {
                    getEpv3V39yDevicePanel().initDevice(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), MIN_EP_FW_HOOC)) {
                    getEpv3V39xDevicePanel().initDevice(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), MIN_EP_FW_LOGIC_EDITOR)) {
                    getEpv3V35xPanel().initDevice(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), MIN_EP_FW_STORE_CREDENTIALS)) {
                    getEpv3V335DevicePanel().initDevice(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "3.3.0-pre1")) {
                    getEpv3V33xDevicePanel().initDevice(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "3.0.0-pre1")) {
                    getEpv3V3xxDevicePanel().initDevice(panel, device, fen);
                    return;
                }
            }
            // Both windows are inclusive at each end, so 0.7.8, 0.8.0, 0.11.7 and 0.11.8 all
            // match. A version above 0.8.0 and below 0.11.7 matches neither window and leaves the
            // panel empty.
            if (device.isType("BT0(12|10|30|50|20|11|51|21|70)\\d{5}11")) {
                if (Version.isNewerOrEqual(device.getVersion(), "0.7.8")
                        && Version.isOlderOrEqual(device.getVersion(), "0.8.0")) {
                    getEpv2V078DevicePanel().initDevice(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "0.11.7")
                        && Version.isOlderOrEqual(device.getVersion(), "0.11.8")) {
                    getEpv21V011xDevicePanel().initDevice(panel, device, fen);
                    return;
                }
            }
            if (device.isType("0.3.17")) {
                if (Version.isEqualTo(device.getVersion(), "0.3.17")) {
                    getEpv1V0317DevicePanel().initDevice(panel, device, fen);
                    return;
                }
            }
        }
        if (Branding.isTrue("VENDOR_BERKER")) {
            // Versions from 1.8.0-pre1 up get the R8 panel, and those from 1.5.0 up to just below
            // 1.8.0-pre1 get the R5 panel. Anything older returns with the panel empty.
            if (device.isType("BT090\\d{5}30")) {
                if (Version.isNewerOrEqual(device.getVersion(), "1.8.0-pre1")) {
                    getIpcR8DevicePanel().initDevice(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "1.5.0")) {
                    getIpcR5DevicePanel().initDevice(panel, device, fen);
                    return;
                }
            }
            if (device.isType("BT090\\d{5}11")) {
                // Versions 1.4.0 and newer map to R4, and versions from 1.1.0-pre1 up to just
                // below 1.4.0 map to R1. Older firmware leaves the panel empty.
                if (Version.isNewerOrEqual(device.getVersion(), "1.4.0")) {
                    getIpcR4DevicePanel().initDevice(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "1.1.0-pre1")) {
                    getIpcR1DevicePanel().initDevice(panel, device, fen);
                    return;
                }
            }
        }
        if (Branding.isTrue("VENDOR_INTERRA")) {
            if (device.isType("BT091\\d{5}30")) {
                // VENDOR_INTERRA types below 1.0.0 match no rung and leave the panel empty.
                if (Version.isNewerOrEqual(device.getVersion(), "1.0.0")) {
                    getIipcV1xxDevicePanel().initDevice(panel, device, fen);
                    return;
                }
            }
        }
    }

    /**
     * Does nothing unless VENDOR_PELRAVAN is set, leaving the cleared panel empty.
     */
    private static void getEvbeLorV31DevicePanel(JPanel panel, Device device, StarterPanel fen) {
        if (Branding.isTrue("VENDOR_PELRAVAN")) {
            // Once the flag is set this family has no empty case: every version fills either
            // Epv3V310x or Epv3V39y.
            if (Version.isNewerOrEqual(device.getVersion(), MIN_EPV31_FW_CV_WEB_EDITOR)) {
                getEpv3V310xDevicePanel().initDevice(panel, device, fen);
            } else {
                // older firmware falls back to the 3.9.6+ panel
                System.out.println("no");
                getEpv3V39yDevicePanel().initDevice(panel, device, fen);
            }
        }
    }

    /**
     * Unlike getDevicePanel, EvbeLor types are split here by version alone. Every version from
     * 3.3.5-pre1 on shares the Epv3V335 details panel, and unmatched devices fall back to the
     * generic details panel.
     */
    public static void getDeviceDetailsPanel(JPanel panel, Device device, final StarterPanel fen) {
        panel.removeAll();
        if (Branding.isTrue("VENDOR_PELRAVAN")) {
            if (device.isType("0.3.17")) {
                if (Version.isEqualTo(device.getVersion(), "0.3.17")) {
                    System.out.println("DETAILS VERSION 1");
                }
            }
            // An EvbeLor type whose version fits none of the ranges below drops through to the
            // checks that follow. An ID ending in 35 with one of the listed prefixes then still
            // matches the V3.1 pattern.
            if (device.isType("BT0(10|30|50|20|11|51|21|14|54|70)\\d{5}3[05]") || device.isType("BT0(12|10|30|50|20|11|51|21|70)\\d{5}11")) {
                if (Version.isNewerOrEqual(device.getVersion(), "0.7.8")
                        && Version.isOlderOrEqual(device.getVersion(), "0.8.0")) {
                    getEpv2V078DevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "0.11.7")
                        && Version.isOlderOrEqual(device.getVersion(), "0.11.8")) {
                    getEpv21V011xDevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), MIN_EP_FW_STORE_CREDENTIALS)) {
                    getEpv3V335DevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "3.0.0-pre1")) {
                    getEpv3V3xxDevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                }
            }
            // Every V3.1 type gets the Epv3V39y details whatever its version, unlike
            // getEvbeLorV31DevicePanel, which picks Epv3V310x for firmware from 3.10.0-pre1 on.
            if (device.isType("BT0(10|14|30|54)\\d{5}3[15]")) {
                getEpv3V39yDevicePanel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT1(0|1|2|3|4|5|9)4\\d{5}(1|2|4)0")) {
                getApmV100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT1(0|2)2\\d{5}(1|2|3)0")) {
                getAmV100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT1(0|1|2|3|9)3\\d{5}(1|2)0")) {
                getCvmV100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT00(1|2|3|4)\\d{5}(2|4)0")) {
                getCvmxV100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT201\\d{5}20")) {
                getDl2V100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT(04\\d{6}10|1[1-9]7\\d{5}20)")) {
                getDdgV100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT301\\d{7}")) {
                getFmV100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT107\\d{5}20")) {
                getIcmV100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT202\\d{5}20")) {
                getKe2V100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT1(0|3)6\\d{5}20")) {
                getLmV100Panel().initDeviceDetails(panel, device, fen);
                return;
            } else if (device.isType("BT128\\d{5}20")) {
                getLomV100Panel().initDeviceDetails(panel, device, fen);
                return;
            }
        }
        if (Branding.isTrue("VENDOR_BERKER")) {
            // These are the same version ladders as in getEvbeLorDevicePanel, but here an
            // unmatched version falls through to the generic details panel instead of leaving the
            // panel empty.
            if (device.isType("BT090\\d{5}30")) {
                if (Version.isNewerOrEqual(device.getVersion(), "1.8.0-pre1")) {
                    getIpcR8DevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "1.5.0")) {
                    getIpcR5DevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                }
            }
            if (device.isType("BT090\\d{5}11")) {
                if (Version.isNewerOrEqual(device.getVersion(), "1.4.0")) {
                    getIpcR4DevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                } else if (Version.isNewerOrEqual(device.getVersion(), "1.1.0-pre1")) {
                    getIpcR1DevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                }
            }
        }
        if (Branding.isTrue("VENDOR_INTERRA")) {
            if (device.isType("BT091\\d{5}30")) {
                if (Version.isNewerOrEqual(device.getVersion(), "1.0.0")) {
                    getIipcV1xxDevicePanel().initDeviceDetails(panel, device, fen);
                    return;
                }
            }
        }
        // Reached by every device that no branch above claimed, including EvbeLor types whose
        // version lies outside all of the ranges.
        getGenericPanel().initDeviceDetails(panel, device, fen);
        System.out.println("no device details panel for version " + device.getVersion());
    }

    /**
     * Returns the loader built by the chosen subclass's initDeviceTests, or null when no family
     * offers tests, so callers must check for null. Unlike the other two dispatchers, this method
     * never calls removeAll on the panel itself.
     */
    public static ProductLoader getDeviceTestPanel(JPanel panel, Device device, StarterPanel fen) {
        if (Branding.isTrue("VENDOR_PELRAVAN")) {
            if ((device.isType("BT0(10|30|50|20|11|51|21|14|54|70)\\d{5}3[05]") || device.isType("BT0(12|10|30|50|20|11|51|21|70)\\d{5}11"))) {
                // Any EvbeLor version from 3.0.0-pre1 on uses the Epv3V3xx tests, whatever finer
                // panel getEvbeLorDevicePanel chose. Older versions fall through and, since
                // nothing later matches them, yield null.
                if (Version.isNewerOrEqual(device.getVersion(), "3.0.0-pre1")) {
                    return getEpv3V3xxDevicePanel().initDeviceTests(panel, device, fen);
                }
            }
            if (device.isType("BT0(10|14|30|54)\\d{5}3[15]")) {
                return getEpv3V39yDevicePanel().initDeviceTests(panel, device, fen);
            }
        }
        if (Branding.isTrue("VENDOR_BERKER")) {
            // Only firmware from 1.8.0-pre1 on offers tests here. IDs ending in 30 with older
            // firmware, and all IDs ending in 11, return null.
            if (device.isType("BT090\\d{5}30")) {
                if (Version.isNewerOrEqual(device.getVersion(), "1.8.0-pre1")) {
                    return getIpcR8DevicePanel().initDeviceTests(panel, device, fen);
                }
            }
        }
        if (Branding.isTrue("VENDOR_INTERRA")) {
            if (device.isType("BT091\\d{5}30")) {
                if (Version.isNewerOrEqual(device.getVersion(), "1.0.0")) {
                    return getIipcV1xxDevicePanel().initDeviceTests(panel, device, fen);
                }
            }
        }
        return null;
    }

    /**
     * Opens a ready-made URI as given, skipping the protocol choice and the virtual-device check
     * that tryStartBrowserForDevice performs.
     */
    protected void startBrowser(URI fullUrl, Device forDevice) {
        tryOpenBrowserApplication(fullUrl, forDevice);
    }

    /**
     * Both shorter overloads pass null for whatever they omit, so the four-argument version builds
     * a URI with no query and takes the protocol from the preferences.
     */
    protected void tryStartBrowserForDevice(Device forDevice, String withPath) {
        tryStartBrowserForDevice(forDevice, withPath, null, null);
    }

    protected void tryStartBrowserForDevice(Device forDevice, String withPath, String withQuery) {
        tryStartBrowserForDevice(forDevice, withPath, withQuery, null);
    }

    /**
     * Opens the device's web interface; virtual devices without HTTPS support always use HTTP.
     */
    protected void tryStartBrowserForDevice(Device forDevice, String withPath, String withQuery, SupportedProtocolScheme protocolToUse) {
        SupportedProtocolScheme protocol = SupportedProtocolScheme.HTTP;
        // The protocol stays HTTP only for a virtual device whose version is below 3.10.0. Every
        // real device, and every virtual one at or above that version, uses protocolToUse when it
        // is given and otherwise the preference setting.
        if (!forDevice.isVirtualDevice() || Version.isNewerOrEqual(forDevice.getVersion(), MIN_VEP_FW_HTTPS_SUPPORT)) {
            // The method reference evaluates StarterPreferences.getInstance().getSettings()
            // immediately, even when protocolToUse is non-null. Only the getProtocolToUse call
            // itself is deferred until orElseGet needs it.
            protocol = Optional.ofNullable(protocolToUse).orElseGet(StarterPreferences.getInstance().getSettings()::getProtocolToUse);
        }
        try {
            // The seven-argument URI constructor quotes illegal characters in the path and the
            // query. Because a host is given, a non-empty path that does not start with a slash
            // makes it throw URISyntaxException, which the catch below prints. A port of -1 leaves
            // the port out of the URI.
            URI fullUrl = new URI(protocol.getProtocolName(), null, forDevice.getHost(), protocol.getPortOverride(forDevice.getHttpPort(), forDevice.getHttpsPort()), withPath, withQuery, null);
            tryOpenBrowserApplication(fullUrl, forDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the device in the remembered pool only after a launch attempt did not throw; the
     * second argument is true for real devices and false for virtual ones. A URI that cannot be
     * turned into a URL returns silently, with nothing opened and nothing recorded.
     */
    private static void tryOpenBrowserApplication(URI fullUrl, Device forDevice) {
        URL url;
        try {
            url = fullUrl.toURL();
        } catch (MalformedURLException e1) {
            return;
        }
        // If the launcher throws, its exception is dropped and the command-line attempt below runs
        // instead.
        try {
            BrowserLauncher.openURL(url.toString());
            StarterPreferences.getInstance().getRememberedDevicePool().addDevice(forDevice, !forDevice.isVirtualDevice());
            return;
        } catch (Exception e) {
            // fall back to launching firefox directly
        }
        try {
            // exec(String) splits the command on whitespace, so the URL becomes the second token.
            // Success here only means the process started, not that a page loaded.
            Runtime.getRuntime().exec("firefox " + url);
            StarterPreferences.getInstance().getRememberedDevicePool().addDevice(forDevice, !forDevice.isVirtualDevice());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three abstract methods are package-private, so every subclass must live in this package.
     * This one is called only from the getDevicePanel dispatch, after the panel has been cleared.
     */
    abstract void initDevice(JPanel panel, Device device, StarterPanel fen);

    /**
     * Called only from getDeviceDetailsPanel, after the panel has been cleared.
     */
    abstract void initDeviceDetails(JPanel panel, Device device, StarterPanel fen);

    /**
     * Called from getDeviceTestPanel on a panel that has not been cleared, and the returned loader
     * is passed straight back to that method's caller.
     */
    abstract ProductLoader initDeviceTests(JPanel panel, Device device, StarterPanel fen);
}
