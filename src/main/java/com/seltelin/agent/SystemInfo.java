/*
 * Asks a managed system's agent for its system answer and sorts each Name=value line:
 * MemoryModule, Slot and SerialPort lines become objects in three lists, and every other name goes
 * into a map that the getters read. String getters return the stored text as it came, null when
 * the name never appeared. Numeric getters convert through intValue and longValue at each call.
 * All content comes from the one query made in the constructor.
 */
package com.seltelin.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The agent's system answer: Name=value lines, and repeated MemoryModule, Slot and SerialPort lines
 */
public class SystemInfo {

	/**
	 * A later line with the same name overwrites an earlier one, so a repeated scalar name keeps
	 * only its last value.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();
	private ArrayList<MemoryModule> memoryModules = new ArrayList<MemoryModule>();
	private ArrayList<Slot> slots = new ArrayList<Slot>();
	private ArrayList<SerialPort> serialPorts = new ArrayList<SerialPort>();

	public SystemInfo(String ip) throws IOException {
		// An IOException from the query ends construction, so no partly filled object is returned.
		for(String line : AgentConnection.query(ip, "system")) {
			int eq = line.indexOf('=');
			if(eq < 0) {
				continue;
			}
			// The split is at the first "=", so a value may itself contain "=": "Owner=a=b" stores
			// "a=b" under Owner.
			String name = line.substring(0, eq);
			String value = line.substring(eq + 1);
			if(name.equals("MemoryModule")) {
				// The limit -1 keeps trailing empty fields, so "MemoryModule=DIMM1|8192|" gives an
				// empty label rather than an index error.
				memoryModules.add(new MemoryModule(value.split("\\|", -1)));
			} else if(name.equals("Slot")) {
				slots.add(new Slot(value.split("\\|", -1)));
			} else if(name.equals("SerialPort")) {
				serialPorts.add(new SerialPort(value.split("\\|", -1)));
			} else {
				// "Location=" stores the empty string, so getLocation then returns "" rather than
				// null.
				values.put(name, value);
			}
		}
	}

	/**
	 * @return the named value as an int, 0 when it is missing or empty
	 */
	private int intValue(String name) {
		String value = values.get(name);
		// Surrounding spaces are ignored: " 8 " gives 8 and "   " gives 0; text that is not a
		// whole number throws NumberFormatException.
		return (value == null || value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim()));
	}

	/**
	 * @return the named value as a long, 0 when it is missing or empty
	 */
	private long longValue(String name) {
		String value = values.get(name);
		// Same rules as intValue with a long range, so a value such as 17179869184, too large for
		// an int, still parses.
		return (value == null || value.trim().length() == 0 ? 0 : Long.parseLong(value.trim()));
	}

	/**
	 * @return the agent's version, "v&lt;major&gt;.&lt;minor&gt;"
	 */
	public String getSMAVersion() { return values.get("SMAVersion"); }
	public String getOSRevision() { return values.get("OSRevision"); }
	public String getOSSPLevel() { return values.get("OSSPLevel"); }
	public String getLocation() { return values.get("Location"); }
	public String getFunction() { return values.get("Function"); }
	public String getAssetNumber() { return values.get("AssetNumber"); }
	public String getAssetValue() { return values.get("AssetValue"); }
	public String getAssetDate() { return values.get("AssetDate"); }
	public String getOwner() { return values.get("Owner"); }
	public String getSysMachineModel() { return values.get("SysMachineModel"); }
	public String getEnclosureSerialNumber() { return values.get("EnclosureSerialNumber"); }
	public String getEnclosureAssetTag() { return values.get("EnclosureAssetTag"); }
	public String getSysMachineManufacturer() { return values.get("SysMachineManufacturer"); }
	public int getProcessorNlCPUs() { return intValue("ProcessorNlCPUs"); }
	public String getProcessorModel() { return values.get("ProcessorModel"); }
	public String getBoardModel() { return values.get("BoardModel"); }
	public String getBoardManufacturer() { return values.get("BoardManufacturer"); }
	public String getBoardChipsets() { return values.get("BoardChipsets"); }
	public String getSysBiosRevision() { return values.get("SysBiosRevision"); }
	public long getTotalPhysicalMemory() { return longValue("TotalPhysicalMemory"); }
	public long getAvailablePhysicalMemory() { return longValue("AvailablePhysicalMemory"); }
	public long getTotalVirtualMemory() { return longValue("TotalVirtualMemory"); }
	public long getAvailableVirtualMemory() { return longValue("AvailableVirtualMemory"); }
	public String getVaModel() { return values.get("VaModel"); }
	public long getVaMemory() { return longValue("VaMemory"); }
	public String getMonitorName() { return values.get("MonitorName"); }
	public String getMonitorSerialNumber() { return values.get("MonitorSerialNumber"); }
	public String getWorkgroup() { return values.get("Workgroup"); }
	public String getBoardSerialNumber() { return values.get("BoardSerialNumber"); }
	public String getSysBiosVendor() { return values.get("SysBiosVendor"); }
	public String getSysBiosReleaseDate() { return values.get("SysBiosReleaseDate"); }
	public String getSysBiosSmbiosRevision() { return values.get("SysBiosSmbiosRevision"); }
	public String getProcessorManufacturer() { return values.get("ProcessorManufacturer"); }
	public int getProcessorClockSpeed() { return intValue("ProcessorClockSpeed"); }
	public long getMaxMemoryCapacity() { return longValue("MaxMemoryCapacity"); }
	public int getTotalMemorySlots() { return intValue("TotalMemorySlots"); }

	/**
	 * These return the lists themselves, in the order their lines arrived.
	 */
	public ArrayList<MemoryModule> getMemoryModules() { return memoryModules; }
	public ArrayList<Slot> getSlots() { return slots; }
	public ArrayList<SerialPort> getSerialPorts() { return serialPorts; }
}
