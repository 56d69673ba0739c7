package com.seltelin.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The application's settings, read from syam.properties in the working directory,
 * or from the file that the system property syam.properties names
 */
public class FilesystemSyamProperties {

	private static Logger log = Logger.getLogger(FilesystemSyamProperties.class);

	private Properties properties = new Properties();

	public FilesystemSyamProperties() {
		String fileName = System.getProperty("syam.properties", "syam.properties");
		try {
			InputStream in = new FileInputStream(fileName);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.warn("Unable to read settings from " + fileName, e);
		}
	}

	/**
	 * @return the setting's value, or null when it is not set
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
