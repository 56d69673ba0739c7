/*
 * Maps each ManagedSystems row to a ManagedSystem and then asks ManagedSystemsManager for the
 * system's BMC and AMT firmware, passing on the runner given at construction, so one call to
 * handle makes two manager lookups per row.
 */
package com.seltelin.db.managedsystems;

import com.seltelin.db.framework.RSHandler;
import com.seltelin.db.framework.SQLRunner;
import com.seltelin.smc.ManagedSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Turns ManagedSystems rows into ManagedSystem objects, each with its BMC and AMT firmware
 */
public class MSRowHandler implements RSHandler {

	private SQLRunner runner;

	/**
	 * @param runner the runner that loads the BMC and AMT firmware of each system
	 */
	public MSRowHandler(SQLRunner runner) {
		this.runner = runner;
	}

	/**
	 * @return an ArrayList of ManagedSystem, in the order of the rows
	 */
	public ArrayList<ManagedSystem> handle(ResultSet rs) throws SQLException {
		ArrayList<ManagedSystem> systems = new ArrayList<ManagedSystem>();
		// Fetched once before the loop and reused for every row.
		ManagedSystemsManager manager = ManagedSystemsManager.getInstance();
		while(rs.next()) {
			ManagedSystem ms = new ManagedSystem();
			// Must be set before the BMC and AMT lookups below, since getGuid returns this same
			// ID.
			ms.setManagedSystem_ID(rs.getString("MANAGEDSYSTEM_ID"));
			ms.setSystemStatus(rs.getInt("OVERALLHEALTH"));
			ms.setSubsystemStatus(rs.getInt("SYSTEMHEALTH"));
			ms.setServerboardStatus(rs.getInt("HARDWAREHEALTH"));
			ms.setNetworkStatus(rs.getInt("NETWORKHEALTH"));
			ms.setStorageStatus(rs.getInt("STORAGEHEALTH"));
			ms.setSoftwareStatus(rs.getInt("SOFTWAREHEALTH"));
			ms.setWOLMacAddress(rs.getString("WOLMACADDRESS"));
			ms.setWOLIpAddress(rs.getString("WOLIPADDRESS"));
			ms.setSubnetMask(rs.getString("WOLIPMASK"));
			ms.setSystemName(rs.getString("NAME"));
			ms.setSystemOs(rs.getString("OPERATINGSYSTEM"));
			ms.setIpAddress(rs.getString("IPADDRESS"));
			ms.setLocation(rs.getString("LOCATION"));
			ms.setFunction(rs.getString("SYSFUNCTION"));
			ms.setAgentVersion(rs.getInt("AGENTVERSION"));
			ms.setSystemType(rs.getInt("SYSTEMTYPE"));
			ms.setLastPowerEventState(rs.getInt("LASTPOWEREVENT"));
			ms.setLastPowerEventTS(rs.getLong("LASTPOWEREVENTTS"));
			// A flag is true only when its column holds exactly 1; any other value, and SQL NULL,
			// which getInt reads as 0, gives false.
			ms.setSupportsBiosManagement(rs.getInt("SUPPORTSBIOSMGMT") == 1);
			ms.setSupportsDash(rs.getInt("SUPPORTSDASH") == 1);
			ms.setAgentKeys(rs.getInt("AGENT_KEYS"));
			// An exception from either lookup propagates out of handle and discards the systems
			// built so far.
			ms.setBmc(manager.getBmc(ms.getGuid(), runner));
			ms.setAmtFirmware(manager.getAmt(ms.getGuid(), runner));
			systems.add(ms);
		}
		return systems;
	}
}
