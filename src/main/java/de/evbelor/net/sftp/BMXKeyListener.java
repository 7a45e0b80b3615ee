package de.evbelor.net.sftp;

/**
 * Told about the keys a {@link KeyStorageInterface} requests.
 */
public interface BMXKeyListener
{
	public void privateKeyReceived(final boolean success, final String error);

	public void publicKeyReceived(final boolean success, final String error);

	/**
	 * both answers have arrived
	 */
	public void finishedReceivingKeys(final boolean privateAvailable, final boolean publicAvailable, final KeyStorageInterface keyStorage);

	/**
	 * the keys could not be requested
	 */
	public void keyRequestingFailed(final String reason);
}
