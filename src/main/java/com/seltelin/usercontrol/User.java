/*
 * Holds a console user's ID, name and the ID of their one group, all fixed at construction and
 * never changed.
 */
package com.seltelin.usercontrol;

/**
 * A console user, member of one group
 */
public class User {

	private int id;
	private int group_id;
	private String name;

	public User(int id, int group_id, String name) {
		this.id = id;
		this.group_id = group_id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getGroup_id() {
		return group_id;
	}

	public String getName() {
		return name;
	}
}
