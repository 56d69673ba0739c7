/*
 * Plain mutable bean for one BMC, with a getter and setter pair per field and no checks;
 * BMCRowHandler fills it with one setter call per column.
 */
package com.seltelin.ipmi;

/**
 * The baseboard management controller of a managed system: a row of BMCs
 */
public class Bmc {

	private Integer bmcId;
	/**
	 * The int fields read 0 until set, so 0 cannot be told apart from a value never loaded; only
	 * bmcId, being an Integer, can show the unset state as null.
	 */
	private int productId;
	private int manufacturersId;
	private int deviceId;
	private int deviceRevision;
	private int fwVersionMajor;
	private int fwVersionMinor;
	private int ipmiVersionMajor;
	private int ipmiVersionMinor;
	private String userName;
	private String password;
	private String ipAddress;

	/**
	 * @return the id of the BMCs row, null before it is stored
	 */
	public Integer getBmcId() {
		return bmcId;
	}

	public void setBmcId(Integer bmcId) {
		this.bmcId = bmcId;
	}

	/**
	 * The BMC-prefixed accessor names map to unprefixed fields: getBMCProductId reads productId,
	 * and so on for the device, firmware, IPMI version and address fields.
	 */
	public int getBMCProductId() {
		return productId;
	}

	public void setBMCProductId(int productId) {
		this.productId = productId;
	}

	public int getBMCManufacturersId() {
		return manufacturersId;
	}

	public void setBMCManufacturersId(int manufacturersId) {
		this.manufacturersId = manufacturersId;
	}

	public int getBMCDeviceId() {
		return deviceId;
	}

	public void setBMCDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getBMCDeviceRevision() {
		return deviceRevision;
	}

	public void setBMCDeviceRevision(int deviceRevision) {
		this.deviceRevision = deviceRevision;
	}

	/**
	 * Firmware and IPMI versions are kept as separate major and minor ints; joining them, such as
	 * 2 and 0 into 2.0, is up to the code that reads them.
	 */
	public int getBMCFwVersionMajor() {
		return fwVersionMajor;
	}

	public void setBMCFwVersionMajor(int fwVersionMajor) {
		this.fwVersionMajor = fwVersionMajor;
	}

	public int getBMCFwVersionMinor() {
		return fwVersionMinor;
	}

	public void setBMCFwVersionMinor(int fwVersionMinor) {
		this.fwVersionMinor = fwVersionMinor;
	}

	public int getBMCIPMIVersionMajor() {
		return ipmiVersionMajor;
	}

	public void setBMCIPMIVersionMajor(int ipmiVersionMajor) {
		this.ipmiVersionMajor = ipmiVersionMajor;
	}

	public int getBMCIPMIVersionMinor() {
		return ipmiVersionMinor;
	}

	public void setBMCIPMIVersionMinor(int ipmiVersionMinor) {
		this.ipmiVersionMinor = ipmiVersionMinor;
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

	public String getBMCIPAddress() {
		return ipAddress;
	}

	public void setBMCIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
