package com.seltelin.datacenter;

import com.seltelin.db.framework.SQLRunner;
import com.seltelin.smc.ManagedSystem;
import com.seltelin.utils.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Data Access Object class for IpmiNodeManagerPolicy
 */
public abstract class IpmiNodeManagerPolicyDAO {

	private static Logger log = Logger.getLogger(IpmiNodeManagerPolicyDAO.class);

	/**
	 * Loads a policy from the database for the supplied ManagedSystem/Policy Id
	 * @param m ManagedSystem that the policy belongs to
	 * @param iPolicyId Policy Id which will be pulled from the IPMINODEMGRPOLICY table
	 * @return [IpmiNodeManagerPolicy] instance or null if none found or something went wrong
	 */
	public static IpmiNodeManagerPolicy getPolicy(ManagedSystem m, int iPolicyId) {

		// Stays null when no row matches the system and id, or when the query throws, so callers
		// must handle null.
		IpmiNodeManagerPolicy policy = null;
		SQLRunner sql = new SQLRunner();

		// The GUID goes inside single quotes after escaping in sqlGuid, while the int id is added
		// without quotes.
		String sSQL = "SELECT NAME,ENFORCE_CONFIG,ENFORCE_START_HOUR,ENFORCE_START_MIN,ENFORCE_END_HOUR,ENFORCE_END_MIN," +
				"ENFORCE_DAYS,CURRENTSTATE,LIMITDOMAIN,POLICYTYPE,LIMITVALUE,TRIGGERVALUE,HARDWARESENSOR_ID,SENSOROPERATOR,SENSORVALUE " +
				"FROM IPMINODEMGRPOLICY WHERE MANAGEDSYSTEM_ID = '" + sqlGuid(m) + "' AND ID = " + iPolicyId;

		try {
			sql.dbOpen();
			ResultSet rs = sql.dbQuery(sSQL);

			// MANAGEDSYSTEM_ID plus ID are expected to pick one row, and only the first returned
			// row is read.
			if(rs.next()) {
				/** need to do checks for null, can't do getInt,getFloat since null fields return zero which makes null/not null checks always return true */
				Integer hardwareSensorId = rs.getInt("HARDWARESENSOR_ID");
				Float sensorValue = null;
				// wasNull reports on the column read last, so it must come right after the
				// HARDWARESENSOR_ID getter. SENSORVALUE is read only when a sensor id exists, so
				// with no sensor id the value stays null whatever the column holds.
				if(rs.wasNull()) {
					hardwareSensorId = null;
				} else {
					sensorValue = rs.getFloat("SENSORVALUE");
					// This check must follow getFloat directly, because a NULL SENSORVALUE comes
					// back as 0.0.
					if(rs.wasNull()) {
						sensorValue = null;
					}
				}

				// LIMITVALUE, TRIGGERVALUE and the enforce fields use getInt, so a NULL in any of
				// them arrives as 0.
				policy = new IpmiNodeManagerPolicy(
					m,
					iPolicyId,
					rs.getString("NAME"),
					IpmiNodeManagerPolicy.resolveEnforceConfig(rs.getString("ENFORCE_CONFIG")),
					rs.getInt("ENFORCE_START_HOUR"),
					rs.getInt("ENFORCE_START_MIN"),
					rs.getInt("ENFORCE_END_HOUR"),
					rs.getInt("ENFORCE_END_MIN"),
					rs.getInt("ENFORCE_DAYS"),
					IpmiNodeManagerPolicy.resolveCurrentState(rs.getString("CURRENTSTATE")),
					IpmiNodeManagerPolicy.resolveLimitDomain(rs.getString("LIMITDOMAIN")),
					IpmiNodeManagerPolicy.resolvePolicyType(rs.getString("POLICYTYPE")),
					rs.getInt("LIMITVALUE"),
					rs.getInt("TRIGGERVALUE"),
					hardwareSensorId,
					IpmiNodeManagerPolicy.resolveSensorOperator(rs.getString("SENSOROPERATOR")),
					sensorValue
				);
			}

		} catch (SQLException e) {
			log.error("Error loading policy for GUID='" + m.getGuid() + "',POLICY_ID='" + iPolicyId + "'",e);
		} finally {
			// dbClose runs whether or not the query failed, and a failure to close is ignored so
			// it cannot replace the result.
			try {
				sql.dbClose();
			} catch (SQLException e) {}
		}

		return policy;
	}

