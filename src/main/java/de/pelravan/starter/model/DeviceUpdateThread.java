/*
 * Polls one device until interrupted: each round loads its info through ProductLoader, tells the
 * remembered pool's listeners, then waits 30 to 35 seconds.
 */
package de.pelravan.starter.model;

import de.pelravan.starter.versions.ProductLoader;

import java.io.IOException;

public class DeviceUpdateThread extends Thread {

	private Device dev;

	public DeviceUpdateThread(Device dev) {
		this.dev = dev;
	}
	
	@Override
	public void run() {
		while(!isInterrupted()) {
			try {
				ProductLoader.loadDeviceInfos(dev);
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
			StarterPreferences.getInstance().getRememberedDevicePool().fireDevicePropertiesChanged(dev);
			try {
				Thread.sleep(30000 + Math.round(Math.random() * 5000));
			} catch (InterruptedException e) {
				// Catching the exception clears the interrupted flag; setting it again makes the
				// loop condition end the thread.
				interrupt();
			}
		}
		System.out.println("stopped DeviceUpdateThread");
	}
}
