package com.seltelin.agent;

/**
 * A power supply redundancy sensor (type 9); its current reading is 0 while redundancy holds
 */
public class PowerSupplySensor extends Sensor {

	public PowerSupplySensor(String[] fields) {
		super(fields);
	}
}
