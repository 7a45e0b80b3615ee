package de.pelravan.starter.gui.panels.factory;

/**
 * Cards for this module type: a browser link and the basic details, as for a device without
 * cards of its own. It has no configuration tests.
 */
public class IcmV100 extends GenericDevicePanel {
}
