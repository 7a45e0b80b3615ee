package de.pelravan.globals.knx.address;

/**
 * Notified by an EIBAddressObject2 when one of its addresses got a newer value telegram.
 */
public interface EIBAddressListener2 {

	void addressUpdated(EIBAddressObject2 addressObject);
}
