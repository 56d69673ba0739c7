package com.seltelin.usercontrol;

import java.util.ArrayList;

/**
 * The fixed list of the console's features, one per area of the console
 */
public class Features {

	private static Features instance = null;

	private ArrayList<Feature> features = new ArrayList<Feature>();

	private Features() {
		features.add(new Feature("managed_systems"));
		features.add(new Feature("hardware"));
		features.add(new Feature("software"));
		features.add(new Feature("remote_management"));
		features.add(new Feature("node_manager_policies"));
		features.add(new Feature("notifications"));
		features.add(new Feature("user_control"));
		features.add(new Feature("site_manager"));
	}

	/**
	 * Singleton
	 * @return
	 */
	public static Features getInstance() {
		if(null == instance) {
			instance = new Features();
		}
		return instance;
	}

	/**
	 * @return the console's features, the same instances on every call
	 */
	public ArrayList<Feature> getFeatures() {
		return features;
	}
}
