/*
 * Copies each byte-array write into the file the constructor opens, and then into the PrintStream
 * passed in with it.
 */
package de.pelravan.starter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

// writes to the file and echoes everything to the original stream
final class TeeFileOutputStream extends FileOutputStream {

	final PrintStream origOut;
	
	TeeFileOutputStream(File file, PrintStream __origOut) throws FileNotFoundException {
		super(file);
		origOut = __origOut;
	}

	@Override
	public void write(byte[] buf) throws IOException {
		super.write(buf);
		// Runs only after the file write returns, so a failing file write echoes nothing.
		origOut.write(buf);
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		super.write(buf, off, len);
		origOut.write(buf, off, len);
	}
	
}
