/*
 * Shows a device's test view. showInfo builds it into content through DevicePanelFactory and keeps
 * the returned ProductLoader, and hiding the panel sets that loader's configurationTestCancelled
 * flag.
 */
package de.pelravan.starter.gui.panels;

import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.panels.factory.DevicePanelFactory;
import de.pelravan.starter.gui.panels.params.DeviceTestPanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class PanelDeviceTest extends AbstractPanel<DeviceTestPanelParameters> {
    public static final String PANEL_KEY = PanelDeviceTest.class.getName();
   
    private ProductLoader loader;

    public PanelDeviceTest(StarterPanel panel) {
        super(panel);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                if (loader != null) {
                    // Only a loader from an earlier showInfo is flagged; before the first call,
                    // hiding does nothing.
                    loader.configurationTestCancelled = true;
                }
            }
        });
        init();
    }

    @Override
    public void showInfo(DeviceTestPanelParameters parameters) throws IllegalArgumentException {

        Device dev = parameters.getDevice().orElseThrow(() -> new IllegalArgumentException("Device is required"));

        content.removeAll();
        // Content is cleared first, so a new device replaces the previous test view.
        loader = DevicePanelFactory.getDeviceTestPanel(this.content, dev, owner);
    }

}
