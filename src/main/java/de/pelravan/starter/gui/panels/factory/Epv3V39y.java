/*
 * Builds the panel for this family without calling super. It adds a component-builder link to the
 * configuration group and loosens the gates on the trailing update and remote-access rows.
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

public class Epv3V39y extends Epv3V39x {

    @Override
    void initDevice(JPanel panel, Device dev, StarterPanel super_comp) {
        // The OpenJDK warning shows only for versions below 3.9.8, so a device at 3.9.8 or later
        // skips it.
        if (Version.isOlderThan(dev.getVersion(), "3.9.8")) {
            addOpenJdkWarningRow(panel, dev, super_comp);
        }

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
        addLogikEditorRow(panel, dev, super_comp);
        addComponentBuilderRow(panel, dev, super_comp);
        addConfigToolRow(panel, dev, super_comp);

        // Unlike Epv3V35x, the web update row has no minimum-version check here. Unlike Epv3V39x,
        // the remote-access row is not gated on dev.isReachable(); reaching this point already
        // required addTopRowsAndCheckIfReachable to return true.
        if (!dev.isVirtualDevice()) {
            if (!dev.isTypeEpV3FM()) {
                addWebUpdateRow(panel, dev, super_comp);
            }
            // Non-FM devices always get the remote-access row, while an FM-type device gets it
            // only from 3.9.9, so an FM device at 3.9.8 has none.
            if (!dev.isTypeEpV3FM() || (dev.isTypeEpV3FM() && Version.isNewerOrEqual(dev.getVersion(), "3.9.9"))) {
                addRemoteAccessRow(panel, dev, super_comp);
            }
        }
    }

    protected void addComponentBuilderRow(final JPanel panel, final Device dev, final StarterPanel super_comp) {
        panel.add(new ContentRow(BtStarter.getString("device.component_builder"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                tryStartBrowserForDevice(dev, "/component-builder/", null, (Version.isNewerOrEqual(dev.getVersion(), "3.9.9") ? SupportedProtocolScheme.HTTPS : SupportedProtocolScheme.HTTP));
            }
        }));
    }
}
