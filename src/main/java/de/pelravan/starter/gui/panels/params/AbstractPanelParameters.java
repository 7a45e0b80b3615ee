/*
 * Empty common supertype extended by each of the panel parameter classes alongside it.
 */
package de.pelravan.starter.gui.panels.params;

public abstract class AbstractPanelParameters {}
