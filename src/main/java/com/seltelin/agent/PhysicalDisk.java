/*
 * Turns one type 1280 line of the agent's resources answer into a disk record, reading fields 3 to
 * 6 after the base fields.
 */
package com.seltelin.agent;

/**
 * A physical disk (type 1280): deviceId|size|model|serialNumber
 */
public class PhysicalDisk extends ResourceInstance {

	private String deviceId;
	private int size;
	private String model;
	private String serialNumber;

	public PhysicalDisk(String[] fields) {
		super(fields);
		deviceId = fields[3];
		// The size is trimmed and parsed; model and serial number are kept untrimmed.
		size = Integer.parseInt(fields[4].trim());
		model = fields[5];
		serialNumber = fields[6];
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getSize() {
		return size;
	}

	public String getModel() {
		return model;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
