/*
 * Maps each AmtClients row to an AmtFirmware, then, while still on that row, runs a second query
 * through the runner for the client's AmtFWModules rows and stores their descriptions and versions
 * as two parallel arrays.
 */
package com.seltelin.db.managedsystems.amt;

import com.seltelin.amt.AmtFirmware;
import com.seltelin.db.framework.RSHandler;
import com.seltelin.db.framework.SQLRunner;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Turns AmtClients rows into AmtFirmware objects, each with its AmtFWModules rows as firmware modules
 */
public class AmtRSHandler implements RSHandler {

	private SQLRunner runner;

	/**
	 * @param runner the runner that loads the firmware modules of each client
	 */
	public AmtRSHandler(SQLRunner runner) {
		this.runner = runner;
	}

	/**
	 * @return an ArrayList of AmtFirmware, in the order of the rows
	 */
	public ArrayList<AmtFirmware> handle(ResultSet rs) throws SQLException {
		ArrayList<AmtFirmware> amts = new ArrayList<AmtFirmware>();
		while(rs.next()) {
			AmtFirmware amt = new AmtFirmware();
			// getInt reads a NULL id as 0, so the module query for that row would look up client
			// 0.
			amt.setAmtId(Integer.valueOf(rs.getInt("AmtClient_ID")));
			amt.setUserName(rs.getString("Username"));
			amt.setPassword(rs.getString("Password"));
			amt.setIPAddress(rs.getString("IpAddress"));
			amt.setStickyIP(rs.getInt("StickyIpAddress") == 1);
			amt.setFoundAmt1HostInterface(rs.getInt("HostInterface") == 1);
			amt.setSecurityParameters(rs.getInt("SecurityParameters"));
			amt.setProvisioningState(rs.getInt("ProvisioningState"));
			amt.setBiosVersion(rs.getString("BiosVersion"));
			amt.setKvmPassword(rs.getString("KvmPassword"));
			amt.setAmtKvmPossible(rs.getInt("KvmPossible") == 1);

			// Final so the anonymous handler can fill them; a module's description and version are
			// added together, so index i of both arrays always describes the same module.
			final ArrayList<String> descriptions = new ArrayList<String>();
			final ArrayList<String> versions = new ArrayList<String>();
			runner.executeQuery("SELECT ModuleDescription, ModuleVersion FROM AmtFWModules WHERE AmtClient_ID = " + amt.getAmtId(), new RSHandler() {
				public Object handle(ResultSet modules) throws SQLException {
					while(modules.next()) {
						descriptions.add(modules.getString("ModuleDescription"));
						versions.add(modules.getString("ModuleVersion"));
					}
					// The return value is not used; the two lists themselves carry the result.
					return descriptions;
				}
			});
			// A client with no module rows gets two empty arrays, not null.
			amt.setModuleDescriptions(descriptions.toArray(new String[descriptions.size()]));
			amt.setModuleVersions(versions.toArray(new String[versions.size()]));
			amts.add(amt);
		}
		return amts;
	}
}
