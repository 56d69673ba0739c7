package com.seltelin.amt;

/**
 * The Intel AMT firmware of a managed system: a row of AmtClients, with its firmware modules
 */
public class AmtFirmware {

	private Integer amtId;
	private String userName;
	private String password;
	private String ipAddress;
	private boolean stickyIP;
	private boolean amt1HostInterface;
	private int securityParameters;
	private int provisioningState;
	private String biosVersion;
	private String kvmPassword;
	private boolean amtKvmPossible;
	private String[] moduleDescriptions = new String[0];
	private String[] moduleVersions = new String[0];

	/**
	 * @return the id of the AmtClients row, null before it is stored
	 */
	public Integer getAmtId() {
		return amtId;
	}

	public void setAmtId(Integer amtId) {
		this.amtId = amtId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public boolean isStickyIP() {
		return stickyIP;
	}

	public void setStickyIP(boolean stickyIP) {
		this.stickyIP = stickyIP;
	}

	/**
	 * @return whether the AMT 1 host interface was found
	 */
	public boolean foundAmt1HostInterface() {
		return amt1HostInterface;
	}

	public void setFoundAmt1HostInterface(boolean amt1HostInterface) {
		this.amt1HostInterface = amt1HostInterface;
	}

	public int getSecurityParameters() {
		return securityParameters;
	}

	public void setSecurityParameters(int securityParameters) {
		this.securityParameters = securityParameters;
	}

	public int getProvisioningState() {
		return provisioningState;
	}

	public void setProvisioningState(int provisioningState) {
		this.provisioningState = provisioningState;
	}

	public String getBiosVersion() {
		return biosVersion;
	}

	public void setBiosVersion(String biosVersion) {
		this.biosVersion = biosVersion;
	}

	public String getKvmPassword() {
		return kvmPassword;
	}

	public void setKvmPassword(String kvmPassword) {
		this.kvmPassword = kvmPassword;
	}

	public boolean isAmtKvmPossible() {
		return amtKvmPossible;
	}

	public void setAmtKvmPossible(boolean amtKvmPossible) {
		this.amtKvmPossible = amtKvmPossible;
	}

	/**
	 * @return the descriptions of the firmware modules, in the order of getModuleVersions
	 */
	public String[] getModuleDescriptions() {
		return moduleDescriptions;
	}

	public void setModuleDescriptions(String[] moduleDescriptions) {
		this.moduleDescriptions = moduleDescriptions;
	}

	/**
	 * @return the versions of the firmware modules, in the order of getModuleDescriptions
	 */
	public String[] getModuleVersions() {
		return moduleVersions;
	}

	public void setModuleVersions(String[] moduleVersions) {
		this.moduleVersions = moduleVersions;
	}
}
