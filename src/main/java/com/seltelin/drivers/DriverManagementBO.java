/*
 * Holds one driver's seven text fields, taken by position from an already split record and never
 * changed afterwards.
 */
package com.seltelin.drivers;

/**
 * A driver the agent reports: name|category|version|provider|date|image|status
 */
public class DriverManagementBO {

	private String driverName;
	private String driverCategory;
	private String driverVersion;
	private String driverProvider;
	private String driverDate;
	private String driverImage;
	private String driverStatus;

	/**
	 * Reads indexes 0 to 6 only: extra entries are ignored, and an array shorter than seven throws
	 * ArrayIndexOutOfBoundsException before the object exists.
	 */
	public DriverManagementBO(String[] fields) {
		driverName = fields[0];
		driverCategory = fields[1];
		driverVersion = fields[2];
		driverProvider = fields[3];
		driverDate = fields[4];
		driverImage = fields[5];
		driverStatus = fields[6];
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverCategory() {
		return driverCategory;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public String getDriverProvider() {
		return driverProvider;
	}

	public String getDriverDate() {
		return driverDate;
	}

	public String getDriverImage() {
		return driverImage;
	}

	public String getDriverStatus() {
		return driverStatus;
	}
}
