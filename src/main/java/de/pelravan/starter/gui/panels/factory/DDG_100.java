package de.pelravan.starter.gui.panels.factory;

import de.pelravan.starter.Branding;
import de.pelravan.starter.BtStarter;
import de.pelravan.starter.StarterPanel;
import de.pelravan.starter.gui.ContentRow;
import de.pelravan.starter.gui.PropertyRow;
import de.pelravan.starter.gui.panels.PanelDeviceDetails;
import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.ProductLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JPanel;

/**
 * The main card holds only the name and details rows, plus an error row when the probe fails;
 * there are no launch rows.
 */
public class DDG_100 extends DevicePanelFactory {

	@Override
	void initDevice(JPanel panel, final Device dev, final StarterPanel owner) {
		panel.add(new ContentRow(dev.getName() + " (" + dev.getSernr() + ")"));
		panel.add(new ContentRow(BtStarter.res.getString("device.details"), 1, Branding.COLORS.get("FG2"), new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				owner.showCard(PanelDeviceDetails.PANEL_KEY, dev);
			}
		}));

		// Uses its own HTTP probe instead of dev.isReachable(). The probe blocks the building
		// thread until the exchange ends, fails or times out.
		if(!isReachable(dev)){
			System.out.println("Device not reachable");
			panel.add(new ContentRow("Unable to connect to device"));
			return;
		}
	}


	@Override
	ProductLoader initDeviceTests(JPanel panel, Device device, StarterPanel owner) {
		return null;
	}


	@Override
	void initDeviceDetails(JPanel panel, final Device device, StarterPanel owner) {
		panel.add(new ContentRow(device.getName()));
		panel.add(new PropertyRow(BtStarter.res.getString("details.sernr"), device.getSernr(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.firmware"), device.getVersion(), 1, Branding.COLORS.get("FG2")));
		panel.add(new PropertyRow(BtStarter.res.getString("details.host"), device.getHost(), 1, Branding.COLORS.get("FG2")));
		if(device.getNetmask() != null && device.getNetmask().length() > 0 && !"0.0.0.0".equals(device.getNetmask())){
			panel.add(new PropertyRow(BtStarter.res.getString("details.netmask"), device.getNetmask(), 1, Branding.COLORS.get("FG2")));
		}
	}
	
	
	/**
	 * Checks whether a device is online by sending an HTTP request to its host
	 * and looking at the response code and the server header.
	 * 
	 * @param device
	 * @return true if the device answered as expected
	 */
	private boolean isReachable(Device device) {
		// Stays false on any failure, such as a malformed host, a refused connection or an I/O
		// error, since every exception is caught below.
		boolean isOnline = false;
		HttpURLConnection connection = null;
		try {
			// The URL has no port or path, so the request goes to the root on the default HTTP
			// port 80; device.getPort() is not used.
			connection = (HttpURLConnection) new URL("http://" + device.getHost()).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			// Page not found and correct server header is most likely due to reachable device
			if(connection.getResponseCode() == 404 && "w3bab/1.0 http://www.bab-tec.de/".equals(connection.getHeaderField("Server"))){
				isOnline = true;
				System.out.println(device.getName() + " is reachable!");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(connection != null){
				connection.disconnect();
			}
		}
		return isOnline;
	}
}
