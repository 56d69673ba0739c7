package com.seltelin.agent;

import com.seltelin.config.FilesystemSyamProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Asks the agent that runs on a managed system for its data: HTTP GET on the agentPort setting,
 * a UTF-8 text answer, one record a line
 */
public class AgentConnection {

	private static Logger log = Logger.getLogger(AgentConnection.class);

	/** how long to wait for an agent to accept the connection, and for each read of its answer, in ms */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * @param ip the managed system's address
	 * @param query what to ask for, e.g. "system" or "software/125"
	 * @return the non-empty lines of the agent's answer
	 */
	public static ArrayList<String> query(String ip, String query) throws IOException {
		String port = new FilesystemSyamProperties().getProperty("agentPort");
		URL url = new URL("http://" + ip + ":" + port + "/" + query);
		log.debug("Querying the agent: " + url);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		ArrayList<String> lines = new ArrayList<String>();
		try {
			// HttpURLConnection throws an IOException here for an error status, so a failed query
			// reaches the caller rather than giving an empty list.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String line;
				while((line = in.readLine()) != null) {
					// Whitespace-only lines are dropped, so an empty answer gives an empty list.
					if(line.trim().length() > 0) {
						lines.add(line);
					}
				}
			} finally {
				in.close();
			}
		} finally {
			// Runs even when getInputStream throws, so every call ends its connection.
			conn.disconnect();
		}
		return lines;
	}
}
