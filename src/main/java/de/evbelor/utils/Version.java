package de.evbelor.utils;

public class Version {

	private static final String buildNumber = "00011";
	private static final String buildDate = "2019/07/24 16:32";
	private static final String buildUser = "jsmith";
	
	//*** add future member variables to store build-infos here ***
	
	//bjutils specific
	private static final int bjutilsMajor = 1;
	private static final int bjutilsMinor = 1;
	
	/**
	 * "00011" gives "11"; a build number that is not an integer throws NumberFormatException.
	 */
	public static String getBuildNumber() {
		// strips leading zeros from the build number
		return "" + new Integer(buildNumber).intValue();
	}

	public static String getBuildDate() {
		return buildDate;
	}
	
	public static String getBuildUser() {
		return buildUser;
	}
	
	//*** add future members' getter here ***
}
