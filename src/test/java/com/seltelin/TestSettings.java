package com.seltelin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Test support: changes settings for a test, and starts the agent stand-in (stubs/AgentStandIn.java)
 */
public class TestSettings {

	private static final String TEST_SETTINGS = "src/test/resources/syam-test.properties";

	/**
	 * Points the settings at a copy of the tests' settings file with the given key, value pairs changed
	 */
	public static void use(String... keyValues) throws IOException {
		Properties properties = new Properties();
		// Starts from the file currently in use, so successive calls stack their changes.
		FileInputStream in = new FileInputStream(System.getProperty("syam.properties"));
		properties.load(in);
		in.close();
		// The arguments alternate key and value; an odd count throws on the last key.
		for(int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		File file = File.createTempFile("syam", ".properties");
		// Every call makes a new file; none is removed before the JVM exits.
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		properties.store(out, null);
		out.close();
		System.setProperty("syam.properties", file.getPath());
	}

	/**
	 * Puts back the tests' own settings file
	 */
	public static void restore() {
		System.setProperty("syam.properties", TEST_SETTINGS);
	}

	/**
	 * Starts the agent stand-in on a free port, serving the answer files of dir, and points agentPort at it
	 * @return the stand-in's process, for the test to destroy
	 */
	public static Process startAgent(String dir) throws IOException {
		// Port "0" asks for a free port. stderr is merged, so a single stream is read.
		Process agent = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AgentStandIn.java", "0", dir)
				.redirectErrorStream(true).start();
		// The first line must end in ':' followed by the port number, which becomes agentPort.
		String line = new BufferedReader(new InputStreamReader(agent.getInputStream(), "UTF-8")).readLine();
		use("agentPort", line.substring(line.lastIndexOf(':') + 1));
		return agent;
	}
}
