/*
 * Parameter object with no fields; it carries nothing beyond its type.
 */
package de.pelravan.starter.gui.panels.params;

public class AboutPanelParameters extends AbstractPanelParameters {
	public AboutPanelParameters() {
	}
}
