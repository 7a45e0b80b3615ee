/*
 * Holds the device, product loader and HTML path for an applet-loading card; every field can be
 * changed through setters and may be null.
 */
package de.pelravan.starter.gui.panels.params;

import de.pelravan.starter.model.Device;
import de.pelravan.starter.versions.ProductLoader;

import java.util.Optional;

public class AppletLoadPanelParameters extends AbstractPanelParameters{
	private Device device;
	private String htmlPath;
	private ProductLoader productLoader;
	
	public AppletLoadPanelParameters(Device device, ProductLoader productLoader, String htmlPath) {
		this.device = device;
		this.htmlPath = htmlPath;
		this.productLoader = productLoader;
	}
	
	/**
	 * All fields stay null here, so every getter returns an empty Optional until a setter fills
	 * it.
	 */
	public AppletLoadPanelParameters() {
		this.device = null;
		this.htmlPath = null;
		this.productLoader = null;
	}
	
	/**
	 * Getters wrap fields in Optional.ofNullable, so callers never receive null directly.
	 */
	public Optional<Device> getDevice() {
		return Optional.ofNullable(device);
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	public Optional<String> getHtmlPath() {
		return Optional.ofNullable(htmlPath);
	}
	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
	public Optional<ProductLoader> getProductLoader() {
		return Optional.ofNullable(productLoader);
	}
	public void setProductLoader(ProductLoader productLoader) {
		this.productLoader = productLoader;
	}
}
