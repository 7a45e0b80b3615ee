/*
 * Static getters return fixed build metadata (number, date, user), held only as constants.
 */
package de.evbelor.net;

public class Version {

    private static final String buildNumber = "00010";
    private static final String buildDate = "2016/11/27 18:11";
    private static final String buildUser = "builder";
    private static final int bjnetMajor = 1;
    private static final int bjnetMinor = 1;

    public static String getBuildNumber() {
        // Parsing through Integer drops leading zeros, so "00010" comes back as "10"; a
        // non-numeric buildNumber would throw NumberFormatException.
        return "" + new Integer(buildNumber);
    }

    public static String getBuildDate() {
        return buildDate;
    }

    public static String getBuildUser() {
        return buildUser;
    }
}
