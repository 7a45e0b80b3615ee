package de.pelravan.globals.jobdata;

import java.util.LinkedHashMap;

/**
 * The job types a device offers (its answers to the job-type request), and the LibIDs of the job
 * types the starter looks for. The device's LibID numbers are not in this code: the ones here are
 * this project's choice, and the device stand-in uses them.
 */
public class BMXJobList {

	public static final LibID LIBID_TIMERECEIVER = new LibID(0x0010, 0x01, 0x01);
	public static final LibID LIBID_DATERECEIVER = new LibID(0x0010, 0x02, 0x01);

	private final LinkedHashMap<LibID, String> offered = new LinkedHashMap<LibID, String>();

	public void clear() {
		offered.clear();
	}

	/**
	 * records a job type the device offers
	 * 
	 * @param libid
	 * @param name
	 */
	public void getAutoPossibility(LibID libid, String name) {
		offered.put(libid, name);
	}
}
