/*
 * Holds one MemoryModule= line of the agent's system answer, as SystemInfo splits it on "|".
 */
package com.seltelin.agent;

/**
 * A memory module the agent reports: location|size|label
 */
public class MemoryModule {

	private String location;
	private int size;
	private String label;

	public MemoryModule(String[] fields) {
		location = fields[0];
		// Only the size is trimmed; a non-numeric size throws NumberFormatException.
		size = Integer.parseInt(fields[1].trim());
		label = fields[2];
	}

	public String getLocation() {
		return location;
	}

	public int getSize() {
		return size;
	}

	public String getLabel() {
		return label;
	}
}
