/*
 * Holds one LD line that ResourceCollection attaches to the RAID controller read before it; all
 * seven values are integers.
 */
package com.seltelin.agent;

/**
 * A logical drive of a RAID controller:
 * LD|status|raidLevel|capacity|numberPhysicalDrives|cachingState|stripeSize|physicalArrayIndex
 */
public class RaidLogicalDrive {

	private int status;
	private int raidLevel;
	private int capacity;
	private int numberPhysicalDrives;
	private int cachingState;
	private int stripeSize;
	private int physicalArrayIndex;

	/**
	 * fields[0] is the LD tag and is skipped; fields 1 to 7 are trimmed and parsed, so a blank or
	 * non-numeric value throws NumberFormatException and fewer than eight fields throw an index
	 * error.
	 */
	public RaidLogicalDrive(String[] fields) {
		status = Integer.parseInt(fields[1].trim());
		raidLevel = Integer.parseInt(fields[2].trim());
		capacity = Integer.parseInt(fields[3].trim());
		numberPhysicalDrives = Integer.parseInt(fields[4].trim());
		cachingState = Integer.parseInt(fields[5].trim());
		stripeSize = Integer.parseInt(fields[6].trim());
		physicalArrayIndex = Integer.parseInt(fields[7].trim());
	}

	public int getStatus() {
		return status;
	}

	public int getRaidLevel() {
		return raidLevel;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getNumberPhysicalDrives() {
		return numberPhysicalDrives;
	}

	public int getCachingState() {
		return cachingState;
	}

	public int getStripeSize() {
		return stripeSize;
	}

	public int getPhysicalArrayIndex() {
		return physicalArrayIndex;
	}
}
