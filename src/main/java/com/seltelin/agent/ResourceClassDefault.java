package com.seltelin.agent;

import java.util.ArrayList;

/**
 * The resources of one type that the agent reports
 */
public class ResourceClassDefault {

	private int type;
	private ArrayList<ResourceInstance> resourceInstances = new ArrayList<ResourceInstance>();

	public ResourceClassDefault(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public ArrayList<ResourceInstance> getResourceInstances() {
		return resourceInstances;
	}
}
