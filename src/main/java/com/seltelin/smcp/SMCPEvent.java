/*
 * Immutable value object: the constructor sets all twelve fields and only getters follow, so an
 * event cannot change after it is built.
 */
package com.seltelin.smcp;

/**
 * An event that a managed system's agent reports: a threshold crossed, a health change,
 * a configuration change and the like, with the values that its notification message shows
 */
public class SMCPEvent {

	private String hostname;
	private String ip;
	/**
	 * The int codes are stored as given with no range checks; this class does not interpret them.
	 */
	private int evType;
	private int evResType;
	private String evDescr;
	private int evCurrentValue;
	private int evLevel;
	private int evThresholdValue;
	private int evResHealth;
	private int evExtraParam1;
	private int evExtraParam2;
	/**
	 * The only string besides hostname, ip and the description; it may be null, as nothing checks
	 * it.
	 */
	private String evExtraStringParam1;

	/**
	 * Parameters are positional and several share the int type, so swapping two of them, such as
	 * current and threshold value, compiles silently.
	 */
	public SMCPEvent(String hostname, String ip, int evType, int evResType, String evDescr,
			int evCurrentValue, int evLevel, int evThresholdValue, int evResHealth,
			int evExtraParam1, int evExtraParam2, String evExtraStringParam1) {
		this.hostname = hostname;
		this.ip = ip;
		this.evType = evType;
		this.evResType = evResType;
		this.evDescr = evDescr;
		this.evCurrentValue = evCurrentValue;
		this.evLevel = evLevel;
		this.evThresholdValue = evThresholdValue;
		this.evResHealth = evResHealth;
		this.evExtraParam1 = evExtraParam1;
		this.evExtraParam2 = evExtraParam2;
		this.evExtraStringParam1 = evExtraStringParam1;
	}

	public String getHostname() {
		return hostname;
	}

	/**
	 * Reads the ip field under the name getIP.
	 */
	public String getIP() {
		return ip;
	}

	public int getEvType() {
		return evType;
	}

	public int getEvResType() {
		return evResType;
	}

	public String getEvDescr() {
		return evDescr;
	}

	public int getEvCurrentValue() {
		return evCurrentValue;
	}

	public int getEvLevel() {
		return evLevel;
	}

	public int getEvThresholdValue() {
		return evThresholdValue;
	}

	public int getEvResHealth() {
		return evResHealth;
	}

	public int getEvExtraParam1() {
		return evExtraParam1;
	}

	public int getEvExtraParam2() {
		return evExtraParam2;
	}

	public String getEvExtraStringParam1() {
		return evExtraStringParam1;
	}
}
