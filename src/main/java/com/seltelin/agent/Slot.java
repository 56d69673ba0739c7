package com.seltelin.agent;

/**
 * A system slot the agent reports: name|currentUse, currentUse being the SMBIOS slot usage
 */
public class Slot {

	private String name;
	private int currentUse;

	public Slot(String[] fields) {
		name = fields[0];
		currentUse = Integer.parseInt(fields[1].trim());
	}

	public String getName() {
		return name;
	}

	public int getCurrentUse() {
		return currentUse;
	}

	/**
	 * @return the name of an SMBIOS slot usage value
	 */
	public static String getCurrentUseString(int currentUse) {
		switch(currentUse) {
			case 1: return "Other";
			case 2: return "Unknown";
			case 3: return "Available";
			case 4: return "In use";
			default: return "Unknown";
		}
	}
}
