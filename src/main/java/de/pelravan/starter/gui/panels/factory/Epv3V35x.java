/*
 * Extends the device panel with a logic-editor link in the configuration group and, for suitable
 * hardware, a web firmware-update link at the end. initDevice repeats the inherited row sequence
 * instead of calling the superclass. A row added to a parent's sequence must therefore also be
 * added here to appear for this family.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.globals.Version;
import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.SupportedProtocolScheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class Epv3V35x extends Epv3V335 {
    /**
     * Lowest device version, checked with Version.isNewerOrEqual, for which the web
     * firmware-update row is offered.
     */
    private static final String WEB_FW_UPDATE_MIN_VERSION = "3.5.0";

    @Override
    void initDevice(JPanel panel, Device dev, StarterPanel super_comp) {

        addOpenJdkWarningRow(panel, dev, super_comp);

        if (!addTopRowsAndCheckIfReachable(panel, dev, super_comp)) {
            return;
        }

        addStartpageCategoryTitleRow(panel);
        addDefaultStartpageRow(panel, dev, super_comp);

        addVisuCategoryTitleRow(panel);
        addControlLRow(panel, dev, super_comp);
        addCubevisionRow(panel, dev, super_comp);
        addJavaControlRow(panel, dev, super_comp);
        addControlSRow(panel, dev, super_comp);

        addConfigCategoryTitleRow(panel);
        addJavaEditorRow(panel, dev, super_comp);
        // Placed between the Java editor and the config tool so it lists with the other
        // configuration links.
        addLogikEditorRow(panel, dev, super_comp);
        addConfigToolRow(panel, dev, super_comp);

        // All three checks must pass. For example, a physical, non-FM device at 3.5.0 gets the
        // row, while a virtual device or an FM-type device at any version does not.
        if(Version.isNewerOrEqual(dev.getVersion(), WEB_FW_UPDATE_MIN_VERSION) && !dev.isVirtualDevice() && !dev.isTypeEpV3FM()) {
            addWebUpdateRow(panel, dev, super_comp);
        }
    }

    protected void addLogikEditorRow(final JPanel panel, final Device dev, final StarterPanel super_comp) {
        panel.add(new ContentRow(BtStarter.getString("device.logic_editor"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // Unlike the start page, the switch to HTTPS at 3.9.9 here depends on the device
                // being of type EpV31 rather than on it being virtual.
                tryStartBrowserForDevice(dev, "/logic-editor/", null, (dev.isTypeEpV31() && Version.isNewerOrEqual(dev.getVersion(), "3.9.9") ? SupportedProtocolScheme.HTTPS : SupportedProtocolScheme.HTTP));
            }
        }));
    }

    protected void addWebUpdateRow(final JPanel panel, final Device dev, final StarterPanel super_comp) {
        panel.add(new ContentRow(BtStarter.getString("device.web_fw_update"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                tryStartBrowserForDevice(dev, "/update/", null, (Version.isNewerOrEqual(dev.getVersion(), "3.9.9") ? SupportedProtocolScheme.HTTPS : SupportedProtocolScheme.HTTP));
            }
        }));
    }
}
