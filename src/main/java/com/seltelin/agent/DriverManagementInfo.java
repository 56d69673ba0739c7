package com.seltelin.agent;

import com.seltelin.drivers.DriverManagementBO;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The drivers installed on a managed system, as its agent reports them
 */
public class DriverManagementInfo {

	private ArrayList<DriverManagementBO> drivers = new ArrayList<DriverManagementBO>();

	public DriverManagementInfo(String ip) throws IOException {
		for(String line : AgentConnection.query(ip, "drivers")) {
			drivers.add(new DriverManagementBO(line.split("\\|", -1)));
		}
	}

	public ArrayList<DriverManagementBO> getDrivers() {
		return drivers;
	}
}
