/*
 * Holds one PD line that ResourceCollection attaches to the RAID controller read before it.
 */
package com.seltelin.agent;

/**
 * A physical disk of a RAID controller: PD|diskStatus|physicalArrayIndex|target|capacity|model
 */
public class RaidPhysicalDisk {

	private int diskStatus;
	private int physicalArrayIndex;
	private int target;
	private int capacity;
	private String model;

	/**
	 * fields[0] is the PD tag and is skipped; four integers follow, then the model, kept
	 * untrimmed; fewer than six fields throw an index error.
	 */
	public RaidPhysicalDisk(String[] fields) {
		diskStatus = Integer.parseInt(fields[1].trim());
		physicalArrayIndex = Integer.parseInt(fields[2].trim());
		target = Integer.parseInt(fields[3].trim());
		capacity = Integer.parseInt(fields[4].trim());
		model = fields[5];
	}

	public int getDiskStatus() {
		return diskStatus;
	}

	public int getPhysicalArrayIndex() {
		return physicalArrayIndex;
	}

	public int getTarget() {
		return target;
	}

	public int getCapacity() {
		return capacity;
	}

	public String getModel() {
		return model;
	}
}
