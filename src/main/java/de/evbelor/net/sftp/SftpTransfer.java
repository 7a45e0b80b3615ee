/*
 * Wraps a JSch SFTP connection that logs in with a key pair from a KeyStorageInterface, and offers
 * read, write, copy, directory, rename, delete and ownership/permission operations on remote
 * paths. Each public operation first calls preTransfer, which cancels any pending idle timer and
 * opens a new session and sftp channel when the current ones are missing or disconnected.
 * Afterwards postTransfer starts a TimeoutThread that closes the connection once timeoutSeconds
 * pass without another operation. The session and sftpChannel fields are the shared state:
 * startSession replaces them and endSession clears them. A connection failure surfaces as
 * NoRouteToHostException in most methods, and as false or -1 in the ownership and permission
 * helpers.
 */
package de.evbelor.net.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SftpTransfer implements FileInterface {

	private String host = "";
	private String user = "root";
	private int port = 36;
	private final String CONNECTION_LOST = "Lost connection to IP Control";
	private String passphrase;
	private Session session;
	private ChannelSftp sftpChannel;
	private KeyStorageInterface keyStorage;
	/**
	 * Idle time before TimeoutThread closes the connection; the thread sleeps timeoutSeconds *
	 * 1000 ms, so 60 gives a 60000 ms sleep.
	 */
	private int timeoutSeconds = 60;
	private static final boolean DEBUG = false;

	public SftpTransfer(String server, int port, String loginUser, String keyPassphrase,
			KeyStorageInterface keyStorage) {
		host = server;
		this.port = port;
		user = loginUser;
		passphrase = keyPassphrase;
		this.keyStorage = keyStorage;
	}

	/**
	 * Both objects must exist and report connected; a connected session whose channel has closed
	 * still counts as dead, so preTransfer rebuilds both.
	 */
	public boolean sessionIsAlive() {
		if( session == null || sftpChannel == null ) {
			return false;
		}
		return ( session.isConnected() && sftpChannel.isConnected() );
	}

	/**
	 * Synchronized on this instance, like preTransfer and the block in TimeoutThread, so opening
	 * and closing the connection never overlap.
	 */
	private synchronized boolean setActive(boolean active) {
		if( active ) {
			return startSession();
		}
		else {
			endSession();
			return true;
		}
	}

	/**
	 * Registers the stored key pair as the identity, drops any previous session, and connects a
	 * new one, with the passphrase supplied again through MyUserInfo.
	 */
	private void createSession() throws JSchException, Exception {
		JSch jsch = new JSch();

		byte[] prv = keyStorage.getPrivateKey();
		byte[] pub = keyStorage.getPublicKey();

		// The key arrays are cloned so JSch gets its own copies rather than the storage's arrays;
		// the passphrase is turned into bytes with the platform default charset.
		jsch.addIdentity("SftpTransfer", prv.clone(), pub.clone(), passphrase.getBytes());

		// Creating a session with the configured user, host and port.
		if( session != null ) {
			session.disconnect();
		}
		session = jsch.getSession(user, host, port);
		System.out.println("Using ssh component version '" + session.getClientVersion() + "'");

		// Creating an object of MyUserInfo class.
		MyUserInfo info = new MyUserInfo(passphrase);

		// Setting user info object in the Session.
		session.setUserInfo(info);

		// Initiates a session with the SFTP server.
		session.connect();

	}

	/**
	 * Any failure, whether building the session or connecting the channel, is printed to stderr
	 * and reported as false, which callers turn into NoRouteToHostException or a false/-1 result.
	 */
	private boolean startSession() {
		try {
			createSession();

			// Creating the SFTP channel.
			sftpChannel = (ChannelSftp) session.openChannel("sftp");

			// Connecting all the channel configuration.
			sftpChannel.connect();
			return true;
		}
		catch( JSchException ex ) {
			System.err.println(ex.getLocalizedMessage());
		}
		catch( Exception ex ) {
			System.err.println(ex.getLocalizedMessage());
		}
		return false;
	}

	public void closeConnection() {
		endSession();
	}

	/**
	 * The fields are cleared before disconnecting, so sessionIsAlive reports false at once and the
	 * next operation reconnects instead of using a closing channel.
	 */
	private void endSession() {
		Session oldSession = session;
		session = null;
		ChannelSftp oldSftpChannel = sftpChannel;
		sftpChannel = null;
		stopTimeout();
		if( oldSession != null ) {
			oldSession.disconnect();
			oldSession = null;
		}
		if( oldSftpChannel != null ) {
			oldSftpChannel.disconnect();
		}
	}

	/**
	 * Buffers the whole remote file in memory and returns a ByteArrayInputStream, so the returned
	 * stream stays readable after the idle timer has closed the channel; null means a read error
	 * or a failed get.
	 */
	public InputStream readFromFile(String path, boolean verbose) throws NoRouteToHostException {
		try {
			if( !preTransfer() ) {
				throw new NoRouteToHostException(CONNECTION_LOST);
			}
			InputStream in = sftpChannel.get(path);

			ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[1024];
				int bytes_read = 0;
				// Reads in 1024-byte chunks until -1; a 2500-byte file takes reads of 1024, 1024
				// and 452 bytes.
				while( ( bytes_read = in.read(buffer, 0, 1024) ) != -1 ) {
					byteArr.write(buffer, 0, bytes_read);
				}
			}
			catch( IOException e ) {
				e.printStackTrace();
				postTransfer();
				return null;
			} finally {
				try {
					in.close();
				}
				catch( IOException e ) {
				}
			}
			postTransfer();
			return new ByteArrayInputStream(byteArr.toByteArray());
		}
		catch( SftpException e ) {
			postTransfer();
			if( verbose ) {
				// Prints only the last path component as the name: "/etc/app/conf.xml" prints
				// "conf.xml", and a path with no slash prints in full.
				int lastSlash = path.lastIndexOf('/');
				System.out.println("File not found: " + (lastSlash >= 0 ? path.substring(lastSlash + 1) : path) + " path: "
						+ path);
			}
			return null;
		}
	}

	/**
	 * Parent directories are created first; any SFTP failure of the put is reported as
	 * NoRouteToHostException, even when the connection itself is still up.
	 */
	public void writeToFile(String folder, byte[] ba) throws NoRouteToHostException {
		try {
			if( !preTransfer() ) {
				throw new NoRouteToHostException(CONNECTION_LOST);
			}
			// For "data/logs/a.txt" this calls mkdirs("data/logs", false); the false flag makes
			// mkdirs skip its own preTransfer/postTransfer because this method already holds the
			// connection.
			if( folder.contains("/") ) {
				mkdirs(folder.substring(0, folder.lastIndexOf("/")), false);
			}
			sftpChannel.put(new ByteArrayInputStream(ba), folder);
			postTransfer();
		}
		catch( SftpException e ) {
			e.printStackTrace();
			postTransfer();
			throw new NoRouteToHostException(CONNECTION_LOST);
		}

	}

	public boolean copy(String from, OutputStream destination) throws NoRouteToHostException {
		return copy(from, destination, null);
	}

	/**
	 * Returns true after the whole transfer and false when the get fails; the optional
	 * FiProgressMonitor is adapted to JSch's SftpProgressMonitor.
	 */
	public boolean copy(String from, OutputStream destination, final FiProgressMonitor pm) throws NoRouteToHostException {
		boolean retVal = false;
		try {
			if( !preTransfer() ) {
				throw new NoRouteToHostException(CONNECTION_LOST);
			}
			if( pm != null ) {
				sftpChannel.get(from, destination, new SftpProgressMonitor() {

					@Override
					public void init(int op, String src, String dest, long max) {
						if( pm != null ) {
							pm.init(op, src, dest, max);
						}
					}

					@Override
					public void end() {
						if( pm != null ) {
							pm.end();
						}
					}

					@Override
					public boolean count(long count) {
						// The monitor's answer passes straight through; JSch aborts the transfer
						// when count returns false.
						return pm.count(count);
					}
				});
			}
			else {
				sftpChannel.get(from, destination);
			}
			postTransfer();
			retVal = true;
		}
		catch( SftpException e ) {
			postTransfer();
			System.out.println("File not found: " + from + " (Using default values)");
		}
		return retVal;
	}

	public void mkdirs(String folder) throws NoRouteToHostException {
		mkdirs(folder, true);
	}

	/**
	 * Walks from "/" one component at a time, entering each and creating it when it cannot be
	 * entered; a component that can be neither created nor entered is skipped and the walk
	 * continues from the current directory. Relative names such as "a/b" are therefore resolved
	 * from the root.
	 */
	public void mkdirs(String folder, boolean verbose) throws NoRouteToHostException {
		// The verbose flag also controls connection handling: with false there is no preTransfer
		// check, so the caller must already have a live channel.
		if( verbose && !preTransfer() ) {
			throw new NoRouteToHostException(CONNECTION_LOST);
		}

		String[] path = folder.split("/");
		try {
			sftpChannel.cd("/");
		}
		catch( SftpException e1 ) {
			System.out.println("can't cd  to /");
		}

		for( int i = 0; i < path.length; i++ ) {
			try {
				sftpChannel.cd(path[i]);
			}
			catch( SftpException e ) {
				try {
					sftpChannel.mkdir(path[i]);
					sftpChannel.cd(path[i]);
				}
				catch( SftpException e1 ) {
					continue;
				}
				continue;
			}
		}
		// Returns to the root so later relative paths on the shared channel do not resolve inside
		// the created folder.
		try {
			sftpChannel.cd("/");
		}
		catch( SftpException e1 ) {
			System.out.println("can't cd  to /");
		}

		if( verbose ) {
			postTransfer();
		}
	}

	public boolean copy(InputStream from, String destination) throws NoRouteToHostException {
		return copy(from, destination, null);
	}

	/**
	 * Creates the parent directories, then uploads; returns false when the put fails, and restarts
	 * the idle timer in both cases.
	 */
	public boolean copy(InputStream from, String destination, final FiProgressMonitor pm) throws NoRouteToHostException {
		if( !preTransfer() ) {
			throw new NoRouteToHostException(CONNECTION_LOST);
		}
		if( destination.contains("/") ) {
			mkdirs(destination.substring(0, destination.lastIndexOf("/")), false);
		}

		boolean retVal = false;
		try {
			if( pm != null ) {
				sftpChannel.put(from, destination, new SftpProgressMonitor() {

					@Override
					public void init(int op, String src, String dest, long max) {
						pm.init(op, src, dest, max);
					}

					@Override
					public void end() {
						pm.end();
					}

					@Override
					public boolean count(long count) {
						return pm.count(count);
					}
				});
			}
			else {
				sftpChannel.put(from, destination);
			}
			retVal = true;
		}
		catch( SftpException e ) {
			System.out.println("cant write file: " + destination + " (" + e.getMessage() + ")");
		}
		postTransfer();
		return retVal;
	}

	/**
	 * Returns -1 when the path cannot be stat'ed; otherwise the server's modification time as an
	 * int in seconds.
	 */
	public int getModificationTime(String file) throws NoRouteToHostException {
		SftpATTRS attrs = stat(file);
		return attrs == null ? -1 : attrs.getMTime();
	}

	public long getFileSize(String file) throws NoRouteToHostException {
		SftpATTRS attrs = stat(file);
		return attrs == null ? -1 : attrs.getSize();
	}

	/** The file's attributes, null when it can't be read */
	private SftpATTRS stat(String file) throws NoRouteToHostException {
		if( !preTransfer() ) {
			throw new NoRouteToHostException(CONNECTION_LOST);
		}

		try {
			SftpATTRS attrs = sftpChannel.stat(file);
			postTransfer();
			return attrs;
		}
		catch( SftpException e ) {
			postTransfer();
			return null;
		}

	}

	/**
	 * Any listing failure, such as a missing path, gives false; only a failed connection throws.
	 */
	public boolean fileExists(String filename) throws NoRouteToHostException {
		if( preTransfer() ) {

			try {
				Vector<ChannelSftp.LsEntry> ls = sftpChannel.ls(filename);
				int numFiles = ls.size();
				postTransfer();
				return numFiles > 0;
			}
			catch( SftpException e ) {
				postTransfer();
				return false;
			}
			
		}
		throw new NoRouteToHostException(CONNECTION_LOST);
	}

	/**
	 * Deletes the files first, then each subdirectory depth first; getDirectoryList can return
	 * null on a listing error, hence the empty-array fallback.
	 */
	private void removeFilesInDir(String path) throws NoRouteToHostException {
		String[] files = getFileList(path);
		for (String file : files) {
			remove(file);
		}
		String[] dirs = getDirectoryList(path);
		for (String dir : dirs != null ? dirs : new String[0]) {
			removeFilesInDir(dir);
			remove(dir);
		}
	}
	/**
	 * Uses lstat, so a symbolic link is removed as a link and not followed into its target; a
	 * directory has its contents removed before rmdir. Any SFTP error gives false.
	 */
	public boolean remove(String path) throws NoRouteToHostException {
		if( preTransfer() ) {
			try {
				SftpATTRS stat = sftpChannel.lstat(path);
				if( stat.isDir() ) {
					removeFilesInDir(path);
					sftpChannel.rmdir(path);
				}
				else {
					sftpChannel.rm(path);
				}
				postTransfer();
				return true;
			}
			catch( SftpException e ) {
				postTransfer();
			}
		}
		else {
			throw new NoRouteToHostException(CONNECTION_LOST);
		}
		return false;
	}

	/**
	 * With force false an existing target makes it return false; with force the target is removed
	 * first, recursively if it is a directory. Each fileExists call runs its own
	 * preTransfer/postTransfer pair.
	 */
	public boolean rename(String fromFile, String toFile, boolean force) throws NoRouteToHostException {
		if( !fileExists(fromFile) ) {
			System.out.println("skipping non-existant file" + fromFile);
			return false;
		}
		if( fileExists(toFile) )

		{
			if( !force ) {
				return false;
			}
			System.err.println("removing " + toFile + " to overwrite it");
			remove(toFile);
		}
		if( preTransfer() ) {
			if( toFile.contains("/") ) {
				mkdirs(toFile.substring(0, toFile.lastIndexOf("/")), false);
			}
			try {
				sftpChannel.rename(fromFile, toFile);
				postTransfer();
				return true;
			}
			catch( SftpException e ) {
				e.printStackTrace();
				postTransfer();
				return false;
			}
		}
		throw new NoRouteToHostException(CONNECTION_LOST);
	}

	/**
	 * Returns full paths of every entry except "." and "..": "/tmp" becomes "/tmp/" and an entry
	 * "x" yields "/tmp/x". A path that is not a directory, or any SFTP error, gives an empty
	 * array.
	 */
	public String[] getEntryList(String startDir) throws NoRouteToHostException {
		ArrayList<String> nameList = new ArrayList<String>();
		if( preTransfer() ) {
			try {
				SftpATTRS dirAttr = sftpChannel.lstat(startDir);
				if( dirAttr.isDir() ) {
					if( !startDir.endsWith("/") ) {
						startDir += "/";
					}

					Vector<ChannelSftp.LsEntry> ls = sftpChannel.ls(startDir);

					for( ChannelSftp.LsEntry entry : ls ) {

						if( entry.getFilename().equals(".") || entry.getFilename().equals("..") ) {
							continue;
						}
						nameList.add(startDir + entry.getFilename());
					}
				}
			}
			catch( SftpException e ) {
				e.printStackTrace();
			}
			postTransfer();
			return nameList.toArray(new String[nameList.size()]);
		}
		throw new NoRouteToHostException(CONNECTION_LOST);
	}

	/**
	 * Only non-directory entries are kept, which also drops "." and ".."; a listing failure gives
	 * an empty array, never null.
	 */
	public String[] getFileList(String startDir) throws NoRouteToHostException {
		ArrayList<String> nameList = new ArrayList<String>();

		if( preTransfer() ) {

			if( !startDir.endsWith("/") ) {
				startDir += "/";
			}
			try {
				Vector<ChannelSftp.LsEntry> ls = sftpChannel.ls(startDir);
				for( ChannelSftp.LsEntry entry : ls ) {

					if( !entry.getAttrs().isDir() ) {
						nameList.add(startDir + entry.getFilename());
					}

				}
			}
			catch( SftpException e ) {
			}
			postTransfer();
			return nameList.toArray(new String[nameList.size()]);
		}
		throw new NoRouteToHostException(CONNECTION_LOST);
	}

	/**
	 * Unlike getFileList, returns null when the listing fails, so callers must check for null.
	 */
	public String[] getDirectoryList(String startDir) throws NoRouteToHostException {
		String[] dirList = null;

		if( preTransfer() ) {
			try {
				if( !startDir.endsWith("/") ) {
					startDir += "/";
				}
				Vector<ChannelSftp.LsEntry> ls = sftpChannel.ls(startDir);
				ArrayList<String> nameList = new ArrayList<String>();
				for( ChannelSftp.LsEntry entry : ls ) {
					if( !entry.getAttrs().isDir() ) {
						continue;
					}
					if( entry.getFilename().equals(".") || entry.getFilename().equals("..") ) {
						continue;
					}
					nameList.add(startDir + entry.getFilename());
				}
				dirList = new String[nameList.size()];
				nameList.toArray(dirList);
			}
			catch( SftpException e1 ) {
				e1.printStackTrace();
			}
			postTransfer();
		}
		else {
			throw new NoRouteToHostException(CONNECTION_LOST);
		}
		return dirList;
	}

	/**
	 * Counts setGrpAndOwn calls; when it is a multiple of ten, postTransfer runs right after
	 * preTransfer and restarts the idle timer. It is reset to 0 before descending into a
	 * directory.
	 */
	int fileCounter = 0;

	/**
	 * A value of -1 leaves that attribute unchanged, and all four at -1 return true without
	 * connecting. Group and owner are set first, then lstat picks dirMode or fileMode; recursion
	 * visits subdirectories before files. Any SFTP or connection failure gives false.
	 */
	public boolean setGrpAndOwn(String file, int groupId, int userId, int fileMode, int dirMode, boolean recursive) {
		if( groupId == -1 && userId == -1 && fileMode == -1 && dirMode == -1 ) {
			return true;
		}
		try {
			if( !preTransfer() ) {
				return false;
			}
			if( fileCounter % 10 == 0 ) {
				postTransfer();
			}
			fileCounter++;
			if( groupId != -1 ) {
				sftpChannel.chgrp(groupId, file);
			}
			if( userId != -1 ) {
				sftpChannel.chown(userId, file);
			}
			SftpATTRS attrs = sftpChannel.lstat(file);

			// With dirMode 0755 and fileMode 0644, a directory receives 0755 and a regular file
			// 0644.
			if( attrs.isDir() ) {
				if( dirMode != -1 ) {
					sftpChannel.chmod(dirMode, file);
				}
			}
			else {
				if( fileMode != -1 ) {
					sftpChannel.chmod(fileMode, file);
				}
			}

			if( recursive && attrs.isDir() ) {
				fileCounter = 0;
				String[] dirList = getDirectoryList(file);
				for( String directory : dirList != null ? dirList : new String[0] ) {
					setGrpAndOwn(directory, groupId, userId, fileMode, dirMode, recursive);
				}
				String[] fileList = getFileList(file);
				for( String directory : fileList ) {
					setGrpAndOwn(directory, groupId, userId, fileMode, dirMode, recursive);
				}
			}
			postTransfer();
			return true;
		}
		catch( SftpException e ) {
		}
		catch( NoRouteToHostException e ) {
		}
		postTransfer();
		return false;
	}

	/**
	 * Applies the same mode to files and directories.
	 */
	public boolean setGrpAndOwn(String file, int groupId, int userId, int mode, boolean recursive) {
		return setGrpAndOwn(file, groupId, userId, mode, mode, recursive);
	}

	/**
	 * The finally block restarts the idle timer whether chmod succeeds or fails.
	 */
	public boolean setMode(String file, int mode) {
		if( !preTransfer() ) {
			return false;
		}
		try {
			sftpChannel.chmod(mode, file);
			return true;
		}
		catch( SftpException e ) {
			e.printStackTrace();
			return false;
		}
		finally {
			postTransfer();
		}
	}

	/**
	 * Returns -1 on connection or SFTP failure; lstat reports a link's own group, not its
	 * target's.
	 */
	public int getGrp(String file) {
		if( !preTransfer() ) {
			return -1;
		}
		try {
			return sftpChannel.lstat(file).getGId();
		}
		catch( SftpException e ) {
			return -1;
		}
		finally {
			postTransfer();
		}
	}

	/**
	 * Returns -1 on connection or SFTP failure; the permission bits come from lstat, so a link's
	 * own mode is read.
	 */
	public int getPermissions(String path) {
		if( !preTransfer() ) {
			return -1;
		}
		try {
			return sftpChannel.lstat(path).getPermissions();
		}
		catch( SftpException e ) {
			return -1;
		}
		finally {
			postTransfer();
		}
	}

	/**
	 * Returns -1 on connection or SFTP failure; lstat reports a link's own owner, not its
	 * target's.
	 */
	public int getOwn(String file) {
		if( !preTransfer() ) {
			return -1;
		}
		try {
			return sftpChannel.lstat(file).getUId();
		}
		catch( SftpException e ) {
			return -1;
		}
		finally {
			postTransfer();
		}
	}

	/**
	 * The timer is stopped before the liveness check so it cannot close the channel during the
	 * operation that follows.
	 */
	private synchronized boolean preTransfer() {
		stopTimeout();
		if( !sessionIsAlive() ) {
			return setActive(true);
		}

		return true;
	}

	private void postTransfer() {
		startTimeout();
	}

	private Thread timeoutThread = null;

	/**
	 * Interrupts rather than joins, so it never blocks; the timer thread notices the interrupt in
	 * sleep or in its isInterrupted check.
	 */
	private void stopTimeout() {
		if( timeoutThread != null && timeoutThread.isAlive() ) {
			timeoutThread.interrupt();
		}
		timeoutThread = null;
	}

	private void startTimeout() {
		stopTimeout();
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
	}

	/**
	 * An interrupt during the sleep ends the thread at once; an interrupt that arrives while it
	 * waits for the monitor is caught by the isInterrupted check, so the connection stays open.
	 */
	class TimeoutThread extends Thread {

		@Override
		public void run() {
			try {
				Thread.sleep(timeoutSeconds * 1000);
				synchronized( SftpTransfer.this ) {
					if( !isInterrupted() ) {
						setActive(false);
					}
				}
			}
			catch( InterruptedException e ) {
			}
		}
	}

	/**
	 * Supplies the key passphrase, offers no password, answers every prompt with true so connect
	 * proceeds without user input, and shows server messages in a Swing dialog.
	 */
	public static class MyUserInfo implements UserInfo {

		private String passphrase;

		public MyUserInfo(String passphrase) {
			this.passphrase = passphrase;
		}

		@Override
		public String getPassword() {
			return null;
		}

		@Override
		public boolean promptYesNo(String str) {
			return true;
		}

		@Override
		public String getPassphrase() {
			return passphrase;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return true;
		}

		@Override
		public boolean promptPassword(String message) {
			return true;
		}

		@Override
		public void showMessage(String message) {
			JOptionPane.showMessageDialog(null, message);
		}

	}

	@Override
	public boolean testConnection() {
		if( preTransfer() ) {
			return true;
		}
		return false;
	}
}
