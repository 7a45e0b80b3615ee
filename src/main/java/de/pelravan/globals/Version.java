/*
 * Parses version strings of the form X.Y.Z or X.Y.Z-preN into four integers and orders them. Every
 * instance predicate and static string helper reduces to compareTo, and the static helpers parse
 * both strings on each call. A string not matching the pattern throws IllegalArgumentException.
 */
package de.pelravan.globals;

public class Version implements Comparable<Version> {
	private final int vs[] = new int[4];

	public Version(String version) {
		if(!version.matches("\\d+\\.\\d+\\.\\d+(?:-pre\\d+)?"))
			throw new IllegalArgumentException("Invalid version number. Does not match pattern X.Y.Z-preA");

		String[] vv = version.replace("-pre", ".").split("\\.");
		for(int i = 0; i < vv.length; ++i)
			vs[i] = Integer.parseInt(vv[i]);
	}

	public int getMajor() {
		return vs[0];
	}

	public int getMinor() {
		return vs[1];
	}

	public int getRevision() {
		return vs[2];
	}

	public int getPre() {
		return vs[3];
	}

	@Override
	public int compareTo(Version o) {
		// Major, minor and revision are compared first; the pre number decides only on a tie.
		for(int i = 0; i < 3; ++i) {
			if(vs[i] > o.vs[i])
				return 1;
			if(vs[i] < o.vs[i])
				return -1;
		}

		if(vs[3] == o.vs[3])
			return 0;

		// a release (no -pre part) is newer than any of its pre-releases
		if(vs[3] == 0)
			return 1;
		if(o.vs[3] == 0)
			return -1;

		// Example: 1.2.3-pre2 against 1.2.3-pre4 returns -1, while 1.2.3 against 1.2.3-pre4
		// returned 1 above.
		if(vs[3] > o.vs[3])
			return 1;
		return -1;
	}

	public boolean isNewerThan(Version o) {
		return this.compareTo(o) > 0;
	}

	public boolean isNewerOrEqual(Version o) {
		return this.compareTo(o) >= 0;
	}

	public boolean isEqualTo(Version o) {
		return this.compareTo(o) == 0;
	}

	public boolean isOlderThan(Version o) {
		return this.compareTo(o) < 0;
	}

	public boolean isOlderOrEqual(Version o) {
		return this.compareTo(o) <= 0;
	}

	public static int compare(String v1, String v2) {
		return new Version(v1).compareTo(new Version(v2));
	}

	public static boolean isNewerThan(String v1, String v2) {
		return new Version(v1).isNewerThan(new Version(v2));
	}

	public static boolean isNewerOrEqual(String v1, String v2) {
		return new Version(v1).isNewerOrEqual(new Version(v2));
	}

	public static boolean isEqualTo(String v1, String v2) {
		return new Version(v1).isEqualTo(new Version(v2));
	}

	public static boolean isOlderThan(String v1, String v2) {
		return new Version(v1).isOlderThan(new Version(v2));
	}

	public static boolean isOlderOrEqual(String v1, String v2) {
		return new Version(v1).isOlderOrEqual(new Version(v2));
	}
}
