/*
 * Holds one line of the agent's software answer as three text fields, kept exactly as given,
 * without trimming.
 */
package com.seltelin.agent;

/**
 * An installed application the agent reports: description|vendor|version
 */
public class InstalledApplicationInfo {

	private String description;
	private String vendor;
	private String version;

	/**
	 * Fields beyond the third are ignored; fewer than three throw ArrayIndexOutOfBoundsException.
	 */
	public InstalledApplicationInfo(String[] fields) {
		description = fields[0];
		vendor = fields[1];
		version = fields[2];
	}

	public String getDescription() {
		return description;
	}

	public String getVendor() {
		return vendor;
	}

	public String getVersion() {
		return version;
	}
}
