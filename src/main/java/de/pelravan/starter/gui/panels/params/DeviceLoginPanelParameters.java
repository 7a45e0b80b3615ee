/*
 * Carries the device, the callback run with the entered Credentials, and optional input options
 * for a login card.
 */
package de.pelravan.starter.gui.panels.params;

import de.pelravan.starter.model.Device;
import de.pelravan.starter.utils.Callback;
import de.pelravan.starter.utils.Credentials;

import java.util.Optional;
import java.util.OptionalInt;

public class DeviceLoginPanelParameters extends AbstractPanelParameters {

	private Device device;
	private Callback<Credentials, Void> loginCallback;
	/**
	 * Boxed so that null can mean unset; getInputOptions turns null into OptionalInt.empty().
	 */
	private Integer inputOptions;

	/**
	 * The two-argument form leaves input options unset by delegating with null.
	 */
	public DeviceLoginPanelParameters(Device device, Callback<Credentials, Void> loginCallback) {
		this(device, loginCallback, null);
	}

	public DeviceLoginPanelParameters(Device device, Callback<Credentials, Void> loginCallback, Integer inputOptions) {
		this.device = device;
		this.loginCallback = loginCallback;
		this.inputOptions = inputOptions;
	}

	public Optional<Device> getDevice() {
		return Optional.ofNullable(device);
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Optional<Callback<Credentials, Void>> getLoginCallback() {
		return Optional.ofNullable(loginCallback);
	}

	public void setLoginCallback(Callback<Credentials, Void> loginCallback) {
		this.loginCallback = loginCallback;
	}

	public OptionalInt getInputOptions() {
		// Unboxes only after the null check, so an unset value never throws; LmV100 passes 2,
		// which yields OptionalInt.of(2).
		return inputOptions == null ? OptionalInt.empty() : OptionalInt.of(inputOptions);
	}

	public void setInputOptions(Integer inputOptions) {
		this.inputOptions = inputOptions;
	}
	
}