	/**
	 * Returns all the policies for a ManagedSystem
	 * @param m ManagedSystem that policies belong to
	 * @return An array of policies which belong to the ManagedSystem instance;
	 * 		   empty array if no results are found or there is an error
	 */
	public static ArrayList<IpmiNodeManagerPolicy> getAllPolicies(ManagedSystem m) {

		// Rows added before an SQLException stay in this list and are returned with it.
		ArrayList<IpmiNodeManagerPolicy> policies = new ArrayList<IpmiNodeManagerPolicy>();
		SQLRunner sql = new SQLRunner();

		// Sorting by NAME gives callers an alphabetical order.
		String sSQL = "SELECT ID,NAME,ENFORCE_CONFIG,ENFORCE_START_HOUR,ENFORCE_START_MIN,ENFORCE_END_HOUR,ENFORCE_END_MIN," +
				"ENFORCE_DAYS,CURRENTSTATE,LIMITDOMAIN,POLICYTYPE,LIMITVALUE,TRIGGERVALUE,HARDWARESENSOR_ID,SENSOROPERATOR,SENSORVALUE " +
				"FROM IPMINODEMGRPOLICY WHERE MANAGEDSYSTEM_ID = '" + sqlGuid(m) + "' ORDER BY NAME ASC";

		try {
			sql.dbOpen();
			ResultSet rs = sql.dbQuery(sSQL);

			// Null handling matches getPolicy, and each wasNull must follow its own getter.
			while(rs.next()) {
				/** need to do checks for null, can't do getInt,getFloat since null fields return zero which makes null/not null checks always return true */
				Integer hardwareSensorId = rs.getInt("HARDWARESENSOR_ID");
				Float sensorValue = null;
				if(rs.wasNull()) {
					hardwareSensorId = null;
				} else {
					sensorValue = rs.getFloat("SENSORVALUE");
					if(rs.wasNull()) {
						sensorValue = null;
					}
				}

				policies.add(new IpmiNodeManagerPolicy(
					m,
					rs.getInt("ID"),
					rs.getString("NAME"),
					IpmiNodeManagerPolicy.resolveEnforceConfig(rs.getString("ENFORCE_CONFIG")),
					rs.getInt("ENFORCE_START_HOUR"),
					rs.getInt("ENFORCE_START_MIN"),
					rs.getInt("ENFORCE_END_HOUR"),
					rs.getInt("ENFORCE_END_MIN"),
					rs.getInt("ENFORCE_DAYS"),
					IpmiNodeManagerPolicy.resolveCurrentState(rs.getString("CURRENTSTATE")),
					IpmiNodeManagerPolicy.resolveLimitDomain(rs.getString("LIMITDOMAIN")),
					IpmiNodeManagerPolicy.resolvePolicyType(rs.getString("POLICYTYPE")),
					rs.getInt("LIMITVALUE"),
					rs.getInt("TRIGGERVALUE"),
					hardwareSensorId,
					IpmiNodeManagerPolicy.resolveSensorOperator(rs.getString("SENSOROPERATOR")),
					sensorValue
				));
			}

		} catch (SQLException e) {
			log.error("Error loading active policies for GUID='" + m.getGuid() + "'",e);
		} finally {
			try {
				sql.dbClose();
			} catch (SQLException e) {}
		}

		return policies;
	}

	/**
	 * Commits the supplied policy to the persistence layer
	 * @param policy A policy instance. If it already exists this will be treated as an update
	 */
	public static void persistPolicy(IpmiNodeManagerPolicy policy) {

        // check if policy already exists
		SQLRunner sql = new SQLRunner();
		// Existence is checked on the same key the UPDATE uses, which is the managed system plus
		// the policy id.
		String sSQL = "SELECT ID FROM IPMINODEMGRPOLICY WHERE MANAGEDSYSTEM_ID = '" + sqlGuid(policy.getManagedSystem()) + "' AND ID = " + policy.getId();
		boolean bDoInsert = false;
        try {
            sql.dbOpen();
            ResultSet rs = sql.dbQuery(sSQL);
            if(!rs.next()) { // no results
                bDoInsert = true;
            }

            // The read connection is closed before createPolicy or updatePolicy, which each use
            // their own SQLRunner.
            sql.dbClose();

            if(bDoInsert) {
                createPolicy(policy);
            } else {
                updatePolicy(policy);
            }

        } catch (SQLException e) {
            // createPolicy and updatePolicy catch and log their own SQLExceptions, so this catch
            // only sees the existence check failing.
            log.error("Error determining if policy already exists for GUID='" + policy.getManagedSystem().getGuid() + "', POLICYID=" + policy.getId(),e);
        } finally {
            try {
                sql.dbClose();
            } catch (SQLException e) {}
        }
	}

