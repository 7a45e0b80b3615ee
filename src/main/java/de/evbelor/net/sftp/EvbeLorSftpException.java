package de.evbelor.net.sftp;

/**
 * The secure connection to the EVBELOR could not be established.
 */
public class EvbeLorSftpException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EvbeLorSftpException(final String message)
	{
		super(message);
	}
}
