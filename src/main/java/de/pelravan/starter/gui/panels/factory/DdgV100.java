/*
 * Builds the entry and details rows for a device family whose reachability is decided by its own
 * HTTP probe. The probe counts a device as reachable only when a request to the host on the HTTP
 * default port returns 404 together with one fixed Server header value. Any other reply, a timeout
 * or an exception counts as unreachable and adds an "Unable to connect" row. No device tests are
 * offered.
 */
package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.gui.panels.params.DeviceDetailsParameters;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.model.SupportedProtocolScheme;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.swing.JPanel;

public class DdgV100 extends DevicePanelFactory {

	@Override
	void initDevice(final JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		panel.add(new ContentRow(BtStarter.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				owner.showCard(PanelDeviceDetails.class, new DeviceDetailsParameters(dev));
			}
		}));

		// Uses the local probe rather than dev.isReachable; a reachable device gets no further
		// rows, so the panel holds just the name and details entries.
		if (!this.isReachable(dev)) {
			System.out.println("Device not reachable");
			panel.add(new ContentRow("Unable to connect to device"));
			return;
		}

	}

	@Override
	ProductLoader initDeviceTests(final JPanel panel, final Device device, final StarterPanel owner) {
		return null;
	}

	private boolean isReachable(final Device device) {
		boolean result = false;
		try {
			// The HTTP scheme only supplies the protocol name and default port; the URI has the
			// device host and no path, so the request targets the server root.
			final SupportedProtocolScheme dummyProtocol = SupportedProtocolScheme.HTTP;
			final URL url = new URI(dummyProtocol.getProtocolName(), null, device.getHost(), dummyProtocol.getDefaultPort(), null, null, null).toURL();
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect and read are each bounded at 3000 ms, so an absent host is reported
			// unreachable instead of blocking indefinitely.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			try {
				// getResponseCode sends the request; only status 404 combined with this exact
				// Server header counts, so a 200 from some other server still yields false.
				if (conn.getResponseCode() == 404 && "w3bab/1.0 http://www.device-vendor.example/".equals(conn.getHeaderField("Server"))) {
					result = true;
					System.out.println(device.getName() + " is reachable!");
				}
			} finally {
				// disconnect runs whether or not the check passes; exceptions from building the
				// URI, connecting or reading fall to the outer catch and leave result false.
				conn.disconnect();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	void initDeviceDetails(final JPanel panel, final Device device, final StarterPanel owner) {
		panel.add(new ContentRow(device.getName()));
		panel.add(new PropertyRow(BtStarter.getString("details.sernr"), device.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.getString("details.firmware"), device.getVersion(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.getString("details.host"), device.getHost(), 1, Branding.COLORS.get("FG2")));
		if (device.getNetmask() != null && !device.getNetmask().isEmpty() && !"0.0.0.0".equals(device.getNetmask())) {
			panel.add(new PropertyRow(BtStarter.getString("details.netmask"), device.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}

	}

}
