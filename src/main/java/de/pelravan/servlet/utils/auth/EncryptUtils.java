/*
 * Produces lowercase hex SHA-256 digests of UTF-8 text. The two-argument form hashes the password
 * first, then hashes the user name, a colon and that hex digest.
 */
package de.pelravan.servlet.utils.auth;

import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.slf4j.LoggerFactory;

public class EncryptUtils {

    public static String doEncrypt(String _user, String _passwd) {
        return doEncrypt(_user + ":" + doEncrypt(_passwd));
    }

    public static String doEncrypt(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(s.getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String h = Integer.toHexString(0xff & b);
                // Pads single-digit values so each byte yields exactly two chars and the whole
                // digest 64.
                if (h.length() == 1) {
                    sb.append('0');
                }
                sb.append(h);
            }
            return sb.toString();
        } catch (Exception exx) {
            LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()).error("", exx);
            return null;
        }
    }
}
