/*
 * Wraps a year timer job's parameter bytes: byte 0 holds the flags and bytes 4 to 375 hold 372
 * bytes of timer data, copied as they are without decoding. setBMXJobData splits the flags into
 * booleans and takes address objects 0 and 1 as enable and output. getJobData rebuilds the flag
 * byte from those booleans, keeps bits 4 and 5 from the last byte read, and sets bit 7. It then
 * writes the timer data and appends both address objects in the same order.
 */
package de.pelravan.globals.jobdata.jobs.yeartimer;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;

public class BMXYearTimer extends BMXJobModel {

	public static final int MONTH_JANUARY = 0;
	public static final int MONTH_FEBRUARY = 1;
	public static final int MONTH_MARCH = 2;
	public static final int MONTH_APRIL = 3;
	public static final int MONTH_MAY = 4;
	public static final int MONTH_JUNE = 5;
	public static final int MONTH_JULY = 6;
	public static final int MONTH_AUGUST = 7;
	public static final int MONTH_SEPTEMBER = 8;
	public static final int MONTH_OCTOBER = 9;
	public static final int MONTH_NOVEMBER = 10;
	public static final int MONTH_DECEMBER = 11;
	/**
	 * Lists the twelve month indices, with January as 0.
	 */
	public static final int[] months = new int[] { MONTH_JANUARY, MONTH_FEBRUARY, MONTH_MARCH, MONTH_APRIL, MONTH_MAY, MONTH_JUNE, MONTH_JULY, MONTH_AUGUST,
			MONTH_SEPTEMBER, MONTH_OCTOBER, MONTH_NOVEMBER, MONTH_DECEMBER };

	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objOutput;

	private byte flags;
	private boolean binary = false, initOnStart = false, preventOverride = false, watchTimeSkip = true;
	/**
	 * getData returns this array itself and setData stores the given array itself, so any change
	 * to either array changes what getJobData writes.
	 */
	private byte[] timerData = new byte[372];

	public BMXYearTimer(BMXJobData jobData) {
		this();
		setBMXJobData(jobData);
	}

	public BMXYearTimer() {
	}

	@Override
	public void setBMXJobData(BMXJobData jobData) {
		super.setBMXJobData(jobData);
		byte[] dataArray = jobData.getParam();
		flags = dataArray[0];
		// No bits are cleared while reading, so flags keeps the byte as read for getJobData to
		// carry the unlisted bits.
		preventOverride = (flags & 1 << 0) == (1 << 0);
		initOnStart = (flags & 1 << 1) == (1 << 1);
		watchTimeSkip = (flags & 1 << 6) == (1 << 6);
		binary = (flags & 1 << 3) == (1 << 3);

		// copy timer data
		System.arraycopy(dataArray, 4, timerData, 0, 372);

		objEnable = jobData.getEIBAddressObject2(0);
		objOutput = jobData.getEIBAddressObject2(1);
	}

	@Override
	public BMXJobData getJobData() {
		// prepare parameter
		byte[] dataArray = new byte[376];

		// Clears bits 0, 1, 2, 3 and 6; bits 0, 1, 3 and 6 then come from the fields.
		dataArray[0] = (byte) (flags & (255 & ~(1 << 0) & ~(1 << 1) & ~(1 << 2) & ~(1 << 3) & ~(1 << 6)));

		dataArray[0] |= (byte) (1 << 7);
		dataArray[0] |= (byte) (preventOverride ? (1 << 0) : 0);
		dataArray[0] |= (byte) (initOnStart ? (1 << 1) : 0);
		dataArray[0] |= (byte) (binary ? (1 << 3) : 0);
		dataArray[0] |= (byte) (watchTimeSkip ? (1 << 6) : 0);

		// copy timer data
		System.arraycopy(timerData, 0, dataArray, 4, timerData.length);

		BMXJobData jobData = getJobData(BMXJobList.LIBID_YEARTIMER, dataArray);
		jobData.addEIBAddressObject2(objEnable);
		jobData.addEIBAddressObject2(objOutput);

		return jobData;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjOutput() {
		return objOutput;
	}

	public void setObjOutput(EIBAddressObject2 objOutput) {
		this.objOutput = objOutput;
	}

	public boolean isInitOnStart() {
		return initOnStart;
	}

	public void setInitOnStart(boolean initOnStart) {
		this.initOnStart = initOnStart;
	}

	public boolean isPreventOverride() {
		return preventOverride;
	}

	public void setPreventOverride(boolean preventOverride) {
		this.preventOverride = preventOverride;
	}

	public boolean isHandleTimeLapse() {
		return watchTimeSkip;
	}

	public void setHandleTimeLapse(boolean watchTimeSkip) {
		this.watchTimeSkip = watchTimeSkip;
	}

	public boolean isBinary() {
		return binary;
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}

	public byte[] getData() {
		return timerData;
	}

	/**
	 * An array of any other length is ignored and the previous data stays, which keeps the copy in
	 * getJobData inside its 372-byte slot.
	 */
	public void setData(byte[] data) {
		if (data.length != 372)
			return;
		this.timerData = data;
	}
}
