package com.seltelin.usercontrol;

/**
 * A group of users, which holds the permissions on the console's features
 */
public class Group {

	private int id;
	private String name;

	public Group(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
