/*
 * Bundles what an applet start card needs: the device, a ProductLoader, an HTML path such as
 * "/enocean-editor.jsp", and an optional display name.
 */
package de.pelravan.starter.gui.panels.params;

import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.ProductLoader;

import java.util.Optional;

public class StartAppletPanelParameters extends AbstractPanelParameters {
	private Device device;
	private ProductLoader productLoader;
	private String htmlPath;
	private String appletName;
	
	public StartAppletPanelParameters(Device device, ProductLoader productLoader, String htmlPath) {
		// The three-argument form delegates with a null applet name, so getAppletName is empty.
		this(device, productLoader, htmlPath, null);
	}
	
	/**
	 * LmV100 passes the localized EnOcean label as appletName and a CVMLoader as the loader.
	 */
	public StartAppletPanelParameters(Device device, ProductLoader productLoader, String htmlPath,
			String appletName) {
		this.device = device;
		this.productLoader = productLoader;
		this.htmlPath = htmlPath;
		this.appletName = appletName;
	}
	
	/**
	 * Getters wrap fields with Optional.ofNullable; nothing is validated, so null arguments show
	 * up here as empty Optionals.
	 */
	public Optional<Device> getDevice() {
		return Optional.ofNullable(device);
	}
	public Optional<ProductLoader> getProductLoader() {
		return Optional.ofNullable(productLoader);
	}
	
	public Optional<String> getHtmlPath() {
		return Optional.ofNullable(htmlPath);
	}
	
	public Optional<String> getAppletName() {
		return Optional.ofNullable(appletName);
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	public void setProductLoader(ProductLoader productLoader) {
		this.productLoader = productLoader;
	}
	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
	public void setAppletName(String name) {
		this.appletName = name;
	}
}
