package de.evbelor.net.sftp;

/**
 * Follows a transfer of a {@link FileInterface}, as jsch's SftpProgressMonitor does.
 */
public interface FiProgressMonitor
{
	public void init(int op, String src, String dest, long max);

	/**
	 * @return false to cancel the transfer
	 */
	public boolean count(long count);

	public void end();
}
