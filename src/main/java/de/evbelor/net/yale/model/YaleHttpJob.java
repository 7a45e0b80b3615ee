package de.evbelor.net.yale.model;

/**
 * One job of a group as the device lists it; only filled from the response, nothing reads it yet.
 */
public class YaleHttpJob {
	private String uuid;
	private String name;
	private int version;
	private YaleHttpData data;
}
