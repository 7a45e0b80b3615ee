package de.pelravan.globals.jobdata.json;

import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;

/**
 * Base for converting job data of one LibID to and from JSON. The LibID is fixed at construction.
 */
public abstract class JsonWrapper {
	private final LibID libID;

	protected JsonWrapper(LibID libID) {
		this.libID = libID;
	}

	public LibID getLibID() {
		return libID;
	}

	/**
	 * 
	 * @param jobData
	 * @return written JsonObject
	 */
	public abstract JsonObject getJsonObject(BMXJobData jobData);

	/**
	 * creates the job data from the given json object.
	 * 
	 * @param jsonObj
	 *            from the json file
	 * @param jobData
	 *            the current jobData
	 * @return the resulting jobData
	 */
	public abstract BMXJobData getJobData(JsonObject jsonObj, BMXJobData jobData);
}
