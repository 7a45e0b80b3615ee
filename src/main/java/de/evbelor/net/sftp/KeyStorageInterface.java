package de.evbelor.net.sftp;

/**
 * Holds the SSH key pair of a user of the EVBELOR, fetched from the device.
 */
public interface KeyStorageInterface
{
	/**
	 * the user the keys belong to
	 */
	public String getUsername();

	/**
	 * request the keys; the listener is told what arrived
	 */
	public void init(final BMXKeyListener bmxKeyListener, final boolean getPublic, final boolean getPrivate);

	public byte[] getPrivateKey();

	public byte[] getPublicKey();

	public boolean privateAvailable();

	public boolean publicAvailable();
}
