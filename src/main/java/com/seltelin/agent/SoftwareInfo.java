package com.seltelin.agent;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The applications installed on a managed system, as its agent reports them
 */
public class SoftwareInfo {

	private ArrayList<InstalledApplicationInfo> installedApps = new ArrayList<InstalledApplicationInfo>();

	/**
	 * Asks the agent with the basic application query, "software"
	 */
	public SoftwareInfo(String ip) throws IOException {
		read(AgentConnection.query(ip, "software"));
	}

	/**
	 * Asks the agent with the newer agents' query, "software/&lt;queryType&gt;"; its answer has the
	 * same lines for every agent minor version, so agentMinor does not change the query
	 */
	public SoftwareInfo(String ip, byte queryType, int agentMinor) throws IOException {
		read(AgentConnection.query(ip, "software/" + queryType));
	}

	private void read(ArrayList<String> lines) {
		for(String line : lines) {
			installedApps.add(new InstalledApplicationInfo(line.split("\\|", -1)));
		}
	}

	public ArrayList<InstalledApplicationInfo> getInstalledApps() {
		return installedApps;
	}
}
