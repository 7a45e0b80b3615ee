package de.pelravan.globals.jobdata;

import de.pelravan.globals.utils.ByteConv;

import java.util.Arrays;

/**
 * A job of the device's job list: its index on the device, its LibID and its name.
 * <p>
 * The record: index (u32 LE), LibID (4 bytes: version, id, main low, main high), name
 * (NUL-terminated). A job-list answer (command 101) is read from its command word on, so the
 * record starts at byte 2; the end of the list is LibID 0/0/0 with an empty name.
 */
public class BMXBasicJobData {

	private int index;
	private LibID libID;
	private String name = "";

	/**
	 * @param data a job-list answer from its command word on
	 */
	public BMXBasicJobData(byte[] data) {
		this(data, 2);
	}

	/**
	 * @param data
	 * @param offset where the record starts
	 */
	protected BMXBasicJobData(byte[] data, int offset) {
		// too short for a record: no LibID
		if (data.length < offset + 8) return;
		index = ByteConv.byte2long(data, offset);
		libID = new LibID(Arrays.copyOfRange(data, offset + 4, offset + 8));
		name = ByteConv.byte2string(data, offset + 8, data.length - offset - 8);
	}

	/**
	 * @return the index of the job on the device
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the LibID, null if the data held no record
	 */
	public LibID getLibID() {
		return libID;
	}

	public String getName() {
		return name;
	}
}
