package com.seltelin.smc;

import com.seltelin.config.FilesystemSyamProperties;

/**
 * What the console manages: servers or desktops
 */
public enum ProductMode {
	SERVER, DESKTOP;

	/**
	 * @return the mode that the productMode setting names; SERVER when it is not set
	 */
	public static ProductMode getCurrentMode() {
		String mode = new FilesystemSyamProperties().getProperty("productMode");
		return (mode == null ? SERVER : valueOf(mode.trim().toUpperCase()));
	}
}
