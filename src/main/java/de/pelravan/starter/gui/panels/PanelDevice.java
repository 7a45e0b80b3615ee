package de.pelravan.starter.gui.panels;

import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.panels.factory.DevicePanelFactory;
import de.pelravan.starter.gui.panels.params.DevicePanelParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.StarterPreferences;

import java.awt.EventQueue;

public class PanelDevice extends AbstractPanel<DevicePanelParameters> {
	private Device dev;

	public PanelDevice(StarterPanel owner) {
		super(owner);
		init();
		// Re-renders only while visible and only for the device last passed to showInfo. Before
		// the first showInfo, dev is null and never matches. The update threads fire off the
		// event thread, so the re-render is posted to it.
		StarterPreferences.getInstance().getRememberedDevicePool().addDevicePropertyListener((device) -> EventQueue.invokeLater(() -> {
			if (isShowing() && device.equals(dev)) {
				showInfo(new DevicePanelParameters(dev));
			}
		}));
	}

	@Override
	public void showInfo(DevicePanelParameters params) throws IllegalArgumentException {
		// Kept in a field so the property listener can compare against it.
		dev = params.getDevice().orElseThrow(() -> new IllegalArgumentException("Device must not be null"));
		content.removeAll();
		DevicePanelFactory.getDevicePanel(content, dev, owner);
	}
}