	/**
	 * Deletes the supplied policy instance from the persistence layer if it exists
	 * @param policy Instance with a ManagedSystem reference and Policy Id
	 */
	public static void deletePolicy(IpmiNodeManagerPolicy policy) {

		SQLRunner sql = new SQLRunner();

		// Deleting a row that is not there affects no rows and is not an error.
		String sSQL = "DELETE FROM IPMINODEMGRPOLICY WHERE " +
                "MANAGEDSYSTEM_ID='" + sqlGuid(policy.getManagedSystem()) + "'" +
                " AND ID=" + policy.getId();

		try {
			sql.execTransacUpdate(sSQL);

		} catch (SQLException e) {
			log.error("Error deleting existing policy for GUID='" + policy.getManagedSystem().getGuid() + "', POLICYID=" + policy.getId(),e);
		}
	}

	/**
	 * Inserts a new row into IPMINODEMGRPOLICY for the supplied IpmiNodeManagerPolicy instance
	 * @param policy Policy instance to write to the database
	 */
	private static void createPolicy(IpmiNodeManagerPolicy policy) {

		SQLRunner sql = new SQLRunner();
		// The column list and VALUES must stay in the same order. Strings are quoted but numbers
		// are not, and a null sensor id or value becomes the keyword NULL, which getPolicy reads
		// back as null.
		String sSQL = "INSERT INTO IPMINODEMGRPOLICY " +
				"(MANAGEDSYSTEM_ID,ID,NAME,ENFORCE_CONFIG,ENFORCE_START_HOUR,ENFORCE_START_MIN," +
                "ENFORCE_END_HOUR,ENFORCE_END_MIN,ENFORCE_DAYS,CURRENTSTATE,LIMITDOMAIN," +
                "POLICYTYPE,LIMITVALUE,TRIGGERVALUE,HARDWARESENSOR_ID,SENSOROPERATOR,SENSORVALUE) " +
				"VALUES ('" + sqlGuid(policy.getManagedSystem()) + "'," +
                policy.getId() + ",'" +
                StringUtil.getSqlSafeValue(policy.getName()) + "','" +
                IpmiNodeManagerPolicy.getEnforceConfigString(policy.getEnforceConfig()) + "'," +
                policy.getStartHour() + "," +
                policy.getStartMinute() + "," +
				policy.getEndHour() + "," +
				policy.getEndMinute() + "," +
				policy.getEnforceDays() + ",'" +
				IpmiNodeManagerPolicy.getCurrentStateString(policy.getCurrentState()) + "','" +
				IpmiNodeManagerPolicy.getLimitDomainDbString(policy.getLimitDomain()) + "','" +
				IpmiNodeManagerPolicy.getPolicyTypeDbString(policy.getPolicyType()) + "'," +
				policy.getLimitValue() + "," +
				policy.getTriggerValue() + "," +
				(null != policy.getHardwareSensorId() ? policy.getHardwareSensorId().toString() : "NULL") + ",'" +
				IpmiNodeManagerPolicy.getSensorOperatorDbString(policy.getSensorOperator()) + "'," +
				(null != policy.getHardwareSensorValue() ? policy.getHardwareSensorValue().toString() : "NULL") + ")";

		try {
			sql.execTransacUpdate(sSQL);

		} catch (SQLException e) {
			log.error("Error inserting new policy for GUID='" + policy.getManagedSystem().getGuid() + "', POLICYID=" + policy.getId(),e);
		}
	}

