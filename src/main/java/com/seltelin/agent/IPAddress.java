package com.seltelin.agent;

/**
 * An address of a network adapter, written "address" or "address/mask"
 */
public class IPAddress {

	private String ipAddress;
	private String subnetMask;

	public IPAddress(String text) {
		int slash = text.indexOf('/');
		ipAddress = (slash < 0 ? text : text.substring(0, slash));
		subnetMask = (slash < 0 ? null : text.substring(slash + 1));
	}

	public String getIPAddress() {
		return ipAddress;
	}

	/**
	 * @return the subnet mask, null where none was given
	 */
	public String getSubnetMask() {
		return subnetMask;
	}
}
