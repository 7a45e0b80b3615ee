package de.pelravan.globals.jobdata;

/**
 * A job with its data, as a job answer (command 102) carries it after the command word: the
 * record of BMXBasicJobData followed by the job's parameters. Storing or adding the job sends the
 * same bytes back.
 */
public class BMXJobData extends BMXBasicJobData {

	private final byte[] data;

	/**
	 * @param data the record after the command word
	 */
	public BMXJobData(byte[] data) {
		super(data, 0);
		this.data = data;
	}

	/**
	 * @return the whole record, parameters included
	 */
	public byte[] getBytes() {
		return data;
	}
}
