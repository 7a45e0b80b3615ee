package de.pelravan.globals;

import de.pelravan.servlet.utils.auth.EncryptUtils;

/**
 * The password hash of a device user, as kept in the "pwsec" attribute of the users XML and used
 * (MD5'd) as the key for the network settings of an EP: the lowercase hex SHA-256 of
 * "user:password" (UTF-8), 64 ASCII characters, the same for the same user and password.
 * Modules use EncryptUtils.doEncrypt(user, password) instead.
 */
public class HashUtils {

	public static String doHash(String user, String password) {
		return EncryptUtils.doEncrypt(user + ":" + password);
	}

	public static String doHash(String user, char[] password) {
		return doHash(user, new String(password));
	}
}
