/*
 * Describes one group by uuid, name, version and generator type, together with its jobs.
 * generatorType is the only field that can be changed after creation.
 */
package de.evbelor.net.yale.model;

public class YaleHttpGroup {
	private String uuid;
	private String name;
	private String generatorType;
	private int version;
	private YaleHttpJob[] jobs;
	
	public String getUuid() {
		return uuid;
	}
	
	public String getName() {
		return name;
	}
	
	public int getVersion() {
		return version;
	}
	
	public String getGeneratorType() {
		return generatorType;
	}

	public void setGeneratorType(String type) {
		this.generatorType = type;
	}

	public YaleHttpJob[] getJobs() {
		return jobs;
	}
}
