/*
 * Maps the two supported URL schemes to their lowercase names and default ports, parses names
 * case-insensitively with HTTP as the fallback, serializes to JSON as the plain name, and resolves
 * a configured port where -1 means the scheme's default.
 */
package de.pelravan.starter.model;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Optional;

public enum SupportedProtocolScheme implements Translatable {

	HTTP("http", 80), HTTPS("https", 443);

	private final int defaultPort;

	private final String protocol;

	private SupportedProtocolScheme(String protocol, int defaultPort) {
		this.protocol = protocol;
		this.defaultPort = defaultPort;
	}

	/**
	 * Matching ignores case, so "HTTPS" and "https" both give HTTPS; unknown text, and null, for
	 * which equalsIgnoreCase returns false, give an empty Optional.
	 */
	public static Optional<SupportedProtocolScheme> fromString(String value) {
		return Arrays.stream(SupportedProtocolScheme.values()).filter(p -> p.protocol.equalsIgnoreCase(value))
				.findFirst();
	}

	public static SupportedProtocolScheme fromStringOrDefault(String value) {
		// Never empty: an unmatched value such as "ftp" falls back to HTTP.
		return fromString(value).orElseGet(SupportedProtocolScheme::getDefault);
	}

	@JsonValue
	public String toJson() {
		return protocol;
	}

	public static SupportedProtocolScheme getDefault() {
		return HTTP;
	}

	public int getDefaultPort() {
		return defaultPort;
	}

	public String getProtocolName() {
		return protocol;
	}

	@Override
	public String getTranslationKey() {
		// For example, HTTPS yields "protocol.https".
		return "protocol." + protocol;
	}

	/** The port of this scheme: the given one, or the scheme's default when it is -1 */
	public int getPortOverride(int httpPort, int httpsPort) {
		// HTTPS with httpsPort -1 gives 443; HTTP with httpPort 8080 gives 8080.
		int port = this == HTTPS ? httpsPort : httpPort;
		return port == -1 ? getDefaultPort() : port;
	}

	public int getPortOverride(int port) {
		switch (this) {
		case HTTP:
			return port == -1 ? getDefaultPort() : port;
		case HTTPS:
			return getDefaultPort();
		default:
			return getDefaultPort();
		}
	}

}
