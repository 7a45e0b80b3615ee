package de.pelravan.starter.utils.os;

import java.util.Arrays;

/**
 * Operating systems the starter treats specially, detected from "os.name".
 */
public enum SupportedOperatingSystem {

	WINDOWS("windows"), MAC_OS("mac");

	/**
	 * The running system, null when it is none of these.
	 */
	public static final SupportedOperatingSystem DETECTED = Arrays.stream(values())
			.filter(os -> System.getProperty("os.name", "").toLowerCase().startsWith(os.namePrefix)).findFirst()
			.orElse(null);

	private final String namePrefix;

	private SupportedOperatingSystem(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public static boolean currentlyDetected(SupportedOperatingSystem os) {
		return DETECTED == os;
	}
}
