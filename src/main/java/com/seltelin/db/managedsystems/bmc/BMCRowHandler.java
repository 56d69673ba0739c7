/*
 * Maps each BMCs row to a Bmc, one per row in the order the result set yields them, with no
 * further queries.
 */
package com.seltelin.db.managedsystems.bmc;

import com.seltelin.db.framework.RSHandler;
import com.seltelin.ipmi.Bmc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Turns BMCs rows into Bmc objects
 */
public class BMCRowHandler implements RSHandler {

	/**
	 * @return an ArrayList of Bmc, in the order of the rows
	 */
	public ArrayList<Bmc> handle(ResultSet rs) throws SQLException {
		// An empty result set gives an empty list, never null.
		ArrayList<Bmc> bmcs = new ArrayList<Bmc>();
		while(rs.next()) {
			Bmc bmc = new Bmc();
			// getInt returns 0 for SQL NULL, so every id and version below reads 0 where the
			// column is empty; the id is boxed from an int, so it is never null here.
			bmc.setBmcId(Integer.valueOf(rs.getInt("BMC_ID")));
			bmc.setBMCProductId(rs.getInt("ProductID"));
			bmc.setBMCManufacturersId(rs.getInt("ManufacturersID"));
			bmc.setBMCDeviceId(rs.getInt("DeviceID"));
			bmc.setBMCDeviceRevision(rs.getInt("DeviceRevision"));
			bmc.setBMCFwVersionMajor(rs.getInt("FwVersionMajor"));
			bmc.setBMCFwVersionMinor(rs.getInt("FwVersionMinor"));
			bmc.setBMCIPMIVersionMajor(rs.getInt("IPMIVersionMajor"));
			bmc.setBMCIPMIVersionMinor(rs.getInt("IPMIVersionMinor"));
			bmc.setUserName(rs.getString("Username"));
			bmc.setPassword(rs.getString("Password"));
			bmc.setBMCIPAddress(rs.getString("IpAddress"));
			bmcs.add(bmc);
		}
		return bmcs;
	}
}
