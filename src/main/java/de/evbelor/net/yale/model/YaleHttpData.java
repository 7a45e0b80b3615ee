/*
 * Holds untyped dps, config and live sections behind read-only getters.
 */
package de.evbelor.net.yale.model;

public class YaleHttpData {

	private Object dps;
	private Object config;
	private Object live;

	public Object getDps() {
		return dps;
	}

	public Object getConfig() {
		return config;
	}

	public Object getLive() {
		return live;
	}
}
