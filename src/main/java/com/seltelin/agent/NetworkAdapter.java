/*
 * Turns one type 1792 line of the agent's resources answer into an adapter record: after the three
 * base fields it reads eight more, parsing the flag and numbers and turning each of the three
 * comma lists into IPAddress objects through addresses.
 */
package com.seltelin.agent;

import java.util.ArrayList;

/**
 * A network adapter (type 1792):
 * description|macAddress|dhcp|operationalStatus|speed|ip/mask,...|gateway,...|dns,..., dhcp 1 or 0
 */
public class NetworkAdapter extends ResourceInstance {

	private String description;
	private String macAddress;
	private boolean dhcp;
	private int operationalStatus;
	private int speed;
	private ArrayList<IPAddress> ipAddresses;
	private ArrayList<IPAddress> gatewayAddresses;
	private ArrayList<IPAddress> dnsAddresses;

	public NetworkAdapter(String[] fields) {
		super(fields);
		description = fields[3];
		macAddress = fields[4];
		dhcp = fields[5].trim().equals("1");
		operationalStatus = Integer.parseInt(fields[6].trim());
		speed = Integer.parseInt(fields[7].trim());
		ipAddresses = addresses(fields[8]);
		gatewayAddresses = addresses(fields[9]);
		dnsAddresses = addresses(fields[10]);
	}

	/**
	 * @return the addresses of a comma list, without its empty entries; an empty list gives one empty address
	 */
	private static ArrayList<IPAddress> addresses(String list) {
		ArrayList<IPAddress> result = new ArrayList<IPAddress>();
		for(String address : list.split(",")) {
			if(address.trim().length() > 0) {
				result.add(new IPAddress(address.trim()));
			}
		}
		if(result.isEmpty()) {
			// Element 0 therefore always exists; this placeholder's address is the empty string
			// and its mask null.
			result.add(new IPAddress(""));
		}
		return result;
	}

	public String getDescription() {
		return description;
	}

	public String getMACAddress() {
		return macAddress;
	}

	public boolean getIsDHCP() {
		return dhcp;
	}

	public int getOperationalStatus() {
		return operationalStatus;
	}

	public int getSpeed() {
		return speed;
	}

	public ArrayList<IPAddress> getIPAddresses() {
		return ipAddresses;
	}

	public ArrayList<IPAddress> getGatewayAddresses() {
		return gatewayAddresses;
	}

	public ArrayList<IPAddress> getDNSAddresses() {
		return dnsAddresses;
	}
}
