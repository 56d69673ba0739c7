package com.seltelin.usercontrol;

/**
 * A feature of the console that a group may view, modify or not access
 */
public class Feature {

	private String name;

	public Feature(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
