package com.seltelin.agent;

/**
 * One record of a managed system's IPMI system event log, from the agent's sel answer:
 * recordId|timestampMillis|sensorType|sensorNumber|eventType|offset|deasserted|description
 */
public class SystemEventLogEntry {

	/** the IPMI generic sensor type names, by sensor type code 0x01 to 0x2C */
	private static final String[] SENSOR_TYPES = {
		null, "Temperature", "Voltage", "Current", "Fan", "Physical Security (Chassis Intrusion)",
		"Platform Security Violation Attempt", "Processor", "Power Supply", "Power Unit",
		"Cooling Device", "Other Units-based Sensor", "Memory", "Drive Slot (Bay)",
		"POST Memory Resize", "System Firmware Progress", "Event Logging Disabled", "Watchdog 1",
		"System Event", "Critical Interrupt", "Button / Switch", "Module / Board",
		"Microcontroller / Coprocessor", "Add-in Card", "Chassis", "Chip Set", "Other FRU",
		"Cable / Interconnect", "Terminator", "System Boot / Restart Initiated", "Boot Error",
		"Base OS Boot / Installation Status", "OS Stop / Shutdown", "Slot / Connector",
		"System ACPI Power State", "Watchdog 2", "Platform Alert", "Entity Presence",
		"Monitor ASIC / IC", "LAN", "Management Subsystem Health", "Battery", "Session Audit",
		"Version Change", "FRU State"
	};

	/** the IPMI threshold event offset names, by offset 0 to 11 */
	private static final String[] THRESHOLD_OFFSETS = {
		"Lower Non-critical going low", "Lower Non-critical going high",
		"Lower Critical going low", "Lower Critical going high",
		"Lower Non-recoverable going low", "Lower Non-recoverable going high",
		"Upper Non-critical going low", "Upper Non-critical going high",
		"Upper Critical going low", "Upper Critical going high",
		"Upper Non-recoverable going low", "Upper Non-recoverable going high"
	};

	private int recordId;
	private long recordTimestamp;
	private int sensorType;
	private int sensorNumber;
	private int eventType;
	private int offset;
	private boolean deasserted;
	private String sensorDescription;

	public SystemEventLogEntry(String line) {
		String[] fields = line.split("\\|", -1);
		recordId = Integer.parseInt(fields[0].trim());
		recordTimestamp = Long.parseLong(fields[1].trim());
		sensorType = Integer.parseInt(fields[2].trim());
		sensorNumber = Integer.parseInt(fields[3].trim());
		eventType = Integer.parseInt(fields[4].trim());
		offset = Integer.parseInt(fields[5].trim());
		deasserted = fields[6].trim().equals("1");
		sensorDescription = fields[7];
	}

	public int getRecordId() {
		return recordId;
	}

	/**
	 * @return when the event was logged, in milliseconds since 1970
	 */
	public long getRecordTimestamp() {
		return recordTimestamp;
	}

	/**
	 * @return the IPMI name of the sensor's type, "Unknown" for a code it does not name
	 */
	public String getSensorTypeString() {
		if(sensorType > 0 && sensorType < SENSOR_TYPES.length) {
			return SENSOR_TYPES[sensorType];
		}
		return "Unknown";
	}

	public int getSensorNumber() {
		return sensorNumber;
	}

	public String getSensorDescription() {
		return sensorDescription;
	}

	/**
	 * @return for a threshold event (event type 1) the IPMI name of its offset, else "Asserted" or "Deasserted"
	 */
	public String whatHappened() {
		if(eventType == 1 && offset >= 0 && offset < THRESHOLD_OFFSETS.length) {
			return THRESHOLD_OFFSETS[offset];
		}
		return (deasserted ? "Deasserted" : "Asserted");
	}
}
