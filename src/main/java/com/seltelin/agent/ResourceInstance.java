package com.seltelin.agent;

/**
 * One resource the agent reports; its line starts type|instanceId|health|
 */
public class ResourceInstance {

	private int instanceId;
	private int health;

	public ResourceInstance(String[] fields) {
		instanceId = Integer.parseInt(fields[1].trim());
		health = Integer.parseInt(fields[2].trim());
	}

	public int getInstanceId() {
		return instanceId;
	}

	public int getHealth() {
		return health;
	}
}
