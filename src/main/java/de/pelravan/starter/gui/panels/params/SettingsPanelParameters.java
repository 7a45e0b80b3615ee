/*
 * Parameter object with no fields; the constructor sets nothing.
 */
package de.pelravan.starter.gui.panels.params;

public class SettingsPanelParameters extends AbstractPanelParameters {
	public SettingsPanelParameters() {
	}
}
