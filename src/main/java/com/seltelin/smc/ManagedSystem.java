package com.seltelin.smc;

import com.seltelin.amt.AmtFirmware;
import com.seltelin.ipmi.Bmc;

/**
 * A system that the console manages: a row of ManagedSystems, with its BMC and AMT firmware when it has them
 */
public class ManagedSystem {

	private String managedSystem_ID;
	private int systemStatus;
	private int subsystemStatus;
	private int serverboardStatus;
	private int networkStatus;
	private int storageStatus;
	private int softwareStatus;
	private String wolMacAddress;
	private String wolIpAddress;
	private String subnetMask;
	private String systemName;
	private String systemOs;
	private String ipAddress;
	private String location;
	private String function;
	private int agentVersion;
	private int systemType;
	private int lastPowerEventState;
	private long lastPowerEventTS;
	private boolean supportsBiosManagement;
	private boolean supportsDash;
	private int agentKeys;
	private Bmc bmc;
	private AmtFirmware amtFirmware;

	/**
	 * @return the GUID of the system
	 */
	public String getManagedSystem_ID() {
		return managedSystem_ID;
	}

	public void setManagedSystem_ID(String managedSystem_ID) {
		this.managedSystem_ID = managedSystem_ID;
	}

	/**
	 * @return the GUID of the system, as getManagedSystem_ID
	 */
	public String getGuid() {
		return managedSystem_ID;
	}

	/**
	 * @return the overall health
	 */
	public int getSystemStatus() {
		return systemStatus;
	}

	public void setSystemStatus(int systemStatus) {
		this.systemStatus = systemStatus;
	}

	/**
	 * @return the system health
	 */
	public int getSubsystemStatus() {
		return subsystemStatus;
	}

	public void setSubsystemStatus(int subsystemStatus) {
		this.subsystemStatus = subsystemStatus;
	}

	/**
	 * @return the hardware health
	 */
	public int getServerboardStatus() {
		return serverboardStatus;
	}

	public void setServerboardStatus(int serverboardStatus) {
		this.serverboardStatus = serverboardStatus;
	}

	public int getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(int networkStatus) {
		this.networkStatus = networkStatus;
	}

	public int getStorageStatus() {
		return storageStatus;
	}

	public void setStorageStatus(int storageStatus) {
		this.storageStatus = storageStatus;
	}

	public int getSoftwareStatus() {
		return softwareStatus;
	}

	public void setSoftwareStatus(int softwareStatus) {
		this.softwareStatus = softwareStatus;
	}

	public String getWOLMacAddress() {
		return wolMacAddress;
	}

	public void setWOLMacAddress(String wolMacAddress) {
		this.wolMacAddress = wolMacAddress;
	}

	public String getWOLIpAddress() {
		return wolIpAddress;
	}

	public void setWOLIpAddress(String wolIpAddress) {
		this.wolIpAddress = wolIpAddress;
	}

	/**
	 * @return the wake-on-LAN IP mask
	 */
	public String getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * @return the operating system
	 */
	public String getSystemOs() {
		return systemOs;
	}

	public void setSystemOs(String systemOs) {
		this.systemOs = systemOs;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the system's function, the group it is shown in
	 */
	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public int getAgentVersion() {
		return agentVersion;
	}

	public void setAgentVersion(int agentVersion) {
		this.agentVersion = agentVersion;
	}

	public int getSystemType() {
		return systemType;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	/**
	 * @return the last power event
	 */
	public int getLastPowerEventState() {
		return lastPowerEventState;
	}

	public void setLastPowerEventState(int lastPowerEventState) {
		this.lastPowerEventState = lastPowerEventState;
	}

	/**
	 * @return when the last power event happened
	 */
	public long getLastPowerEventTS() {
		return lastPowerEventTS;
	}

	public void setLastPowerEventTS(long lastPowerEventTS) {
		this.lastPowerEventTS = lastPowerEventTS;
	}

	public boolean supportsBiosManagement() {
		return supportsBiosManagement;
	}

	public void setSupportsBiosManagement(boolean supportsBiosManagement) {
		this.supportsBiosManagement = supportsBiosManagement;
	}

	public boolean supportsDash() {
		return supportsDash;
	}

	public void setSupportsDash(boolean supportsDash) {
		this.supportsDash = supportsDash;
	}

	/**
	 * @return the agent's feature flags
	 */
	public int getAgentKeys() {
		return agentKeys;
	}

	public void setAgentKeys(int agentKeys) {
		this.agentKeys = agentKeys;
	}

	/**
	 * @return the BMC of the system, null when it has none
	 */
	public Bmc getBmc() {
		return bmc;
	}

	public void setBmc(Bmc bmc) {
		this.bmc = bmc;
	}

	/**
	 * @return the AMT firmware of the system, null when it has none
	 */
	public AmtFirmware getAmtFirmware() {
		return amtFirmware;
	}

	public void setAmtFirmware(AmtFirmware amtFirmware) {
		this.amtFirmware = amtFirmware;
	}
}
