/*
 * Turns one type 1024 line of the agent's resources answer into a disk record; ResourceInstance
 * parses the first three fields and this class reads fields 3 to 7.
 */
package com.seltelin.agent;

/**
 * A logical disk (type 1024): deviceId|fixed|capacityTotal|capacityAvailable|fileSystemType, fixed 1 or 0
 */
public class LogicalDisk extends ResourceInstance {

	private String deviceId;
	private boolean fixed;
	private int capacityTotal;
	private int capacityAvailable;
	private String fileSystemType;

	public LogicalDisk(String[] fields) {
		super(fields);
		deviceId = fields[3];
		// Only "1", after trimming, means fixed; any other text, including an empty field, gives
		// false.
		fixed = fields[4].trim().equals("1");
		capacityTotal = Integer.parseInt(fields[5].trim());
		capacityAvailable = Integer.parseInt(fields[6].trim());
		fileSystemType = fields[7];
	}

	public String getDeviceId() {
		return deviceId;
	}

	public boolean isFixed() {
		return fixed;
	}

	public int getCapacityTotal() {
		return capacityTotal;
	}

	public int getCapacityAvailable() {
		return capacityAvailable;
	}

	public String getFileSystemType() {
		return fileSystemType;
	}
}
