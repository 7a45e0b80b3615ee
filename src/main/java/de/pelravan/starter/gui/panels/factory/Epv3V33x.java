/*
 * Builds one device's panel as an ordered column of ContentRow entries: an OpenJDK warning row,
 * the top rows, then titled start-page, visualisation and configuration groups. Each link row
 * holds a MouseAdapter that opens a browser at a device-relative path through
 * tryStartBrowserForDevice. Apart from the captured Device, the rows keep no state. Rows appear in
 * the order initDevice adds them, and subclasses reuse these protected add*Row helpers to assemble
 * their own sequences.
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

public class Epv3V33x extends Epv3V3xx {
    
    @Override
    void initDevice(JPanel panel, Device dev, StarterPanel super_comp) {

        addOpenJdkWarningRow(panel, dev, super_comp);

        // If addTopRowsAndCheckIfReachable returns false, the panel ends after the top rows, and
        // no category group or link row is added.
        if (!addTopRowsAndCheckIfReachable(panel, dev, super_comp)) {
            return;
        }

        // Each title row is added just before its links because rows show in add order, so
        // swapping the calls would put links under the wrong heading.
        addStartpageCategoryTitleRow(panel);
        addDefaultStartpageRow(panel, dev, super_comp);

        addVisuCategoryTitleRow(panel);
        addControlLRow(panel, dev, super_comp);
        addCubevisionRow(panel, dev, super_comp);
        addJavaControlRow(panel, dev, super_comp);
        addControlSRow(panel, dev, super_comp);

        addConfigCategoryTitleRow(panel);
        addJavaEditorRow(panel, dev, super_comp);
        addConfigToolRow(panel, dev, super_comp);
   }

    protected void addConfigCategoryTitleRow(JPanel panel) {
        panel.add(new ContentRow(BtStarter.getString("device.config")));
    }

    protected void addControlLRow(final JPanel panel, final Device dev, final StarterPanel super_comp) {
        panel.add(new ContentRow(BtStarter.getString("device.control_l"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // The adapter captures the final dev parameter, so a click opens /web.visu/ on the
                // device this row was built for.
                tryStartBrowserForDevice(dev, "/web.visu/");
            }
        }));
    }

    protected void addCubevisionRow(final JPanel panel, final Device dev, final StarterPanel super_comp) {
        panel.add(new ContentRow(BtStarter.getString("device.cubevision"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                tryStartBrowserForDevice(dev, "/web.cv/");
            }
        }));
    }

    protected void addDefaultStartpageRow(final JPanel panel, final Device dev, final StarterPanel super_comp) {
        panel.add(new ContentRow(BtStarter.getString("device.startpage_default"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // The scheme is HTTPS only when the device is virtual and Version.isNewerOrEqual
                // accepts its version against 3.9.9. For example, a virtual device at 3.9.9 gets
                // HTTPS, while a virtual device at 3.9.8 or any physical device gets HTTP.
                tryStartBrowserForDevice(dev, "/bmxJava2/default.php", null, (dev.isVirtualDevice() && Version.isNewerOrEqual(dev.getVersion(), "3.9.9") ? SupportedProtocolScheme.HTTPS : SupportedProtocolScheme.HTTP));
            }
        }));
    }

    protected void addStartpageCategoryTitleRow(JPanel panel) {
        panel.add(new ContentRow(BtStarter.getString("device.startpages")));
    }

    protected void addVisuCategoryTitleRow(JPanel panel) {
        panel.add(new ContentRow(BtStarter.getString("device.visualisations")));
    }

    protected void addVisu2CategoryTitleRow(JPanel panel) {
        panel.add(new ContentRow(BtStarter.getString("device.visualisations2")));
    }
}
