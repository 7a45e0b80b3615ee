/*
 * Converts a week timer job's parameter bytes into a list of day and minute switching events and
 * back again. setBMXJobData reads a flag byte and 3600 packed bytes holding two bits per minute
 * for ten day slots, and turns each marked minute into a WeekTimerEvent. getJobData sorts the
 * events and packs them into the same layout. It then fills the minutes between events with the
 * preceding state and appends the enable and output address objects. addEvent refuses, and
 * addEvents replaces, an event at an occupied day and minute, because packing ORs bits together
 * and two events in one minute would mix.
 */
package de.pelravan.globals.jobdata.jobs.weektimer;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BMXWeekTimer extends BMXJobModel {

	public static final int DAY_SUNDAY = 0;
	public static final int DAY_MONDAY = 1;
	public static final int DAY_TUESDAY = 2;
	public static final int DAY_WEDNESDAY = 3;
	public static final int DAY_THURSDAY = 4;
	public static final int DAY_FRIDAY = 5;
	public static final int DAY_SATURDAY = 6;
	public static final int DAY_SPECIAL1 = 7;
	public static final int DAY_SPECIAL2 = 8;
	public static final int DAY_SPECIAL3 = 9;
	/**
	 * Lists the ten slot indices in the order the packed data stores them: seven weekdays from
	 * Sunday, then three special days.
	 */
	public static final int[] days = new int[] { DAY_SUNDAY, DAY_MONDAY, DAY_TUESDAY, DAY_WEDNESDAY, DAY_THURSDAY, DAY_FRIDAY, DAY_SATURDAY, DAY_SPECIAL1,
			DAY_SPECIAL2, DAY_SPECIAL3 };

	/**
	 * Holds events decoded from the job data or added later; getJobData reads them in day then
	 * minute order after sorting.
	 */
	private final ArrayList<WeekTimerEvent> eventData = new ArrayList<WeekTimerEvent>();

	/**
	 * These are address objects 0 and 1 of the job data, and getJobData appends them again in that
	 * order.
	 */
	private EIBAddressObject2 objEnable;
	private EIBAddressObject2 objOutput;

	/**
	 * Keeps the raw flag byte so that bits without a boolean field survive a round trip;
	 * getJobData clears only the bits it rewrites.
	 */
	private byte flags;
	private boolean initOnModification = false, initOnStart = false, preventOverride = false, watchTimeSkip = true;

	public BMXWeekTimer(BMXJobData jobData) {
		this();
		setBMXJobData(jobData);
	}

	public BMXWeekTimer() {
	}

	@Override
	public void setBMXJobData(BMXJobData jobData) {
		super.setBMXJobData(jobData);
		byte[] dataArray = jobData.getParam();
		flags = dataArray[0];
		// The mask is 255 & ~8 & ~16 & ~32 = 199, which clears bits 3, 4 and 5.
		flags &= (255 & ~(1 << 3) & ~(1 << 4) & ~(1 << 5));// reset unused bits
		preventOverride = (flags & 1 << 0) > 0;
		initOnStart = (flags & 1 << 1) > 0;
		initOnModification = (flags & 1 << 2) > 0;
		watchTimeSkip = (flags & 1 << 6) > 0;

		// Byte 0 holds the flags and bytes 4 to 3603 hold the minutes. Each day slot takes 360
		// bytes, and each byte holds four minutes at two bits each, so one slot covers 360 × 4 =
		// 1440 minutes.
		byte[] m40 = new byte[3600];
		System.arraycopy(dataArray, 4, m40, 0, m40.length);

		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 360; j++) {
				// Minute j*4 sits in the lowest bit pair and later minutes sit in higher pairs.
				// For example, byte 0x83 at j 0 gives minute 0 value 3 (an event with action 1)
				// and minute 3 value 2 (an event with action 0).
				handleMinute(i, j * 4, m40[i * 360 + j] & 3);
				handleMinute(i, j * 4 + 1, (m40[i * 360 + j] >> 2) & 3);
				handleMinute(i, j * 4 + 2, (m40[i * 360 + j] >> 4) & 3);
				handleMinute(i, j * 4 + 3, (m40[i * 360 + j] >> 6) & 3);
			}

		objEnable = jobData.getEIBAddressObject2(0);
		objOutput = jobData.getEIBAddressObject2(1);
	}

	/**
	 * Bit 1 marks a programmed event and bit 0 is the switch value it carries, so the values 0 and
	 * 1 add nothing.
	 */
	private void handleMinute(int day, int minute, int action) {
		// handle an event
		if ((action & 2) > 0)
			eventData.add(new WeekTimerEvent(day, minute, action & 1));
	}

	/**
	 * Sorts by day and, within a day, by minute; getJobData and both add methods call it after
	 * changing the list.
	 */
	public void sortEvents() {
		// sort the events by day and minute
		Collections.sort(eventData, new Comparator<WeekTimerEvent>() {

			@Override
			public int compare(WeekTimerEvent o1, WeekTimerEvent o2) {
				if (o1.getDay() == o2.getDay())
					return o1.getMinute() - o2.getMinute();
				return o1.getDay() - o2.getDay();
			}
		});

	}

	@Override
	public BMXJobData getJobData() {
		// prepare parameter
		byte[] dataArray = new byte[3604];

		// Clears bits 0, 1, 2 and 6 so that the boolean fields alone decide them; bit 7 is then
		// always set.
		dataArray[0] = (byte) (flags & (255 & ~(1 << 0) & ~(1 << 1) & ~(1 << 2) & ~(1 << 6)));

		dataArray[0] |= (byte) (1 << 7);
		dataArray[0] |= (byte) (preventOverride ? (1 << 0) : 0);
		dataArray[0] |= (byte) (initOnStart ? (1 << 1) : 0);
		dataArray[0] |= (byte) (initOnModification ? (1 << 2) : 0);
		dataArray[0] |= (byte) (watchTimeSkip ? (1 << 6) : 0);

		// sort
		sortEvents();

		// calculate m40 values
		byte[] m40 = new byte[3600];
		// Each event sets the marker bit plus its action in the pair for its minute. For example,
		// day 1, minute 7, action 1 goes to index 360 + 1 = 361 as 3 << 6.
		for (WeekTimerEvent event : eventData)
			m40[event.getDay() * 360 + (int) Math.floor(event.getMinute() / 4)] |= (2 | event.getAction()) << (event.getMinute() % 4 * 2);

		// clean data
		cleanData(m40, 0, 2520);
		// Weekdays fill as one run over 7 × 360 = 2520 bytes, so a state carries across midnight
		// into the next weekday. Each special day fills on its own and starts inactive.
		cleanData(m40, 2520, 2880);
		cleanData(m40, 2880, 3240);
		cleanData(m40, 3240, 3600);

		System.arraycopy(m40, 0, dataArray, 4, m40.length);
		BMXJobData jobData = getJobData(BMXJobList.LIBID_WEEKTIMER, dataArray);
		jobData.addEIBAddressObject2(objEnable);
		jobData.addEIBAddressObject2(objOutput);

		return jobData;
	}

	/**
	 * fills the minutes without event with the state of the last preceding event within the given range
	 * 
	 * @param m40
	 * @param offset
	 *            first index of the range, m40 is lined up by configured alarm days
	 * @param length
	 *            end index (exclusive) of the range
	 */
	private void cleanData(byte[] m40, int offset, int length) {

		// Filling starts inactive, so minutes before the first event of a range stay 0.
		int active = 0;

		// Shifts 0, 2, 4 and 6 are applied in minute order, so the state flows from one minute to
		// the next.
		for (int i = offset; i < length; i++)
			// get action for each bit
			active = cleanMinute(m40, i, 6, cleanMinute(m40, i, 4, cleanMinute(m40, i, 2, cleanMinute(m40, i, 0, active))));
	}

	/**
	 * Returns the carried state. A pair without the marker bit gets that state ORed into bit 0 and
	 * keeps bit 1 clear, so decoding it again adds no event.
	 */
	private int cleanMinute(byte[] m40, int minute, int shift, int active) {
		int d2 = (m40[minute] >> shift) & 3;// current bits
		// if obj is set take active from current minute
		// else set minute if state was active and currently inactive
		if ((d2 & 2) > 0)
			active = (d2 & 1);
		else
			m40[minute] |= active << shift;

		return active;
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

	public boolean isInitOnModification() {
		return initOnModification;
	}

	public void setInitOnModification(boolean initOnModification) {
		this.initOnModification = initOnModification;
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

	/**
	 * Exposes watchTimeSkip, which is flag bit 6.
	 */
	public boolean isHandleTimeLapse() {
		return watchTimeSkip;
	}

	public void setHandleTimeLapse(boolean watchTimeSkip) {
		this.watchTimeSkip = watchTimeSkip;
	}

	public WeekTimerEvent[] getEvents() {
		return eventData.toArray(new WeekTimerEvent[0]);
	}

	public boolean removeEvent(WeekTimerEvent event) {
		return eventData.remove(event);
	}

	/**
	 * Returns false and leaves the list unchanged when any event already sits at that day and
	 * minute.
	 */
	public boolean addEvent(WeekTimerEvent event) {
		if (containsEvent(event.getDay(), event.getMinute()))
			return false;
		eventData.add(event);
		sortEvents();
		return true;
	}

	/**
	 * Iterating the copy from getEvents lets removeEvent change the list inside the loop; all
	 * events added here are sorted only once, at the end.
	 */
	public void addEvents(WeekTimerEvent[] events) {
		for (WeekTimerEvent event : events) {
			// delete existing events
			if (containsEvent(event.getDay(), event.getMinute()))
				for (WeekTimerEvent existing : getEvents())
					if (existing.getDay() == event.getDay() && existing.getMinute() == event.getMinute())
						removeEvent(existing);
			eventData.add(event);
		}
		sortEvents();
	}

	/**
	 * 
	 * @param day
	 * @param minute
	 * @return true if there is any event on given day and minute
	 */
	public boolean containsEvent(int day, int minute) {
		for (WeekTimerEvent event : eventData)
			if (event.getDay() == day)
				if (event.getMinute() == minute)
					return true;
		return false;
	}
}
