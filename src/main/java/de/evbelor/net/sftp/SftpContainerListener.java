package de.evbelor.net.sftp;

/**
 * Told when the SFTP connection of a {@link SftpContainer} is ready.
 */
public interface SftpContainerListener
{
	public void sftpConnectionReady();
}
