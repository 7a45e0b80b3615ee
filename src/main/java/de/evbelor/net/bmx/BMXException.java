package de.evbelor.net.bmx;

/**
 * An error of a BMX connection, e.g. going online twice.
 */
public class BMXException extends Exception {

	private static final long serialVersionUID = 1L;

	public BMXException(String message) {
		super(message);
	}
}
