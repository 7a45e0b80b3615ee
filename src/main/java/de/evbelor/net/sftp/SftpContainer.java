package de.evbelor.net.sftp;

import java.util.ArrayList;

/**
 * Simple wrapper for establishing a secure connection to the SFTP server of the EVBELOR.
 */
public class SftpContainer
{

	private SftpTransfer fi = null;
	private final String host;
	private final int sshPort;
	private volatile boolean isInitiated;
	private String error;
	private boolean isReady = false;
	private final ArrayList<SftpContainerListener> listeners = new ArrayList<>();
	private final KeyStorageInterface keyStorage;
	
	
	public SftpContainer(final String host, final int sshPort, final KeyStorageInterface keyStorage)
	{
		this.host = host;
		this.sshPort = sshPort;
		this.keyStorage = keyStorage;
	}

	
	/**
	 * add a {@link SftpContainerListener} to this container.
	 * @param l
	 */
	public void addSftpContainerListener(final SftpContainerListener l)
	{
		listeners.add(l);
	}

	/**
	 * remove a {@link SftpContainerListener} from this container.
	 * @param l
	 */
	public void removeSftpContainerListener(final SftpContainerListener l)
	{
		listeners.remove(l);
	}
	
	/**
	 * Notifies all {@link SftpContainerListener}s that the connection is ready.
	 */
	private void fireSftpContainerReady()
	{
		for (final SftpContainerListener l : listeners)
			l.sftpConnectionReady();
	}
	

	/**
	 * initialize the SftpConnection with the keys of the given key storage.
	 * @param password
	 * @param keyStorage
	 * @throws EvbeLorSftpException if the connection could not be established
	 */
	public void init(final String password, final KeyStorageInterface keyStorage) throws EvbeLorSftpException
	{
		isReady = createFileInterface(password, keyStorage);
		if (!isReady)
		{
			System.out.println("failed connecting ssh");
			throw new EvbeLorSftpException("Unable to establish secure connection to EVBELOR. Maybe the given password is wrong or the SSH port ("+sshPort+") is blocked?");
		}
		else
			fireSftpContainerReady();
	}
	
	/**
	 * initialize the SftpConnection, returns only after the keys have been received 
	 * or an error occurred. Therefore it may take some seconds before this method 
	 * returns.
	 * @param password
	 * @throws EvbeLorSftpException if the keys could not be requested or the connection could not be established
	 */
	public void init(final String password) throws EvbeLorSftpException
	{
		isInitiated = false;
		error = null;
		final BMXKeyListener l = new BMXKeyListener() 
		{
			@Override
			public void privateKeyReceived(final boolean success, final String error)
			{
			}
			
			@Override
			public void publicKeyReceived(final boolean success, final String error)
			{
			}
			
			@Override
			public void finishedReceivingKeys(final boolean privateAvailable, final boolean publicAvailable,	final KeyStorageInterface keyStorage)
			{
				if (privateAvailable && publicAvailable)
				{
					isReady = createFileInterface(password, keyStorage);
					if (!isReady)
					{
						System.out.println("failed connecting ssh");
						error = "Unable to establish secure connection to EVBELOR. Maybe the given password is wrong or the SSH port ("+sshPort+") is blocked?";
					}
					else
						fireSftpContainerReady();
				}
				else
					error = "Unable to establish secure connection to EVBELOR. The required keys are not available.";
				isInitiated = true;
			}
			
			@Override
			public void keyRequestingFailed(final String reason)
			{
				System.out.println("keyRequestingFailed(" + reason + ")");
				error = "Unable to establish a connection to EVBELOR.(" + reason + ")";
				isInitiated = true;
			}
		};

		new Thread()
		{@Override
		public void run()
		{
			keyStorage.init(l, true, true);
		}}.start();
		
		//wait until we know if the operation was / was not successfull
		while (!isInitiated)
			try {Thread.sleep(200);} catch (final InterruptedException e) {Thread.currentThread().interrupt(); throw new EvbeLorSftpException("Interrupted while waiting for the keys of EVBELOR.");}
		if (error != null)
			throw new EvbeLorSftpException(error);
	}
	
	
	/**
	 * return true if the connection to the SFTP server has been successfully established, otherwise false.
	 */
	public boolean isReady()
	{
		return isReady;
	}
	
	
	/**
	 * try to establish a connection based on the given password.
	 * 
	 * @param password
	 * @param keyStorage
	 * @return true if the connection was successfully established, otherwise false
	 */
	private boolean createFileInterface(final String password, final KeyStorageInterface keyStorage)
	{
		fi = new SftpTransfer(host, sshPort, keyStorage.getUsername(), password, keyStorage);
		return fi.testConnection();
	}
	

	/**
	 * return the FileInterface instance if the connection is successfully established, otherwise null
	 */
	public FileInterface getFileInterface()
	{
		return fi;
	}
}