	/**
	 * Updates an existing row in IPMINODEMGRPOLICY for the supplied IpmiNodeManagerPolicy instance
	 * @param policy Policy instance to update to the database
	 */
	private static void updatePolicy(IpmiNodeManagerPolicy policy) {

		SQLRunner sql = new SQLRunner();
		// TRIGGERVALUE is written only for Thermal policies, and other types store NULL, which
		// getPolicy reads back as 0.
		String sSQL = "UPDATE IPMINODEMGRPOLICY SET " +
				"NAME='" + StringUtil.getSqlSafeValue(policy.getName()) + "'," +
				"ENFORCE_CONFIG='" + IpmiNodeManagerPolicy.getEnforceConfigString(policy.getEnforceConfig()) + "'," +
                "ENFORCE_START_HOUR=" + policy.getStartHour() + "," +
                "ENFORCE_START_MIN=" + policy.getStartMinute() + "," +
                "ENFORCE_END_HOUR=" + policy.getEndHour() + "," +
                "ENFORCE_END_MIN=" + policy.getEndMinute() + "," +
                "ENFORCE_DAYS=" + policy.getEnforceDays() + "," +
                "CURRENTSTATE='" + IpmiNodeManagerPolicy.getCurrentStateString(policy.getCurrentState()) + "'," +
                "LIMITDOMAIN='" + IpmiNodeManagerPolicy.getLimitDomainDbString(policy.getLimitDomain()) + "'," +
                "POLICYTYPE='" + IpmiNodeManagerPolicy.getPolicyTypeDbString(policy.getPolicyType()) + "'," +
				"LIMITVALUE=" + policy.getLimitValue() + "," +
				"TRIGGERVALUE=" + (null != policy.getTriggerValue() && policy.getPolicyType() == IpmiNodeManagerPolicy.PolicyType.Thermal ? policy.getTriggerValue().toString() : "NULL") + "," +
				"HARDWARESENSOR_ID=" + (null != policy.getHardwareSensorId() ? policy.getHardwareSensorId().toString() : "NULL") + "," +
				"SENSOROPERATOR='" + IpmiNodeManagerPolicy.getSensorOperatorDbString(policy.getSensorOperator()) + "'," +
				"SENSORVALUE=" + (null != policy.getHardwareSensorValue() ? policy.getHardwareSensorValue().toString() : "NULL") + " " +
				"WHERE MANAGEDSYSTEM_ID='" + sqlGuid(policy.getManagedSystem()) + "'" +
				" AND ID=" + policy.getId();

		try {
			sql.execTransacUpdate(sSQL);

		} catch (SQLException e) {
			log.error("Error updating existing policy for GUID='" + policy.getManagedSystem().getGuid() + "', POLICYID=" + policy.getId(),e);
		}
	}

	/**
	 * Returns the next available IPMI NodeManager policy Id for a ManagedSystem
	 * @param m ManagedSystem instance
	 * @return An available Id in the range 1 to 254, or -1 if none are available
	 * @throws SQLException if there's a an exception querying the database, should be caught by callee
	 */
	public static int getNextAvailablePolicyId(ManagedSystem m) throws SQLException {

		SQLRunner sql = new SQLRunner();
		String sSQL = "SELECT ID FROM IPMINODEMGRPOLICY WHERE MANAGEDSYSTEM_ID = '" + sqlGuid(m) + "'";
		ArrayList<Integer> activePolicies = new ArrayList<Integer>();

		// dbOpen sits outside the try, so a failed open propagates without dbClose. Once the
		// connection is open, finally always closes it.
		sql.dbOpen();
		try {
			ResultSet rs = sql.dbQuery(sSQL);

			while(rs.next()) {
				activePolicies.add(rs.getInt("ID"));
			}
		} finally {
			sql.dbClose();
		}

		// Ids are probed upward from 1 and the first unused one is returned. For example, with 1,
		// 2 and 4 in use the result is 3.
		int iTestId = 1;
		boolean bAvailable = false;
		// The loop stops before 255, so the result never exceeds 254. With all 254 taken,
		// bAvailable stays false and -1 is returned.
		for(; iTestId < 255; iTestId++) {
			if(!activePolicies.contains(iTestId)) {
				bAvailable = true;
				break;
			}
		}

		return (bAvailable ? iTestId : -1);
	}

	/**
	 * Deletes all of the policies for the supplied ManagedSystem
	 * @param m ManagedSystem instance
	 * @throws SQLException if there's a an exception querying the database, should be caught by callee
	 */
	public static void clearPersistedPolicies(ManagedSystem m) throws SQLException {

		SQLRunner sql = new SQLRunner();
		String sSQL = "DELETE FROM IPMINODEMGRPOLICY WHERE MANAGEDSYSTEM_ID = '" + sqlGuid(m) + "'";

		// An open failure propagates without dbClose, and after a successful open finally always
		// closes.
		sql.dbOpen();
		try {
			sql.execTransacUpdate(sSQL);
		} finally {
			sql.dbClose();
		}
	}

	/**
	 * Returns the GUID of the supplied ManagedSystem as an escaped SQL string value
	 * @param m ManagedSystem instance
	 * @return escaped GUID for use inside a quoted SQL literal
	 */
	private static String sqlGuid(ManagedSystem m) {
		// Every caller puts this value inside single quotes, so it is escaped here once for all
		// queries.
		return StringUtil.getSqlSafeValue(String.valueOf(m.getGuid()));
	}

}
