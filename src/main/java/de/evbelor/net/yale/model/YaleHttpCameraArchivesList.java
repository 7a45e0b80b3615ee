/*
 * Holds an archive count and an array of named camera archives. sortArchives orders that array in
 * place by name.
 */
package de.evbelor.net.yale.model;

import java.util.Arrays;
import java.util.Comparator;

public class YaleHttpCameraArchivesList {

	public class YaleHttpCameraArchive implements Comparable<YaleHttpCameraArchive> {
		private String name;
		private String uuid;
		
		public String getName() {
			return name;
		}
		
		public String getUuid() {
			return uuid;
		}

		@Override
		public int compareTo(YaleHttpCameraArchive other) {
			// Uses String ordering, which is case-sensitive. A null name throws
			// NullPointerException.
			return this.name.compareTo(other.getName());
		}
	}

	/**
	 * Stored apart from the array and never checked against archives.length.
	 */
	private int count;
	private YaleHttpCameraArchive[] archives;
	
	public void sortArchives() {
		if (this.archives == null || this.archives.length == 0) {
			return; //nothing to do
		}
		Arrays.sort(this.archives, new Comparator<YaleHttpCameraArchive>() {
			@Override
			public int compare(YaleHttpCameraArchive left, YaleHttpCameraArchive right) {
				return left.compareTo(right);
			}
		});
	}
	
	public int getCount() {
		return count;
	}
	
	public YaleHttpCameraArchive[] getArchives() {
		return archives;
	}
}
