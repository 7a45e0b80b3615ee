/*
 * Holds an Info with a version number and an array of groups.
 */
package de.evbelor.net.yale.model;

public class YaleHttpPacket {

	/**
	 * Inner and non-static, so each Info needs an enclosing packet instance.
	 */
	public class Info {
		private int version;
		
		public int getVersion() {
			return version;
		}
	}

	private Info info;
	private YaleHttpGroup[] groups;
	
	public Info getInfo() {
		return info;
	}
	
	public YaleHttpGroup[] getGroups() {
		return groups;
	}
}
