/*
 * Carries a device and a callback that receives entered credentials and returns a Boolean; either
 * may be null, and its getter then returns empty.
 */
package de.pelravan.starter.gui.panels.params;

import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;

import java.util.Optional;

public class DeviceCredentialsPanelParameters extends AbstractPanelParameters{
	private Device device;
	private Callback<Credentials, Boolean> callback;
	
	public DeviceCredentialsPanelParameters() {
		this.device = null;
		this.callback = null;
	}

	/**
	 * LmV100 passes a callback built by CVMLoader.makeVerifyAdminCredentialsCallback and adapted
	 * with Credentials::getPassword.
	 */
	public DeviceCredentialsPanelParameters(Device device, Callback<Credentials, Boolean> callback) {
		this.device = device;
		this.callback = callback;
	}

	public Optional<Callback<Credentials, Boolean>> getCallback() {
		return Optional.ofNullable(callback);
	}

	public void setCallback(Callback<Credentials, Boolean> callback) {
		this.callback = callback;
	}

	public Optional<Device> getDevice() {
		return Optional.ofNullable(device);
	}

	public void setDevice(Device device) {
		this.device = device;
	}
}
