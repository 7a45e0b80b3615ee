/*
 * Holds the remembered devices in insertion order, one per serial, plus one polling
 * DeviceUpdateThread per device being updated. Adding and removing usually save the
 * StarterPreferences singleton, and DevicePropertyListeners hear of changes that the update
 * threads report after each poll. Each method that touches updateThreads is synchronized on the
 * pool.
 */
package de.pelravan.starter.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.EventListenerList;

public class DevicePool {

	private EventListenerList listener = new EventListenerList();
	private ArrayList<Device> devices = new ArrayList<Device>();
	private HashMap<Device, DeviceUpdateThread> updateThreads = new HashMap<Device, DeviceUpdateThread>();

	public void addDevice(Device dev) {
		addDevice(dev, true);
	}

	/**
	 * Virtual devices are dropped; a device with a known serial replaces the old entry and moves
	 * to the end. The break right after the removal ends the for-each before it can advance over
	 * the modified list, and existing entries must have non-null serials. save is false while
	 * StarterPreferences loads, so loading writes nothing back.
	 */
	public void addDevice(Device dev, boolean save) {
		if(dev.isVirtualDevice()) {
			return;
		}
		for (Device old : devices) {
			if (old.getSernr().equals(dev.getSernr())) {
				devices.remove(old);
				System.out.println("replacing device with serial number: "
						+ dev.getSernr());
				break;
			}
		}
		devices.add(dev);
		if (save) {
			StarterPreferences.getInstance().save();
		}
	}

	/**
	 * Returns a snapshot array; changing it does not change the pool.
	 */
	public Device[] getDevices() {
		return devices.toArray(new Device[devices.size()]);
	}

	public Device[] getAutostartDevices() {
		List<Device> result = new ArrayList<>();
		for (Device dev : devices) {
			if (dev.isAutostartEnabled()) {
				result.add(dev);
			}
		}
		return result.toArray(new Device[result.size()]);
	}

	/**
	 * sernr must not be null; the first matching device is returned, or null if none.
	 */
	public Device getDevice(String sernr) {
		for (Device dev : devices) {
			if (sernr.equals(dev.getSernr())) {
				return dev;
			}
		}
		return null;
	}
	
	/**
	 * Polling for the device stops before it is removed and the preferences saved.
	 */
	public synchronized void removeDevice(Device dev) {
		if (updateThreads.containsKey(dev)) {
			updateThreads.get(dev).interrupt();
			updateThreads.remove(dev);
		}
		devices.remove(dev);
		StarterPreferences.getInstance().save();
	}

	/**
	 * Listeners run on the caller's thread, for polls the DeviceUpdateThread, not the Swing event
	 * thread.
	 */
	public void fireDevicePropertiesChanged(Device dev) {
		for (DevicePropertyListener l : listener.getListeners(DevicePropertyListener.class)) {
			l.devicePropertyChanged(dev);
		}
	}

	public void addDevicePropertyListener(DevicePropertyListener l) {
		listener.add(DevicePropertyListener.class, l);
	}

	public void removeDevicePropertyListener(DevicePropertyListener l) {
		listener.remove(DevicePropertyListener.class, l);
	}

	public synchronized void stopUpdate(Device dev) {
		if(!updateThreads.containsKey(dev))return;
		Thread t = updateThreads.get(dev);
		t.interrupt();
		updateThreads.remove(dev);
	}

	/**
	 * A thread already mapped for the device is overwritten without an interrupt; restartUpdate
	 * stops it first.
	 */
	public synchronized void startUpdate(Device dev) {
		DeviceUpdateThread t = new DeviceUpdateThread(dev);
		updateThreads.put(dev, t);
		t.start();
	}

	public synchronized void restartUpdate(Device dev) {
		stopUpdate(dev);
		startUpdate(dev);
	}

	public synchronized void stopUpdates() {
		for (DeviceUpdateThread t : updateThreads.values()) {
			t.interrupt();
		}
		updateThreads.clear();
	}

	/**
	 * Restarts polling for every device currently in the list.
	 */
	public synchronized void updateDevices() {
		stopUpdates();
		Device[] devs = getDevices();
		for (Device dev : devs) {
			startUpdate(dev);
		}
	}

	/**
	 * Only empties the list; running threads and saved preferences stay as they are.
	 */
	public void clear() {
		devices.clear();
	}
}
