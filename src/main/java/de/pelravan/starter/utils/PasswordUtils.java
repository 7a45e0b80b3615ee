package de.pelravan.starter.utils;

import java.util.Arrays;

/**
 * Some helper functions for dealing with passwords
 *
 */
public final class PasswordUtils {
    private PasswordUtils() {

    }

    public static void clear(char[] password) {
        if (password != null) {
            Arrays.fill(password, '\0');
        }
    }
}
