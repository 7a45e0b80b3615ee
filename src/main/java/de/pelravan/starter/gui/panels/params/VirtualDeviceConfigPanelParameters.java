/*
 * Parameter object with no fields; it carries nothing beyond its type.
 */
package de.pelravan.starter.gui.panels.params;

public class VirtualDeviceConfigPanelParameters extends AbstractPanelParameters {
	public VirtualDeviceConfigPanelParameters() {
	}
}
