/*
 * Declares the remote file operations a backend offers: connection checks, reading, copying
 * between remote paths and local streams, writing, directory creation, removal, renaming, listing,
 * and reading or setting ownership and mode bits. Most path-based operations declare
 * NoRouteToHostException, so callers must handle an unreachable host. The connection, ownership
 * and permission methods declare no checked exception.
 */
package de.evbelor.net.sftp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.NoRouteToHostException;

public interface FileInterface 
{

	public boolean fileExists(final String path) throws NoRouteToHostException;
	public boolean testConnection();
	public void closeConnection();
	public boolean sessionIsAlive();
		
	public InputStream readFromFile(final String path, final boolean errors_allowed) throws NoRouteToHostException;
	
	/**
	 * Copies run in two directions: from a remote source path into a local OutputStream, or from a
	 * local InputStream to a remote target path. Each direction has one variant with a
	 * FiProgressMonitor and one without.
	 */
	public boolean copy(final String srcPath, final OutputStream target) throws NoRouteToHostException;
	public boolean copy(final String srcPath, final OutputStream target, final FiProgressMonitor pm) throws NoRouteToHostException;
	public boolean copy(final InputStream src, final String trgPath) throws NoRouteToHostException;
	public boolean copy(final InputStream src, final String trgPath, final FiProgressMonitor pm) throws NoRouteToHostException;
	public void writeToFile(final String path, final byte[] data) throws NoRouteToHostException;
	
	public void mkdirs(final String path) throws NoRouteToHostException;

	public boolean remove(final String path) throws NoRouteToHostException;
	public boolean rename(final String path, final String newpath, final boolean verbose) throws NoRouteToHostException;
	
	//FileUtils
	public String[] getEntryList(final String path) throws NoRouteToHostException;
	public String[] getFileList(final String path) throws NoRouteToHostException;
	public long	  getFileSize(final String path) throws NoRouteToHostException;
	public String[] getDirectoryList(final String path) throws NoRouteToHostException;
	/**
	 * The modification time is returned as an int, while getFileSize returns a long.
	 */
	public int	  getModificationTime(final String path) throws NoRouteToHostException;
	
	public boolean setGrpAndOwn(final String path, final int grp, final int own, final int delay, final boolean verbose);
	/**
	 * Differs from the overload above only by the extra mod argument; group, owner, mode and
	 * permissions are passed and returned as plain ints.
	 */
	public boolean setGrpAndOwn(final String path, final int grp, final int own, final int delay, final int mod, final boolean verbose);
	public boolean setMode(final String path, final int mode);
	public int getGrp(final String path);
	public int getOwn(final String path);
	public int getPermissions(final String path);
}
