/*
 * Holds one week timer switching point: a fixed day slot and minute of that day, plus a changeable
 * action that BMXWeekTimer packs into bit 0.
 */
package de.pelravan.globals.jobdata.jobs.weektimer;

public class WeekTimerEvent {

	private final int day;
	private final int minute;
	private int action;

	public WeekTimerEvent(int day, int minute, int action) {
		this.day = day;
		this.minute = minute;
		this.action = action;
	}

	public int getDay() {
		return day;
	}

	public int getMinute() {
		return minute;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
