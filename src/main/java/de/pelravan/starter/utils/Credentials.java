/*
 * Holds a username and two char-array secrets; the arrays are stored and returned as given, so
 * clear() zeroes them for every holder of those references, including the constructor's caller.
 */
package de.pelravan.starter.utils;

public class Credentials {
    private final String username;
    private final char[] password;
    private final char[] epString;

    public Credentials(String username, char[] password, char[] epString) {
        this.username = username;
        this.password = password;
        this.epString = epString;
    }

    public String getUsername() {
        return username;
    }

    public char[] getPassword() {
        return password;
    }

    public char[] getEpString() {
        return epString;
    }

    public void clear() {
        PasswordUtils.clear(password);
        PasswordUtils.clear(epString);
    }
}
