package com.seltelin.agent;

/**
 * A serial port the agent reports: name|maxBaud
 */
public class SerialPort {

	private String name;
	private int maxBaud;

	public SerialPort(String[] fields) {
		name = fields[0];
		maxBaud = Integer.parseInt(fields[1].trim());
	}

	public String getName() {
		return name;
	}

	public int getMaxBaud() {
		return maxBaud;
	}
}
