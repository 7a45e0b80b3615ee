/*
 * Parameter object with no fields; its constructor body is empty.
 */
package de.pelravan.starter.gui.panels.params;

public class IntroPanelParameters extends AbstractPanelParameters {
	public IntroPanelParameters() {
		
	}
}
