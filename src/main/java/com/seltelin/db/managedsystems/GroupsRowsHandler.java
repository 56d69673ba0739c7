package com.seltelin.db.managedsystems;

import com.seltelin.db.framework.RSHandler;
import com.seltelin.smc.ManagedSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Turns the rows of the systems page's query into groups of ManagedSystem objects (without BMC or AMT):
 * a new group starts wherever the display-by column changes value
 */
public class GroupsRowsHandler implements RSHandler {

	private int displayBy;

	private ArrayList<ArrayList<ManagedSystem>> groups = new ArrayList<ArrayList<ManagedSystem>>();

	/**
	 * @param displayBy 0 groups by OperatingSystem, 1 by Location, 2 by SysFunction; any other value makes one group
	 */
	public GroupsRowsHandler(int displayBy) {
		this.displayBy = displayBy;
	}

	/**
	 * @return the groups, as getGroups
	 */
	public ArrayList<ArrayList<ManagedSystem>> handle(ResultSet rs) throws SQLException {
		String column = null;
		switch(displayBy) {
			case 0:
				column = "OperatingSystem";
				break;
			case 1:
				column = "Location";
				break;
			case 2:
				column = "SysFunction";
				break;
		}
		ArrayList<ManagedSystem> group = null;
		String groupValue = null;
		while(rs.next()) {
			ManagedSystem ms = new ManagedSystem();
			ms.setManagedSystem_ID(rs.getString("ManagedSystem_ID"));
			ms.setSystemOs(rs.getString("OperatingSystem"));
			ms.setLocation(rs.getString("Location"));
			ms.setFunction(rs.getString("SysFunction"));
			ms.setSystemType(rs.getInt("SystemType"));
			ms.setSystemStatus(rs.getInt("OverallHealth"));
			ms.setSubsystemStatus(rs.getInt("SystemHealth"));
			ms.setServerboardStatus(rs.getInt("HardwareHealth"));
			ms.setNetworkStatus(rs.getInt("NetworkHealth"));
			ms.setStorageStatus(rs.getInt("StorageHealth"));
			ms.setSoftwareStatus(rs.getInt("SoftwareHealth"));
			ms.setAgentVersion(rs.getInt("AgentVersion"));
			ms.setSystemName(rs.getString("Name"));
			ms.setIpAddress(rs.getString("IPAddress"));
			ms.setWOLIpAddress(rs.getString("WOLIpAddress"));
			ms.setSubnetMask(rs.getString("WOLIpMask"));
			ms.setWOLMacAddress(rs.getString("WOLMacAddress"));

			String value = (column == null ? null : rs.getString(column));
			if(group == null || (value == null ? groupValue != null : !value.equals(groupValue))) {
				group = new ArrayList<ManagedSystem>();
				groups.add(group);
				groupValue = value;
			}
			group.add(ms);
		}
		return groups;
	}

	/**
	 * @return one ArrayList of ManagedSystem per run of rows with equal display-by values, in the order of the rows
	 */
	public ArrayList<ArrayList<ManagedSystem>> getGroups() {
		return groups;
	}
}
