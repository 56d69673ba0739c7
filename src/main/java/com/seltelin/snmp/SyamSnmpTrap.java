package com.seltelin.snmp;

/**
 * An SNMP trap for an event: its type, level and resource type, when it happened,
 * the message that describes it and the address of the system it came from
 */
public class SyamSnmpTrap {

	private int evType;
	private int level;
	private int evResType;
	private long evTime;
	private String message;
	private String ip;

	public SyamSnmpTrap(int evType, int level, int evResType, long evTime, String message, String ip) {
		this.evType = evType;
		this.level = level;
		this.evResType = evResType;
		this.evTime = evTime;
		this.message = message;
		this.ip = ip;
	}

	public int getEvType() {
		return evType;
	}

	public int getLevel() {
		return level;
	}

	public int getEvResType() {
		return evResType;
	}

	public long getEvTime() {
		return evTime;
	}

	public String getMessage() {
		return message;
	}

	public String getIp() {
		return ip;
	}
}
