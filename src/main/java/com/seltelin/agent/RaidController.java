/*
 * Turns one type 2048 line of the agent's resources answer into a controller record, reading
 * fields 3 to 9 after the base fields.
 */
package com.seltelin.agent;

import java.util.ArrayList;

/**
 * A RAID controller (type 2048): model|fwRev|biosRev|channels|devsPerChannel|cacheSize|bbuState,
 * with the LD and PD lines that follow it in the agent's answer
 */
public class RaidController extends ResourceInstance {

	private String model;
	private String fwRev;
	private String biosRev;
	private int channels;
	private int devsPerChannel;
	private int cacheSize;
	private int bbuState;
	/**
	 * Both lists start empty; ResourceCollection appends each LD and PD line that follows this
	 * controller's line until a line of another type arrives, so they hold only this controller's
	 * drives and disks.
	 */
	private ArrayList<RaidLogicalDrive> logicalDrives = new ArrayList<RaidLogicalDrive>();
	private ArrayList<RaidPhysicalDisk> physicalDisks = new ArrayList<RaidPhysicalDisk>();

	public RaidController(String[] fields) {
		super(fields);
		model = fields[3];
		fwRev = fields[4];
		biosRev = fields[5];
		channels = Integer.parseInt(fields[6].trim());
		devsPerChannel = Integer.parseInt(fields[7].trim());
		cacheSize = Integer.parseInt(fields[8].trim());
		bbuState = Integer.parseInt(fields[9].trim());
	}

	public String getModel() {
		return model;
	}

	public String getFwRev() {
		return fwRev;
	}

	public String getBiosRev() {
		return biosRev;
	}

	public int getChannels() {
		return channels;
	}

	public int getDevsPerChannel() {
		return devsPerChannel;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public int getBBUState() {
		return bbuState;
	}

	/**
	 * Returns the list itself, which is how ResourceCollection fills it.
	 */
	public ArrayList<RaidLogicalDrive> getLogicalDrives() {
		return logicalDrives;
	}

	public ArrayList<RaidPhysicalDisk> getPhysicalDisks() {
		return physicalDisks;
	}
}
