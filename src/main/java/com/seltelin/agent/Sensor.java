package com.seltelin.agent;

/**
 * A hardware sensor: type|instanceId|health|description|v0,v1,...,v7; v7 is the current reading
 */
public class Sensor extends ResourceInstance {

	private String description;
	private Double[] thresholds;
	private int sensorTypeInt;

	public Sensor(String[] fields) {
		super(fields);
		sensorTypeInt = Integer.parseInt(fields[0].trim());
		description = fields[3];
		String[] values = (fields.length > 4 ? fields[4].split(",", -1) : new String[0]);
		thresholds = new Double[values.length];
		for(int i = 0; i < values.length; i++) {
			if(values[i].trim().length() > 0) {
				thresholds[i] = Double.valueOf(values[i].trim());
			}
		}
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return value i of the sensor's list (7 is the current reading), null where it is empty or missing
	 */
	public Double getThreshold(int i) {
		return (i >= 0 && i < thresholds.length ? thresholds[i] : null);
	}

	public int getSensorTypeInt() {
		return sensorTypeInt;
	}

	public void setSensorTypeInt(int sensorTypeInt) {
		this.sensorTypeInt = sensorTypeInt;
	}
}
