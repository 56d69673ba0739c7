package com.seltelin.dash;

/**
 * How to reach the DASH interface of a managed system: a row of DashClients
 */
public class DashConnectionInfo {

	private String ipaddress;
	private String username;
	private String authpass;
	private String port;
	private String scheme;
	private Integer handle;

	public DashConnectionInfo(String ipaddress, String username, String authpass, String port, String scheme, Integer handle) {
		this.ipaddress = ipaddress;
		this.username = username;
		this.authpass = authpass;
		this.port = port;
		this.scheme = scheme;
		this.handle = handle;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public String getUsername() {
		return username;
	}

	public String getAuthpass() {
		return authpass;
	}

	public String getPort() {
		return port;
	}

	/**
	 * @return the scheme as the digits of its number
	 */
	public String getScheme() {
		return scheme;
	}

	/**
	 * @return the connection handle, -1 when not connected
	 */
	public Integer getHandle() {
		return handle;
	}
}
