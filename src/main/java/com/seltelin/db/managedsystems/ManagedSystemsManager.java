/*
 * Stores and reads the inventory of managed systems and their hardware, firmware, DASH and
 * acceptance data, building SQL text for SQLRunner or for pooled JDBC connections. Writes that
 * change a system are mostly followed by the same check of the ManagedSystemsServiceClient: when
 * the site status is managed or lost-connection, and usually only when the system's Accepted flag
 * is 1, a job is persisted for the master site. updateManagedSytemReportData is the widest path:
 * it queries the agent, rewrites the ManagedSystems row, then deletes and reinserts the child
 * tables. Every method shares the singleton, the static connection pool and a locale bundle for
 * sensor labels.
 */
package com.seltelin.db.managedsystems;

import com.seltelin.agent.DriverManagementInfo;
import com.seltelin.agent.IPAddress;
import com.seltelin.agent.InstalledApplicationInfo;
import com.seltelin.agent.LogicalDisk;
import com.seltelin.agent.MemoryModule;
import com.seltelin.agent.NetworkAdapter;
import com.seltelin.agent.PhysicalDisk;
import com.seltelin.agent.PowerSupplySensor;
import com.seltelin.agent.RaidController;
import com.seltelin.agent.RaidLogicalDrive;
import com.seltelin.agent.RaidPhysicalDisk;
import com.seltelin.agent.ResourceClassDefault;
import com.seltelin.agent.ResourceCollection;
import com.seltelin.agent.ResourceInstance;
import com.seltelin.agent.Sensor;
import com.seltelin.agent.SerialPort;
import com.seltelin.agent.Slot;
import com.seltelin.agent.SoftwareInfo;
import com.seltelin.agent.SystemInfo;
import com.seltelin.amt.AmtFirmware;
import com.seltelin.dash.DashConnectionInfo;
import com.seltelin.db.ConnectionPool;
import com.seltelin.db.framework.DataAccessException;
import com.seltelin.db.framework.GetID;
import com.seltelin.db.framework.RSHandler;
import com.seltelin.db.framework.SQLRunner;
import com.seltelin.db.managedsystems.amt.AmtRSHandler;
import com.seltelin.db.managedsystems.bmc.BMCRowHandler;
import com.seltelin.drivers.DriverManagementBO;
import com.seltelin.i18n.LocaleKeys;
import com.seltelin.ipmi.Bmc;
import com.seltelin.smc.ManagedSystem;
import com.seltelin.utils.NumberUtil;
import com.seltelin.utils.StringUtil;
import com.seltelin.webservice.framework.ServiceConstants;
import com.seltelin.webservice.framework.ServiceManager;
import com.seltelin.webservice.service.ManagedSystemsServiceClient;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Callers usually go through getInstance, but the public constructor also works and reassigns the
 * shared static pool each time it runs.
 */
public class ManagedSystemsManager {
	
	private static Logger log = Logger.getLogger(ManagedSystemsManager.class);
	
	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static ManagedSystemsManager instance = null;
	
	/**
	 * Static, so every object shares it; each constructor call sets it again, and if
	 * ConnectionPool.getInstance throws PropertyVetoException only the stack trace is printed and
	 * the field keeps its earlier value. Used by the methods that manage their own Connection,
	 * Statement and ResultSet instead of going through an SQLRunner.
	 */
	private static ConnectionPool pool = null;
	
	/**
	 * Both are fixed when the object is built, so a later change of the current locale does not
	 * reach this object; the sensor code in updateManagedSytemReportData and updateHardwareSensor
	 * reads its fan unit, open, closed and redundancy labels from this bundle.
	 */
	Locale locale = LocaleKeys.getInstance().getCurrentLocale();
	ResourceBundle rb = ResourceBundle.getBundle("com/syam/i18n/Resources", locale);
	
	
	/**
	 * Lazily creates the shared object on the first call and returns that same object on every
	 * later call.
	 */
	public static ManagedSystemsManager getInstance() {
		if(null == instance) {
			instance = new ManagedSystemsManager();
		}
		return instance;
	}
	
	/**
	 * Only picks up the connection pool; the locale and bundle fields have already been set by
	 * their initializers before this body runs.
	 */
	public ManagedSystemsManager() {
		try {
			pool = ConnectionPool.getInstance();
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the row outright, unlike DeactivateManagedSystem, which keeps it as inactive. The
	 * master-site remove job is decided first because systemAccepted reads the Accepted column of
	 * the very row the delete removes; once the row is gone that check would always be false.
	 * markAsUnaccepted then updates a row that no longer exists and changes nothing.
	 */
	public void deleteManagedSystem(String msId) throws DataAccessException {
		String stmt = "delete from ManagedSystems where ManagedSystem_ID = '" + msId + "'";
		SQLRunner runner = new SQLRunner();
		try {
			ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
			// The master-site guard used throughout this class: the client lookup, its site info
			// and that info's status must all be non-null, and the status must equal
			// SITE_STATUS_MANAGED or SITE_STATUS_LOST_CONNECTION; otherwise no job is persisted,
			// while the local database work still happens.
			if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
				if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
					if(systemAccepted(msId)){
						List msfl = new ArrayList();
						msfl.add(msId);
						// The remove request takes a list even for a single system, so the id is
						// wrapped in a one-element list.
						msServiceClient.persistRemoveManagedSystemsRequest(msfl);
					}
				}
			}
			// The local delete runs after the web-service call, in its own transaction; a
			// SQLException here is wrapped with the id in the message, while markAsUnaccepted
			// raises its own DataAccessException.
			runner.execTransacUpdate(stmt);
			markAsUnaccepted(msId);
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to delete managed system:" + msId, ex);
		}
	}	

	
	
	/**
	 * Empties both tables in two separate transactions. If clearing pendingjobs fails, siteinfo is
	 * left untouched; if clearing siteinfo fails, the pending jobs are already gone and are not
	 * restored.
	 */
	public void clearSiteManagerJobs() throws DataAccessException {
		SQLRunner runner = new SQLRunner();
		
		//delete the pending jobs
		try {
			runner.execTransacUpdate("delete from pendingjobs");
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to clear pending jobs: ", ex);
		}
		
		//delete siteinfo
		try {
			runner.execTransacUpdate("delete from siteinfo");
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to clear site info: ", ex);
		}
	}
	
	
	/**
	 * Selects one row by id and maps it with MSRowHandler. An unknown id yields an empty list, and
	 * get(0) then throws IndexOutOfBoundsException; the catch of Exception turns that, like any
	 * SQL error, into the same DataAccessException.
	 */
	public ManagedSystem getManagedSystem(String msId) throws DataAccessException {
		
		String retrieveStmt = "select MANAGEDSYSTEM_ID,OVERALLHEALTH,SYSTEMHEALTH,HARDWAREHEALTH,NETWORKHEALTH," +
			"STORAGEHEALTH,SOFTWAREHEALTH,WOLMACADDRESS,WOLIPADDRESS,WOLIPMASK,NAME,OPERATINGSYSTEM,IPADDRESS," +
			"LOCATION,SYSFUNCTION,AGENTVERSION,SYSTEMTYPE,LASTPOWEREVENT,LASTPOWEREVENTTS," +
			"SUPPORTSBIOSMGMT,SUPPORTSDASH,AGENT_KEYS" +
			" from managedsystems where ManagedSystem_ID = '" + msId + "'";
		SQLRunner runner = new SQLRunner();
		try {
			return (ManagedSystem) runner.executeQuery(retrieveStmt, new MSRowHandler(runner)).get(0);
		} catch(Exception ex) {
			throw new DataAccessException("Unable to get managed system", ex);
		}
	}	
	
	
	
	/**
	 * Returns only rows with active=1, as the objects MSRowHandler builds, in the order the
	 * database returns them.
	 */
	public List getAllManagedSystems() throws DataAccessException {
		String retrieveStmt = "select * from managedsystems where active=1";
		SQLRunner runner = new SQLRunner();
		try {
			return runner.executeQuery(retrieveStmt, new MSRowHandler(runner));
		} catch(SQLException ex) {
			throw new DataAccessException("Unable to get managed system", ex);
		}
	}	
	
	/**
	 * The rows are gathered by the handler itself, so the return value of executeQuery is ignored
	 * and the handler's map is returned; a LinkedHashMap keeps the order in which the handler put
	 * its entries.
	 */
	public LinkedHashMap getAllSystemsHashMap() throws DataAccessException {
		String retrieveStmt = "select * from managedsystems where active=1";
		SQLRunner runner = new SQLRunner();
		MSRowsToHashMap rh = new MSRowsToHashMap(runner);
		try {
			runner.executeQuery(retrieveStmt, rh);
		} catch(SQLException ex) {
			throw new DataAccessException("Unable to get managed system", ex);
		}
		return rh.getManagedSystems();
	}
	

	/*
	 * This method returns 0 = not active,
	 * 1 = active, 2 = system doesn't exist,
	 * or 3 = for unknown.
	 */
	public int getManagedSystemActiveState(String msId) {
		SQLRunner runner = new SQLRunner();
		
		String stmt = "SELECT Active FROM ManagedSystems WHERE ManagedSystem_ID = '" + msId + "'";
		try {
			runner.dbOpen();
			ResultSet rs = runner.dbQuery(stmt);
			if(rs.next()) {
				int active = rs.getInt("Active");
				runner.dbClose();
				// Any nonzero Active value is treated as active, so a stored 2 still returns 1;
				// only an exact 0 returns 0.
				if(active==0) {
					return 0;
				}
				else {
					return 1;
				}
			}
			// no record exists
			runner.dbClose();
			return 2;
		
		} catch (SQLException sqle) {
			// On a SQL error the caller gets 3 rather than an exception; addManagedSytem turns
			// that code into a DataAccessException.
			log.warn("Problem determining is ManagedSystem is active or not. ", sqle);
			return 3;
		}
	}
	
	/*
	 * Marks a managed system as active
	 */
	public void ActivateManagedSystem(String msId) throws DataAccessException {
		/*
		 * Set the Overall Health to 6, this is temporary until we get
		 * valid status info.
		 */
		log.debug("Activating managed system: " + msId);
		String stmt = "UPDATE ManagedSystems SET ACTIVE=1, OverallHealth=6 where ManagedSystem_ID = '" + msId + "'";
		SQLRunner runner = new SQLRunner();
		try {
			// The row is committed before the master site is told; unlike deactivation and
			// removal, the add job here is sent without checking systemAccepted.
			runner.execTransacUpdate(stmt);
						
			ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
			
			if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
				if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
					// add new master site jobs for system added
					List msfl = new ArrayList();
					msfl.add(msId);
					msServiceClient.persistAddNewSystemsRequest(msfl);
				}
				else{
					log.debug("NULL in Activate");
				}
			}
			else{
				log.debug("NULL in Activate");
			}
			
		
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to delete manged system:" + msId, ex);
		}
		
		
	}
	
	/*
	 * Marks a managed system as inactive
	 */
	public void DeactivateManagedSystem(String msId) throws DataAccessException {
		/*
		 * Set the Overall Health to -1 which tells the status page that
		 * this is no longer in our service domain.  Also set the Active
		 * host to 0 which means that as far as our app is concerned
		 * this host no longer exists.
		 */
		log.debug("Deactivating managed system: " + msId);
		String stmt = "UPDATE ManagedSystems SET ACTIVE=0, OverallHealth=-1 where ManagedSystem_ID = '" + msId + "'";
		SQLRunner runner = new SQLRunner();
		try {
			
			ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
			if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
				if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
					// The accepted flag must be read before markAsUnaccepted below clears it; in
					// the reverse order no remove job would ever be sent. Only systems the site
					// manager had accepted get a remove job.
					if(systemAccepted(msId)){
						List msfl = new ArrayList();

						msfl.add(msId);
						
						log.debug("msIds.size() = " + msfl.size());
						log.debug("ManagedSystemsManager : Managed System to be Removed : " + msId);
						msServiceClient.persistRemoveManagedSystemsRequest(msfl);
					}
					else{
						log.debug("system not accepted, so not sending remove job.");
					}
				}
			}
			// Three separate transactions follow: deactivate, clear Accepted, then delete the IPMI
			// node manager policy. A failure in a later step leaves the earlier ones committed.
			runner.execTransacUpdate(stmt);
			markAsUnaccepted(msId);
			/*
			 * Remove the node manager policy of this system as well
			 */
			stmt = "DELETE FROM IPMINODEMGRPOLICY WHERE MANAGEDSYSTEM_ID = '" + msId + "'";
			runner.execTransacUpdate(stmt);
		
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to delete managed system:" + msId, ex);
		}
		
		
	}
	
	/*
	 * Marks all systems as inactive and unaccepted
	 */
	public void DeactiveAllManagedSystems() throws DataAccessException {
		
		// Resets every row in one statement, including the Accepted flag, and sends nothing to the
		// master site, unlike the single-system DeactivateManagedSystem.
		String stmt = "UPDATE ManagedSystems SET ACTIVE=0, Accepted=0, OverallHealth=-1";
		SQLRunner runner = new SQLRunner();
		try {
			runner.execTransacUpdate(stmt);
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to delete all managed systems: ", ex);
		}
		
		
	}

	/*
	 * addManagedSytem - hunts through the systems database and looks for a specific ManagedSystem_ID;
	 *   > If it finds a system but not active, it is marked as active and an update is performed
	 *   > If a system is already active, it is ignored
	 *   > If the system doesn't exist, it is added
	 */
	public void addManagedSytem(ManagedSystem ms) throws DataAccessException {
		// Traced cases: a system deactivated earlier has Active=0, so result 0 reactivates it
		// (health 6 and an add job) and then updateManagedSystem overwrites the row with the
		// reported fields, health included. An active system, result 1, is left exactly as stored,
		// so fields that changed are not written here. An unknown id, result 2, is inserted by
		// performAddManagedSystem.
		int result = getManagedSystemActiveState(ms.getManagedSystem_ID());
		log.debug("addManagedSytem");
		if(result==0) {
			log.debug("system exists and is disabled");
			ActivateManagedSystem(ms.getManagedSystem_ID());
			updateManagedSystem(ms);
		}
		else if(result==1) {
			log.debug("system exists and is enabled");
		}
		else if(result==2) {
			log.debug("system doesn't exist");
			performAddManagedSystem(ms);
		}
		else if(result==3) {
			// Code 3 means the state query itself failed with a SQL error, so the method stops
			// with an exception rather than picking a branch.
			throw new DataAccessException("Could not identify system database status code.");
		}
		
	}
	
	
	public static long generateNumericIp(String ipAddr) {
		String[] octets = ipAddr.split("\\.");
		long one = Long.parseLong(octets[0]);
		long two = Long.parseLong(octets[1]);
		long three = Long.parseLong(octets[2]);
		long four = Long.parseLong(octets[3]);
		long num = (one * 16777216) + (two * 65536) + (three * 256) + four;
		return num;
	}
	 
	/**
	 * Inserts a new active row, then the BMC and AMT rows when present, then asks the master site
	 * to add the system. Values are appended in exactly the order of the column list, so adding or
	 * moving a column means changing both places.
	 */
	public void performAddManagedSystem(ManagedSystem ms) throws DataAccessException {
		StringBuffer stmtBuffer = new StringBuffer();
		stmtBuffer.append("insert into ManagedSystems(ManagedSystem_ID, OVERALLHEALTH,SYSTEMHEALTH,HARDWAREHEALTH,NETWORKHEALTH," +
				"STORAGEHEALTH,SOFTWAREHEALTH,WOLMACADDRESS,WOLIPADDRESS,WOLIPMASK,NAME,OPERATINGSYSTEM,IPADDRESS,NUMERICIPADDRESS," +
				"LOCATION,SYSFUNCTION,AGENTVERSION,SYSTEMTYPE,LASTPOWEREVENT," +
				"LASTPOWEREVENTTS,SUPPORTSBIOSMGMT,SUPPORTSDASH,AGENT_KEYS,ACTIVE) values (");
		// Text fields are quoted and passed through StringUtil.getSqlSafeValue, while numeric and
		// status fields are appended as they are. The Guid is the value stored as
		// ManagedSystem_ID.
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getGuid())+"',");
		stmtBuffer.append(ms.getSystemStatus()+",");
		stmtBuffer.append(ms.getSubsystemStatus()+",");
		stmtBuffer.append(ms.getServerboardStatus()+",");
		stmtBuffer.append(ms.getNetworkStatus()+",");
		stmtBuffer.append(ms.getStorageStatus()+",");
		stmtBuffer.append(ms.getSoftwareStatus()+",");
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getWOLMacAddress())+"',");
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getWOLIpAddress())+"',");
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getSubnetMask())+"',");
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getSystemName())+"',");
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getSystemOs())+"',");
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getIpAddress())+"',");
		// A malformed IP makes generateNumericIp throw an unchecked exception here, before any SQL
		// runs; the SQLException handler below does not catch it.
		stmtBuffer.append(generateNumericIp(ms.getIpAddress())+",");
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getLocation())+"',");
		stmtBuffer.append("'" + StringUtil.getSqlSafeValue(ms.getFunction())+"',");
		stmtBuffer.append(ms.getAgentVersion()+",");
		stmtBuffer.append(ms.getSystemType()+",");
		stmtBuffer.append(ms.getLastPowerEventState()+",");
		stmtBuffer.append(ms.getLastPowerEventTS()+",");
		// Both capability flags are stored as 1 or 0.
		if(ms.supportsBiosManagement()){
			stmtBuffer.append("1,");
		}
		else{
			stmtBuffer.append("0,");
		}
		if(ms.supportsDash()){
			stmtBuffer.append("1,");
		}
		else{
			stmtBuffer.append("0,");
		}
		stmtBuffer.append(ms.getAgentKeys()+",");
		stmtBuffer.append(1);//active
		stmtBuffer.append(")");
		try {
			SQLRunner runner = new SQLRunner();
			try {
				// The insert and the BMC and AMT inserts share one SQLRunner; GetID receives the
				// key information from the main insert, and its getMsId is passed as the owner id
				// for the child rows. The finally makes sure endManualTrans runs even when a child
				// insert throws.
				runner.beginManualTrans();
				GetID gid = new GetID();
				runner.execManualTransUpdate(stmtBuffer.toString(), gid);
				
				if(ms.getBmc() != null) {
					addBmc(gid.getMsId(), ms.getBmc(), runner);
				}
				
				if(ms.getAmtFirmware() != null) {
					addAMT(gid.getMsId(), ms.getAmtFirmware(), runner);
				}
			} finally {
				runner.endManualTrans();
			}
			
			// The add job is sent after the local transaction has ended and, unlike most updates,
			// without checking systemAccepted; it uses getManagedSystem_ID, while the row was
			// inserted under getGuid.
			ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
			if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
				if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
					// add new master site jobs for system added
					List msfl = new ArrayList();
					msfl.add(ms.getManagedSystem_ID());
					msServiceClient.persistAddNewSystemsRequest(msfl);
				}
			}
			
			
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to add: " + ms.getIpAddress(), ex);
		}
	}
	
	/**
	 * Stores the current time as epoch milliseconds from Date.getTime; getAllGuidsByDate compares
	 * LastUpdateTS against a cutoff in the same unit. Failures reach the caller as SQLException,
	 * unlike most methods here.
	 */
	public void updateManagedSystemLastUpdateTS(String msId) throws SQLException {
		final SQLRunner runner = new SQLRunner();
		String stmt = "UPDATE ManagedSystems SET LastUpdateTS = " + (new Date().getTime())+" WHERE ManagedSystem_ID='"+msId+"'";
		try {
			runner.beginManualTrans();
			runner.execManualTransUpdate(stmt);
		}
		finally {
			runner.endManualTrans();
		}
	}
	
	
	public void updateManagedSytemReportData(String msId, SystemInfo si, SoftwareInfo si2, ResourceCollection rc) throws DataAccessException {
		// The stored row supplies the IP address used to reach the agent and the id used for every
		// write; an unknown msId fails here before the agent is contacted.
		ManagedSystem ms = getManagedSystem(msId);

		ArrayList arrInstApps = null;
		DriverManagementInfo driversInfo = null;
		boolean rollBack = false;
		// rollBack selects the basic application query and rbfMinor is handed to the newer one;
		// both keep their defaults, false and 0, when the version string cannot be parsed.
		int rbfMinor = 0;
		
        try {
        	String strBuild = si.getSMAVersion();
        	String rbfMajor = "";
        	// The version string is split on runs of spaces and dots; the first token minus its
        	// first character is the major number and the second token the minor. Example: "v4.45"
        	// gives major 4 and minor 45, so rollBack stays false, while "v4.12" has minor 12 and
        	// sets it. The two tests are independent, so "v5.10" also rolls back. A string with
        	// fewer than two tokens or non-numeric parts is only printed, and the newer query is
        	// tried.
        	String builds[] = strBuild.split("[ .]+");
        	rbfMajor = builds[0].substring(1, builds[0].length());
        	String minorBuild = builds[1];
        	int iVal  = Integer.parseInt(rbfMajor);
        	rbfMinor = Integer.parseInt(minorBuild);
        	
        	/*
        	 * Agents below major 4 or minor 43 only support the basic application query.
        	 */
        	if(rbfMinor < 43 || iVal < 4) {
        		rollBack = true;
        	}
        } catch(Exception ex) {
        	System.out.println("Unable to parse agent version: " + ex);
        }

		try {
			/*
			 * Newer agents report installed applications and drivers; if that yields
			 * no applications, fall back to the basic application query.
			 */
		
			if(!rollBack){
				// Newer path: the extended software query and the driver query are both created
				// here, so driversInfo is non-null only when this branch ran. An empty application
				// list flips rollBack, which both reruns the basic query below and skips the
				// driver rewrite further down.
				SoftwareInfo rbSi = new SoftwareInfo(ms.getIpAddress(), (byte)125, rbfMinor);
				driversInfo = new DriverManagementInfo(ms.getIpAddress());
				arrInstApps = rbSi.getInstalledApps();	
                if(arrInstApps.size() <= 0){
    				rollBack = true;
				}
			}
			if(rollBack){	
                SoftwareInfo sInfo = new SoftwareInfo(ms.getIpAddress());
				arrInstApps = sInfo.getInstalledApps();
			}
		} catch (Exception nliex) {
			throw new DataAccessException("Unable to get application data from the agent", nliex);
		}
							
		/*
		 * Finally update the DB with our SMA data.
		 */
		SQLRunner runner = new SQLRunner();
		String managedsystemid = ms.getManagedSystem_ID();
		
		/*
		 * Update ManagedSystems table with all of our agent data
		 */
		try {		
			StringBuffer mssb = new StringBuffer();
			// The agent report clears InUpdate and stamps LastUpdateTS in milliseconds. The two
			// use columns are derived as total minus available; for example 8192 total and 3072
			// available store 5120, in whatever unit SystemInfo reports.
			long l = (new Date()).getTime();
			mssb.append("UPDATE ManagedSystems ");
			mssb.append("SET InUpdate = 0, LastUpdateTS = " + l + ", ");
			mssb.append("OSVersion = '" + StringUtil.getSqlSafeValue(si.getOSRevision()) + "',");
			mssb.append("OSServicePack = '" + StringUtil.getSqlSafeValue(si.getOSSPLevel()) + "',");
			mssb.append("Location = '" + StringUtil.getSqlSafeValue(si.getLocation()) + "',");
			mssb.append("SysFunction = '" + StringUtil.getSqlSafeValue(si.getFunction()) + "',");
			mssb.append("AssetNumber = '" + StringUtil.getSqlSafeValue(si.getAssetNumber()) + "',");
			mssb.append("AssetValue = '" + StringUtil.getSqlSafeValue(si.getAssetValue()) + "',");
			mssb.append("AssetDate = '" + StringUtil.getSqlSafeValue(si.getAssetDate()) + "',");
			mssb.append("Owner = '" + StringUtil.getSqlSafeValue(si.getOwner()) + "',");
			mssb.append("Model = '" + StringUtil.getSqlSafeValue(si.getSysMachineModel()) + "',");
			mssb.append("EnclosureSerialNumber = '" + StringUtil.getSqlSafeValue(si.getEnclosureSerialNumber()) + "',");
			mssb.append("EnclosureAssetTag = '" + StringUtil.getSqlSafeValue(si.getEnclosureAssetTag()) + "',");
			mssb.append("Manufacturer = '" + StringUtil.getSqlSafeValue(si.getSysMachineManufacturer()) + "',");
			mssb.append("NumProcessors = " + (si.getProcessorNlCPUs()) + ",");
			mssb.append("ProcessorModel = '" + StringUtil.getSqlSafeValue(si.getProcessorModel()) + "',");
			mssb.append("BoardModel = '" + StringUtil.getSqlSafeValue(si.getBoardModel()) + "',");
			mssb.append("BoardMfr = '" + StringUtil.getSqlSafeValue(si.getBoardManufacturer()) + "',");
			mssb.append("SensorChips = '" + StringUtil.getSqlSafeValue(si.getBoardChipsets()) + "',");
			mssb.append("BIOSRevision = '" + StringUtil.getSqlSafeValue(si.getSysBiosRevision()) + "',");
			mssb.append("PhysicalMemorySize = " + (si.getTotalPhysicalMemory()) + ",");
			mssb.append("PhysicalMemoryUse = " + (si.getTotalPhysicalMemory() - si.getAvailablePhysicalMemory()) + ",");
			mssb.append("VirtualMemorySize = " + (si.getTotalVirtualMemory()) + ",");
			mssb.append("VirtualMemoryUse = " + (si.getTotalVirtualMemory() - si.getAvailableVirtualMemory()) + ",");
			mssb.append("DisplayModel = '" + StringUtil.getSqlSafeValue(si.getVaModel()) + "',");
			mssb.append("DisplayMemory = " + (si.getVaMemory()) + ",");
			mssb.append("MonitorName = '" + StringUtil.getSqlSafeValue(si.getMonitorName()) + "',");
			mssb.append("MonitorSerial = '" + StringUtil.getSqlSafeValue(si.getMonitorSerialNumber()) + "',");
			mssb.append("Domain = '" + StringUtil.getSqlSafeValue(si.getWorkgroup()) + "',");
			mssb.append("BoardSerial = '" + StringUtil.getSqlSafeValue(si.getBoardSerialNumber()) + "',");
			mssb.append("BIOSManufacturer = '" + StringUtil.getSqlSafeValue(si.getSysBiosVendor()) + "',");
			mssb.append("BIOSReleaseDate = '" + StringUtil.getSqlSafeValue(si.getSysBiosReleaseDate()) + "',");
			mssb.append("SMBIOSRevision = '" + StringUtil.getSqlSafeValue(si.getSysBiosSmbiosRevision()) + "',");
			mssb.append("ProcMfr = '" + StringUtil.getSqlSafeValue(si.getProcessorManufacturer()) + "',");
			mssb.append("CPUClockSpeed = " + (si.getProcessorClockSpeed()) + ",");
			mssb.append("MaxSupportedMemory = " + (si.getMaxMemoryCapacity()) + ",");
			mssb.append("MemorySlots = " + (si.getTotalMemorySlots()));
			mssb.append(" WHERE ManagedSystem_ID = '" + StringUtil.getSqlSafeValue(ms.getManagedSystem_ID()) + "'");

			try {
				runner.beginManualTrans();
				runner.execManualTransUpdate(mssb.toString());
			} finally {
				runner.endManualTrans();
			}	
			
			
			// After the main row commits, accepted systems get a quick update-data job; the full
			// add job is sent at the end of this method, once the child tables are rewritten.
			ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
			if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
				if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
					if(systemAccepted(ms.getManagedSystem_ID())){
						// add new master site jobs for quick update system data
						msServiceClient.persistUpdateSystemDataRequest(ms.getManagedSystem_ID());
					}
					else{
						log.debug("system not accepted, not updating report data 1");
					}
				}
			}			

		} catch (SQLException ex) {
			throw new DataAccessException("Unable to add a managed system.", ex);
		}
		
		
		/*
		 * Second, delete and insert all installed application data
		 */		
				
		try {		
			StringBuffer appsb = new StringBuffer();
			// Old applications are deleted only when the new list has entries, so an agent that
			// reports none keeps the previous rows. Each insert below runs in its own transaction,
			// so a failure midway leaves the old rows gone and only part of the new set stored.
			if(arrInstApps.size() > 0) {
				appsb.append("DELETE FROM Applications WHERE ManagedSystem_ID = '" + managedsystemid + "'");
				
				try {
					runner.beginManualTrans();
					runner.execManualTransUpdate(appsb.toString());
				} finally {
					runner.endManualTrans();
				}				
			}
			
			for(int i = 0; i < arrInstApps.size(); i++) {
				InstalledApplicationInfo app = (InstalledApplicationInfo)arrInstApps.get(i);	
				StringBuffer appInsSb = new StringBuffer();
				appInsSb.append("INSERT INTO Applications (ManagedSystem_ID, Name, Vendor, Version) VALUES(");
				appInsSb.append("'" + StringUtil.getSqlSafeValue(managedsystemid) + "',");
				appInsSb.append("'" + StringUtil.getSqlSafeValue(app.getDescription()) + "',");
				appInsSb.append("'" + StringUtil.getSqlSafeValue(app.getVendor()) + "',");
				appInsSb.append("'" + StringUtil.getSqlSafeValue(app.getVersion()) + "'");
				appInsSb.append(")");
				try {
					runner.beginManualTrans();
					runner.execManualTransUpdate(appInsSb.toString());
				} finally {
					runner.endManualTrans();
				}	
			}
			
	
			
		} catch(SQLException ex) {
			throw new DataAccessException("Unable to add a managed system application data.", ex);
		}
		// Drivers are replaced only on the newer path; when rollBack is true the driver query was
		// skipped or its results are not used, and the stored driver rows stay as they were.
		if(rollBack==false) {
			try {		
				StringBuffer driverInsertSb = new StringBuffer();
				ArrayList drivers = driversInfo.getDrivers();
				int len = drivers.size();
				// As with applications, an empty driver list leaves the existing rows in place.
				if(len > 0) {
					driverInsertSb.append("DELETE FROM Drivers WHERE ManagedSystem_ID = '" + managedsystemid + "'");
					try {
						runner.beginManualTrans();
						runner.execManualTransUpdate(driverInsertSb.toString());
					} finally {
						runner.endManualTrans();
					}	
					
				}
				
				for(int i = 0; i < len; i++) {
					DriverManagementBO driverBO = (DriverManagementBO)drivers.get(i);	
					
					StringBuffer driverStmt = new StringBuffer();
					driverStmt.append("INSERT INTO Drivers (ManagedSystem_ID, Name, Category, Version, Provider, InstallDate, DriverImage, Status) VALUES(");
					driverStmt.append("'" + StringUtil.getSqlSafeValue(managedsystemid) + "',");
					driverStmt.append("'" + StringUtil.getSqlSafeValue(driverBO.getDriverName()) + "',");
					driverStmt.append("'" + StringUtil.getSqlSafeValue(driverBO.getDriverCategory()) + "',");
					driverStmt.append("'" + StringUtil.getSqlSafeValue(driverBO.getDriverVersion()) + "',");
					driverStmt.append("'" + StringUtil.getSqlSafeValue(driverBO.getDriverProvider()) + "',");
					driverStmt.append("'" + StringUtil.getSqlSafeValue(driverBO.getDriverDate()) + "',");
					driverStmt.append("'" + StringUtil.getSqlSafeValue(driverBO.getDriverImage()) + "',");
					driverStmt.append("'" + StringUtil.getSqlSafeValue(driverBO.getDriverStatus()) + "'");
					driverStmt.append(")");
					try {
						runner.beginManualTrans();
						runner.execManualTransUpdate(driverStmt.toString());
					} finally {
						runner.endManualTrans();
					}	
				}
				
				
			} catch(SQLException ex) {
				throw new DataAccessException("Unable to add a managed system driver data.", ex);
			}
		}
		
		/*
		 * Replace the stored resource collection data
		 */
		
		int[] iInsert = new int[20];
		// Scratch slots shared by every case below; each case writes the slots it reads before
		// using them, so nothing from an earlier resource is read back.
		String[] sInsert = new String[20];
		ArrayList<ResourceClassDefault> arrRCDs = rc.getResourceClassDefaults();
		
		// The five child tables are cleared only when the collection holds at least one resource
		// class, each in its own transaction, so an empty collection keeps all stored hardware
		// rows.
		if(arrRCDs.size() > 0) {
			try {
				String stmt = new String();
				
				stmt = "DELETE FROM PhysicalDisks WHERE ManagedSystem_ID = '" + managedsystemid + "'";
				try {
					runner.beginManualTrans();
					runner.execManualTransUpdate(stmt);
				} finally {
					runner.endManualTrans();
				}				
				
				stmt = "DELETE FROM LogicalDisks WHERE ManagedSystem_ID = '" + managedsystemid + "'";
				try {
					runner.beginManualTrans();
					runner.execManualTransUpdate(stmt);
				} finally {
					runner.endManualTrans();
				}		
				
				stmt = "DELETE FROM NetworkAdapters WHERE ManagedSystem_ID = '" + managedsystemid + "'";
				try {
					runner.beginManualTrans();
					runner.execManualTransUpdate(stmt);
				} finally {
					runner.endManualTrans();
				}		
				
				stmt = "DELETE FROM RaidControllers WHERE ManagedSystem_ID = '" + managedsystemid + "'";
				try {
					runner.beginManualTrans();
					runner.execManualTransUpdate(stmt);
				} finally {
					runner.endManualTrans();
				}	
			
				stmt = "DELETE FROM HardwareSensors WHERE ManagedSystem_ID = '" + managedsystemid + "'";
				try {
					runner.beginManualTrans();
					runner.execManualTransUpdate(stmt);
				} finally {
					runner.endManualTrans();
				}	
			
			} catch(SQLException ex) {
				throw new DataAccessException("Unable to delete associated managed system data.", ex);
			}
		}
		
		// Each resource class is walked instance by instance; the class type chooses the switch
		// branch, and types with no case fall through the switch without any write.
		for(int x = 0; x < arrRCDs.size(); x++) {
			ResourceClassDefault rcd = arrRCDs.get(x);
			ArrayList<ResourceInstance> arrRIs = rcd.getResourceInstances();
			int resourceType = rcd.getType();
			
			for(int y = 0; y < arrRIs.size(); y++) {
				ResourceInstance ri = arrRIs.get(y);				
				Sensor s = null;
				LogicalDisk ld = null;
				NetworkAdapter na = null;
				RaidController rc2 = null;
				PhysicalDisk pd = null;
				String description = null;
				String value = null;
				
				switch(rcd.getType()) {
					
//===============case for physical sensors================//
					case 1:
					case 2:
					case 4:
					case 5:
					case 6:
					case 9:
						
						// Fan readings are shown as an integer with the localized unit, for
						// example 3600, a space and the unit label. When threshold 7 is absent,
						// value stays null and an empty string is stored.
						if(rcd.getType() == 4
						   ||
						   rcd.getType() == 6){
								// fan speed
								s = (Sensor)ri;
	                        	description = s.getDescription();
	                        	if(s.getThreshold(7) != null) {
	                            	int fval = s.getThreshold(7).intValue();
	                            	value =  fval + " " + rb.getString("admin_unit_fan");
	                        	}
							}
	                    else if(rcd.getType() == 1) {
							// temperature
							s = (Sensor)ri;
	                        	description = s.getDescription();
	                        	if(s.getThreshold(7) != null) {
	                        		// Temperature keeps the raw Celsius value and adds the
	                        		// Fahrenheit conversion to one decimal, so 45.0 becomes
	                        		// "45.0&deg;C (" followed by the converted value and
	                        		// "&deg;F)". The stored text carries HTML entities.
	                        		double cel = s.getThreshold(7).doubleValue();
	                            	double fah = NumberUtil.getFahrentheit(cel);
	                            	value =  cel + "&deg;C (" + NumberUtil.decimalFormat(fah,1) + "&deg;F)";
	                        	}

	                    }
	                        else if(rcd.getType() == 2) {
							// voltage, reported in millivolts
							s = (Sensor)ri;
	                        	description = s.getDescription();
	                        	if(s.getThreshold(7) != null) {
	                        		double volts = s.getThreshold(7).doubleValue();
	                            	// Millivolts are divided by 1000 and formatted to three
	                            	// decimals, so a reading of 12000 is stored as 12 volts with
	                            	// three decimal places and a " v" suffix.
	                            	value = NumberUtil.decimalFormat((volts/1000), 3) + " v";
	                        	}
	                    }
	                        
	                        else if(rcd.getType() == 5) {
							// open/closed state
							s = (Sensor)ri;
	                        		description = s.getDescription();
	                        	if(s.getThreshold(7) != null) {
	                        		double stval = s.getThreshold(7).doubleValue();
	                        		// Exactly 0.0 is shown as closed; any other reading is shown
	                        		// as open.
	                        		if(stval == 0.0) {
	                            		value =  " &nbsp; " + rb.getString("admin_details_hardware_closed");
	                        		}
	                        		else {
	                            		value =   " &nbsp; " + rb.getString("admin_details_hardware_open");
	                        		}
	                        	}
	                        }
	                        
	                        else if(rcd.getType() == 9){
		                    	// power supply redundancy
		                    	PowerSupplySensor pss = (PowerSupplySensor)ri;
		                        	description = pss.getDescription();
		                    	// A reading of 0.0 selects the redundancy-lost "no" label and any
		                    	// other value the "yes" label.
		                    	double stval = pss.getThreshold(7).doubleValue();
		                    	if(stval == 0.0) {
		                        	value =  " &nbsp; " + rb.getString("admin_details_hardware_redundancy_lost_no");
		                    	}
		                    	else {
		                        	value =   " &nbsp; " + rb.getString("admin_details_hardware_redundancy_lost_yes");
		                    	}

		                    }
						
						log.debug("INSERTING INTO HARDWARESENSORS, resource health: " + ri.getHealth());
						
						StringBuffer sensorSb = new StringBuffer();
                        // Only the description is a bind parameter; the id, type, value and health
                        // are written into the SQL text. The value is trimmed, or stored as an
                        // empty string when there was no reading.
                        sensorSb.append("INSERT INTO HARDWARESENSORS(ManagedSystem_ID,HwType,Description,Value,HealthState) VALUES(");
                        sensorSb.append("'" + managedsystemid + "',");
                        sensorSb.append(resourceType + ",");
                        sensorSb.append("?,");
                        if(value != null) {
                        	sensorSb.append("'" + value.trim() + "',");
                        }
                        else {
                        	sensorSb.append("'',");
                        }
                        sensorSb.append(ri.getHealth() + ")");
                        
                		// Sensor insert failures are printed and skipped, so one bad sensor does
                		// not stop the rest of the report from being stored.
                		try {
                			runner.beginManualTrans();
                			runner.execManualTransUpdate(sensorSb.toString(), null, description.trim());
                		} catch (SQLException e) {
                			e.printStackTrace();
                		} finally {
                			try {
                				runner.endManualTrans(); 
                			} catch (SQLException e1) {
                				e1.printStackTrace();
                			
                			}
                		}
	            	            
	                    break;
	                    
//===============end case for physical sensors================//
	                    
//===============case for logical disks================//
					case 1024:
						
						try {
							runner.beginManualTrans();
							int freeSpacePercent;
							StringBuffer logDiskStmtSb = new StringBuffer();
							ld = (LogicalDisk)arrRIs.get(y);
							// Only fixed disks are stored; other logical disks produce no row.
							if(ld.isFixed()) {
				 	
								iInsert[0] = ld.getCapacityTotal(); 	// Size
								iInsert[1] = ld.getCapacityAvailable();// FreeSpace
		
								sInsert[0] = ld.getDeviceId();			// Name
								
								logDiskStmtSb.append("INSERT INTO LogicalDisks (ManagedSystem_ID, Size, FreeSpace, Name, UsedSpace, FileSystemType, Utilization) VALUES(");
								logDiskStmtSb.append("'" + StringUtil.getSqlSafeValue(managedsystemid) + "',");
								logDiskStmtSb.append(iInsert[0] + ",");
								logDiskStmtSb.append(iInsert[1] + ",");
								logDiskStmtSb.append("'" + StringUtil.getSqlSafeValue(sInsert[0]) + "',");
								logDiskStmtSb.append(iInsert[0] - iInsert[1] + ",");
								logDiskStmtSb.append("'" + StringUtil.getSqlSafeValue(ld.getFileSystemType()) + "',");
								try{
									// The stored figure is the used share in whole percent with
									// integer division: 500 total and 125 available give 375 used
									// and 37500 / 500 = 75. A zero total throws
									// ArithmeticException, which is caught and stored as 0.
									freeSpacePercent = (iInsert[0] - iInsert[1]) * 100 / iInsert[0];
									logDiskStmtSb.append(freeSpacePercent);
								}catch(Exception divex){
									logDiskStmtSb.append("0");
								}
								logDiskStmtSb.append(")");
								
								runner.execManualTransUpdate(logDiskStmtSb.toString());
								
		            		}
                        } catch (SQLException ex) {
                    		throw new DataAccessException("Unable to add a managed system logical disk info.", ex);
                    	} finally {
                    		try {
                    			runner.endManualTrans(); 
                    		} catch (SQLException e1) {
                    			e1.printStackTrace();
                    			
                    		}
                    	}
		            	            
	                    break;
//===============end case for logical disks================//

//===============case for physical disks================//
					case 1280:

						try {
							StringBuffer physDiskStmtSb = new StringBuffer();
							pd = (PhysicalDisk)arrRIs.get(y);
							
							iInsert[0] = pd.getSize();				// Size
							sInsert[0] = pd.getDeviceId();	//DeviceID
							// DeviceInfo is the model and serial joined by " - ". Any disk whose
							// combined text contains the uppercase string "USB" is skipped,
							// whether it appears in the model or the serial.
							sInsert[1] = pd.getModel()+" - "+pd.getSerialNumber();	//DeviceInfo
							if (-1 == sInsert[1].indexOf("USB")){ 
								// skip USB devices
								physDiskStmtSb.append("INSERT INTO PhysicalDisks (ManagedSystem_ID, Size, DeviceID, DeviceInfo) VALUES(");
								physDiskStmtSb.append("'" + StringUtil.getSqlSafeValue(managedsystemid) + "',");
								physDiskStmtSb.append(iInsert[0] + ",");
								physDiskStmtSb.append("'" + StringUtil.getSqlSafeValue(sInsert[0]) + "',");
								physDiskStmtSb.append("'" + StringUtil.getSqlSafeValue(sInsert[1]) + "'");
								physDiskStmtSb.append(")");
								runner.beginManualTrans();
								runner.execManualTransUpdate(physDiskStmtSb.toString());
							}
		            		
                        } catch (SQLException ex) {
                    		throw new DataAccessException("Unable to add a managed system physical disk info.", ex);
                    	} finally {
                    		try {
                    			runner.endManualTrans(); 
                    		} catch (SQLException e) {
                    			e.printStackTrace();
                    			
                    		}
                    	}
		            	            
	                    break;
//===============end case for physical disks================//
	                
//===============case for network adapters================//
					case 1792:

						// Each adapter is stored with only its first IP address and subnet mask,
						// its first gateway and its first DNS server. get(0) needs at least one
						// entry in each list; an empty list throws IndexOutOfBoundsException,
						// which propagates out of the method rather than into this SQLException
						// handler.
						try {
							runner.beginManualTrans();
							
							StringBuffer nadapSb = new StringBuffer();
							na = (NetworkAdapter)arrRIs.get(y);
							IPAddress ip = null;
							ArrayList arrIps = na.getIPAddresses();
							ArrayList arrIpGws = na.getGatewayAddresses();
							ArrayList arrDnss = na.getDNSAddresses();
		
							// DHCP use is stored as 1 or 0.
							if(na.getIsDHCP()) {
								iInsert[0] = 1;
							}
							else {
								iInsert[0] = 0;
							}
							sInsert[0] = na.getDescription();
							sInsert[1] = na.getMACAddress();
							
							nadapSb.append("INSERT INTO NetworkAdapters (ManagedSystem_ID, isDHCP, Description, MACAddress, IPAddress, Status, SubnetMask, DefaultGateway, DNSServer, AdapterSpeed) VALUES(");
							nadapSb.append("'" + StringUtil.getSqlSafeValue(managedsystemid) + "',");
							nadapSb.append(iInsert[0] + ",");
							nadapSb.append("'" + StringUtil.getSqlSafeValue(sInsert[0]) + "',");
							nadapSb.append("'" + StringUtil.getSqlSafeValue(sInsert[1]) + "',");
							ip = (IPAddress)arrIps.get(0);
							nadapSb.append("'" + StringUtil.getSqlSafeValue(ip.getIPAddress()) + "',");
							nadapSb.append(na.getOperationalStatus() + ",");
							nadapSb.append("'" + StringUtil.getSqlSafeValue(ip.getSubnetMask()) + "',");
							ip = (IPAddress)arrIpGws.get(0);
							nadapSb.append("'" + StringUtil.getSqlSafeValue(ip.getIPAddress()) + "',");
							ip = (IPAddress)arrDnss.get(0);
							nadapSb.append("'" + StringUtil.getSqlSafeValue(ip.getIPAddress()) + "',");
							nadapSb.append(na.getSpeed());
							nadapSb.append(")");
							runner.execManualTransUpdate(nadapSb.toString());
		            	
                        } catch (SQLException ex) {
                    		throw new DataAccessException("Unable to add a managed system network adapters.", ex);
                    	} finally {
                    		try {
                    			runner.endManualTrans(); 
                    		} catch (SQLException e) {
                    			e.printStackTrace();
                    			
                    		}
                    	}
		            	            
	                    break;
//===============end case for network adapters================//
	                    
//===============case for raid controllers================//
					case 2048:

						// The controller row, its logical drives and its physical disks are
						// written inside one manual transaction. NumDrives holds the number of
						// physical disks, and the description is the model and firmware revision
						// joined by a space.
						try {
							runner.beginManualTrans();
							StringBuffer stcont = new StringBuffer();
							rc2 = (RaidController)arrRIs.get(y);
							ArrayList arrPd = rc2.getPhysicalDisks();
							iInsert[0] = arrPd.size();
							log.debug("arrPd:  "+arrPd.size());
							log.debug("intVal: "+iInsert[0]);
							sInsert[0] = rc2.getModel() + " " + rc2.getFwRev();
							sInsert[1] = StringUtil.getSqlSafeValue(sInsert[0]);		// Description
							stcont.append("INSERT INTO RaidControllers (ManagedSystem_ID, NumDrives, Description, NumChannels, NumDevicesPerChannel, CacheSize, BBUState, BIOSRevision, FWRevision) VALUES(");
							stcont.append("'" + StringUtil.getSqlSafeValue(managedsystemid) + "',");
							stcont.append(iInsert[0] + ",");
							stcont.append("'" + StringUtil.getSqlSafeValue(sInsert[1]) + "',");
							stcont.append(rc2.getChannels() + ",");
							stcont.append(rc2.getDevsPerChannel() + ",");
							stcont.append(rc2.getCacheSize() + ",");
							stcont.append(rc2.getBBUState() + ",");
							stcont.append("'" + StringUtil.getSqlSafeValue(rc2.getBiosRev()) + "',");
							stcont.append("'" + StringUtil.getSqlSafeValue(rc2.getFwRev()) + "'");
							stcont.append(")");
							
							// GetFirstID keeps the first column of the first row the insert hands
							// back, and that value links every RaidSets and RaidPhysicalDisks row
							// to this controller.
							GetFirstID gfid = new GetFirstID();
							runner.execManualTransUpdate(stcont.toString(), gfid);
							
							int raidController_id = gfid.getId();
							
							// arrPd is reused here for the logical drives, after its physical-disk
							// count was already written as NumDrives.
							arrPd = rc2.getLogicalDrives();

							for(int c = 0; c < arrPd.size(); c++) {
								RaidLogicalDrive rld = (RaidLogicalDrive)arrPd.get(c);
								StringBuffer strtemp = new StringBuffer();
								
								iInsert[0] = rld.getStatus();
								iInsert[1] = rld.getRaidLevel();
								iInsert[2] = rld.getCapacity();
								iInsert[3] = rld.getNumberPhysicalDrives();
								iInsert[4] = rld.getCachingState();
								iInsert[5] = rld.getStripeSize();
								iInsert[6] = rld.getPhysicalArrayIndex();
								
								strtemp.append("INSERT INTO RaidSets (RaidController_ID, Status, RaidLevel, Size, NumDrives, Caching, StripeSize, ArrayNum) VALUES(");
								strtemp.append(raidController_id + ",");
								strtemp.append(iInsert[0] + ",");
								strtemp.append(iInsert[1] + ",");
								strtemp.append(iInsert[2] + ",");
								strtemp.append(iInsert[3] + ",");
								strtemp.append(iInsert[4] + ",");
								strtemp.append(iInsert[5] + ",");
								strtemp.append(iInsert[6]);
								strtemp.append(")");
								runner.execManualTransUpdate(strtemp.toString());
							}
							
								ArrayList arrLdp = rc2.getPhysicalDisks();
								for(int n = 0; n < arrLdp.size(); n++) {
									RaidPhysicalDisk rpd = (RaidPhysicalDisk)arrLdp.get(n);
									StringBuffer localSb = new StringBuffer();
								
									iInsert[0] = rpd.getDiskStatus();
									iInsert[1] = rpd.getPhysicalArrayIndex();
									iInsert[2] = rpd.getTarget();
									iInsert[3] = rpd.getCapacity();
									sInsert[0] = StringUtil.getSqlSafeValue(rpd.getModel());
										
									localSb.append("INSERT INTO RaidPhysicalDisks (RaidController_ID, Status, ArrayNum, TargetID, Capacity, Description) VALUES(");
									localSb.append(raidController_id + ",");
									localSb.append(iInsert[0] + ",");
									localSb.append(iInsert[1] + ",");
									localSb.append(iInsert[2] + ",");
									localSb.append(iInsert[3] + ",");
									localSb.append("'" + StringUtil.getSqlSafeValue(sInsert[0]) + "'");
									localSb.append(")");
									runner.execManualTransUpdate(localSb.toString());
								}
		            	} catch (SQLException ex) {
							throw new DataAccessException("Unable to add a managed system raid controller info.", ex);
						} finally {
							try {
								runner.endManualTrans(); 
							} catch (SQLException e) {
								e.printStackTrace();
			  
							}
						}
		            
	                    break;
//===============end case for raid controllers================//
	                
				} // end switch
				
			} // end for
		} // end for	
		
		// These three helpers each open their own runner and transaction; memory module failures
		// throw, while slot and serial port failures are only printed.
		updateMemoryModules(managedsystemid, si);
		
		updateSlots(managedsystemid, si);
		
		updateSerialPorts(managedsystemid, si);
		
		// The full add job goes out only after all child tables have been rewritten, and only for
		// accepted systems.
		ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
		if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
			if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
				if(systemAccepted(ms.getManagedSystem_ID())){
					// add new master site jobs for system data updated after complete update
					List msfl = new ArrayList();
					msfl.add(managedsystemid);
					msServiceClient.persistAddNewSystemsRequest(msfl);
				}
				else{
					log.debug("system not accepted, not updating report data 2");
				}
			}
		}
	}
	
	/**
	 * Rebuilds the HardwareSensors rows from a raw resource string. Unlike the report path, the
	 * old rows are deleted even when no sensors are reported, and a failing delete is printed
	 * while the inserts still run. Any other failure, including one raised by endManualTrans, is
	 * wrapped in a DataAccessException naming the system.
	 */
	public void updateHardwareSensor(String msId, String rData) throws DataAccessException, SQLException {
		SQLRunner runner = new SQLRunner();
		
		try {
			ResourceClassDefault rcd = null;
			StringBuffer sb = new StringBuffer();
			
			// The six sensor types the switch below handles; only these are parsed out of rData.
			int[] typesRequested = {5, 4, 1, 2, 9, 6};
			ResourceCollection rc = new ResourceCollection(rData, typesRequested);
			int sensorCounter = 0;
            ArrayList rcds = rc.getResourceClassDefaults();
            try {
				runner.beginManualTrans();
				sb.append("DELETE FROM HardwareSensors WHERE ManagedSystem_ID = '" + msId + "'");
				runner.execManualTransUpdate(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runner.endManualTrans();
			}
            for(int i = 0; i < rcds.size(); i++) {
                rcd = (ResourceClassDefault)rcds.get(i);
                ArrayList ar = rcd.getResourceInstances();
                int resourceType = rcd.getType();
            if(ar.size() > 0) {
                for(int j = 0; j < ar.size(); j++) {
                    
                    sensorCounter = sensorCounter + 1;
                    ResourceInstance ri = (ResourceInstance)ar.get(j);
                    
                    Sensor s = null;
                    PowerSupplySensor pss = null;
                    String description = "";
                    // value starts empty, so the appends below never produce a "null" prefix and a
                    // sensor with no reading stores an empty string.
                    String value = "";
                    
                    switch(rcd.getType()) {
                    
                    //===============case for physical sensors================//
    					case 1:
    					case 2:
    					case 4:
    					case 5:
    					case 6:
    					case 9:
    					
                        if(rcd.getType() == 4 
                           ||
                           rcd.getType() == 6) {
                    		// fan speed
                    		s = (Sensor)ri;
                        	description = s.getDescription();
                        	if(s.getThreshold(7) != null) {
                            	int fval = s.getThreshold(7).intValue();
                            	value = value + fval + " " + rb.getString("admin_unit_fan");
                        	}
                        }
                        else if(rcd.getType() == 1) {
                    		// temperature
                    		s = (Sensor)ri;
                        	description = s.getDescription();
                        	if(s.getThreshold(7) != null) {
                        		double cel = s.getThreshold(7).doubleValue();
                            	double fah = NumberUtil.getFahrentheit(cel);
                            	value = value + cel + "&deg;C (" + NumberUtil.decimalFormat(fah,1) + "&deg;F)";
                        	}

                        }
                        else if(rcd.getType() == 2) {
                    		// voltage, reported in millivolts
                    		s = (Sensor)ri;
                        	description = s.getDescription();
                        	if(s.getThreshold(7) != null) {
                        		double volts = s.getThreshold(7).doubleValue();
                            	value = value + NumberUtil.decimalFormat((volts/1000), 3) + " v";
                        	}
                        }
                        
                        else if(rcd.getType() == 5) {
                    		// open/closed state
                    		s = (Sensor)ri;
                        	description = s.getDescription();
                        	if(s.getThreshold(7) != null) {
                        		double stval = s.getThreshold(7).doubleValue();
                        		if(stval == 0.0) {
                            		value = value + " &nbsp; " + rb.getString("admin_details_hardware_closed");
                        		}
                        		else {
                            		value = value + " &nbsp; " + rb.getString("admin_details_hardware_open");
                        		}
                        	}
                        }
                        
                        else if(rcd.getType() == 9) {
                        	// power supply redundancy
                        	pss = (PowerSupplySensor)ri;
                        	description = pss.getDescription();
                        	
                        	double stval = pss.getThreshold(7).doubleValue();
                        	if(stval == 0.0) {
                            	value = value + " &nbsp; " + rb.getString("admin_details_hardware_redundancy_lost_no");
                        	}
                        	else {
                            	value = value  + " &nbsp; " + rb.getString("admin_details_hardware_redundancy_lost_yes");
                        	}
                        }
						
						log.debug("INSERTING INTO HARDWARESENSORS, resource health: " + ri.getHealth());
						
						StringBuffer hwInsertSb = new StringBuffer();
						
						hwInsertSb.append("INSERT INTO HARDWARESENSORS(ManagedSystem_ID,HwType,Description,Value,HealthState) VALUES(");
						hwInsertSb.append("'" + msId + "',");
						hwInsertSb.append(resourceType + ",");
						hwInsertSb.append("?,");
						hwInsertSb.append("'" + value.trim() + "',");
						hwInsertSb.append(ri.getHealth() + ")");
                        
                		try {
                			runner.beginManualTrans();
                			log.debug("sql: " + hwInsertSb.toString());
                			runner.execManualTransUpdate(hwInsertSb.toString(), null, description.trim());
                		} catch (SQLException e) {
                			e.printStackTrace();
                		} finally {
                			runner.endManualTrans();
                		}
                break; 
                    } //end switch 
                                   
                    
                    
                    
                } // end for 
                
            } // end if 
        } //end second for 
                
                
                
		// Same accepted-system add job as at the end of the full report path.
		ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
		if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
			if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
				if(systemAccepted(msId)){
					// add new master site jobs for system data updated after update hardware sensors
					List msfl = new ArrayList();
					msfl.add(msId);
					msServiceClient.persistAddNewSystemsRequest(msfl);
				}
				else{
					log.debug("system not accepted, not updating");
				}
			}
		}

            
        } catch(Exception e) {
            throw new DataAccessException("Unable to update the hardware sensors of " + msId, e);
        }
			
	}
	
	/**
	 * Removal only deactivates: the row and its child data stay, with Active=0, Accepted=0 and
	 * health -1.
	 */
	public void removeManagedSystem(String msId) throws DataAccessException {
		DeactivateManagedSystem(msId);
	}
	
	/**
	 * Only the overall health column is written; accepted systems then get an add job so the
	 * master site picks up the new state.
	 */
	public void markManagedSystemUnreachable(ManagedSystem ms) throws DataAccessException {
		SQLRunner runner = new SQLRunner();
		// store the system status as the overall health
		String stmt = "update ManagedSystems set OVERALLHEALTH = " + ms.getSystemStatus() + " where ManagedSystem_ID = '" + ms.getManagedSystem_ID() + "'";
		try {
			runner.execTransacUpdate(stmt);
			
			ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
			if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
				if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
					if(systemAccepted(ms.getManagedSystem_ID())){
						// add new master site jobs for system health
						ArrayList msfl = new ArrayList();
						msfl.add(ms.getManagedSystem_ID());
						msServiceClient.persistAddNewSystemsRequest(msfl);
					}
					else{
						log.debug("system not accepted, not updating health.");
					}
				}
			}	
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to mark managed system as unreachable: " + ms.getManagedSystem_ID(), ex);
		}
		
		
	}
	
	/**
	 * Public entry for a BMC row already stored: wraps the private overload in a manual
	 * transaction on a fresh runner. The Bmc must already carry its BMC_ID, since the update
	 * matches on it.
	 */
	public void updateBMC(Bmc bmc) throws DataAccessException {
		SQLRunner runner = new SQLRunner();
		
		try {
			try {
				runner.beginManualTrans();			
				updateBMC(bmc, runner);
			} finally {
				runner.endManualTrans();
			}
		} catch (SQLException ex) {
			throw new DataAccessException("Failure updating BMC data", ex);
		}
	}
	
	/**
	 * Updates by BMC_ID only; the owning system id is not changed. Credentials and IP address are
	 * written as quoted text, the version and id fields as raw numbers.
	 */
	private void updateBMC(Bmc bmc, SQLRunner runner) throws DataAccessException {
		try {
		
			StringBuffer addBmcSb = new StringBuffer();
			
			addBmcSb.append("UPDATE BMCs SET ");
			addBmcSb.append("ProductID = " + bmc.getBMCProductId() + ",");
			addBmcSb.append("ManufacturersID = " + bmc.getBMCManufacturersId() + ",");
			addBmcSb.append("DeviceID = " + bmc.getBMCDeviceId() + ",");
			addBmcSb.append("DeviceRevision = " + bmc.getBMCDeviceRevision() + ",");
			addBmcSb.append("FwVersionMajor = " + bmc.getBMCFwVersionMajor() + ",");
			addBmcSb.append("FwVersionMinor = " + bmc.getBMCFwVersionMinor() + ",");
			addBmcSb.append("IPMIVersionMajor = " + bmc.getBMCIPMIVersionMajor() + ",");
			addBmcSb.append("IPMIVersionMinor = " + bmc.getBMCIPMIVersionMinor() + ",");
			addBmcSb.append("Username = '" + StringUtil.getSqlSafeValue(bmc.getUserName()) + "',");
			addBmcSb.append("Password = '" + StringUtil.getSqlSafeValue(bmc.getPassword()) + "',");
			addBmcSb.append("IpAddress = '" + StringUtil.getSqlSafeValue(bmc.getBMCIPAddress()) + "'");
			addBmcSb.append(" WHERE BMC_ID = " + bmc.getBmcId());
			
			runner.execManualTransUpdate(addBmcSb.toString());
			
		} catch (SQLException ex) {
			throw new DataAccessException("Failure updating BMC data", ex);
		}
	}
	
	/**
	 * Takes the caller's runner so performAddManagedSystem and updateBMC(ManagedSystem) can supply
	 * one; it still begins and ends a manual transaction on that runner itself. SQL errors reach
	 * the caller unwrapped.
	 */
	public void addBmc(String managedSystem_ID, Bmc bmc, SQLRunner runner) throws SQLException {

		StringBuffer addBmcSb = new StringBuffer();
		
		addBmcSb.append("INSERT INTO BMCs (ManagedSystem_ID, ProductID, ManufacturersID, DeviceID, DeviceRevision, FwVersionMajor, FwVersionMinor, IPMIVersionMajor, IPMIVersionMinor, Username, Password, IpAddress) VALUES(");
		addBmcSb.append("'" + StringUtil.getSqlSafeValue(managedSystem_ID) + "',");
		addBmcSb.append(bmc.getBMCProductId() + ",");
		addBmcSb.append(bmc.getBMCManufacturersId() + ",");
		addBmcSb.append(bmc.getBMCDeviceId() + ",");
		addBmcSb.append(bmc.getBMCDeviceRevision() + ",");
		addBmcSb.append(bmc.getBMCFwVersionMajor() + ",");
		addBmcSb.append(bmc.getBMCFwVersionMinor() + ",");
		addBmcSb.append(bmc.getBMCIPMIVersionMajor() + ",");
		addBmcSb.append(bmc.getBMCIPMIVersionMinor() + ",");
		addBmcSb.append("'" + StringUtil.getSqlSafeValue(bmc.getUserName()) + "',");
		addBmcSb.append("'" + StringUtil.getSqlSafeValue(bmc.getPassword()) + "',");
		addBmcSb.append("'" + StringUtil.getSqlSafeValue(bmc.getBMCIPAddress()) + "'");
		addBmcSb.append(")");
		
		try {
			runner.beginManualTrans();
			runner.execManualTransUpdate(addBmcSb.toString());
		} finally {
			runner.endManualTrans();
		}
	}
	
	
	/**
	 * Returns the first BMC row found for the system, or null when there is none. The WHERE
	 * condition on the ManagedSystems side means a BMC row whose system row is missing is not
	 * returned.
	 */
	public Bmc getBmc(String msId, SQLRunner runner) throws SQLException {
		BMCRowHandler rs = new BMCRowHandler();

		List bmcs = runner.executeQuery("SELECT B.* from BMCs  B left JOIN ManagedSystems M on B.ManagedSystem_ID = M.ManagedSystem_ID  WHERE M.ManagedSystem_ID = '" + msId + "'", rs);

		if(bmcs.size() > 0) { 
			return (Bmc)bmcs.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the first AmtClients row for the system as built by AmtRSHandler, or null when there
	 * is none.
	 */
	public AmtFirmware getAmt(String msId, SQLRunner runner) throws SQLException {
		AmtRSHandler rs = new AmtRSHandler(runner);
		
		List amts = runner.executeQuery("SELECT * from AmtClients where ManagedSystem_ID = '" + msId + "'", rs);
				
		if(amts.size() > 0) { 
			return (AmtFirmware)amts.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Rows are matched by the system's Guid. Any failure, SQL errors included, is only logged, so
	 * callers cannot tell whether the password changed.
	 */
	public void updateAmtKvmPassword(ManagedSystem ms, String kvmPassword) {
		SQLRunner runner = new SQLRunner();
		try {
			try {
				runner.beginManualTrans();
				runner.execManualTransUpdate("update AmtClients set KvmPassword='" + 
						StringUtil.getSqlSafeValue(kvmPassword) + 
						"' WHERE managedSystem_id='"+ms.getGuid()+"'");
			} 
			finally {
			    runner.endManualTrans();
			}
		} 
		catch (Exception ex) {
		    log.error("Error updating AMT KVM Password: " + ex);
		} 
	}

	
	/**
	 * Only the password is escaped and quoted; the four other settings go into the SQL text as
	 * they are, so they must be numeric strings for the statement to be valid. Failures are logged
	 * and swallowed.
	 */
	public void updateAmtKvmInfo(ManagedSystem ms, String kvmPassword, String kvmDefMonitor, String kvmOptin, String kvmOptinTimeout, String kvmTcpTimeout) {
		SQLRunner runner = new SQLRunner();
		String safePassword = StringUtil.getSqlSafeValue(kvmPassword);
		try {
			try {
				runner.beginManualTrans();
	            String stmt="update AmtClients set KvmPassword='" + safePassword + 
						"',KvmDefMonitor="+kvmDefMonitor+
						",KvmOptin="+kvmOptin+
						",KvmOptinTimeout="+kvmOptinTimeout+
						",KvmTCPTimeout="+kvmTcpTimeout+
						" WHERE managedSystem_id='"+ms.getGuid()+"'";
				runner.execManualTransUpdate(stmt);
			} 
			finally {
			    runner.endManualTrans();
			}
		} 
		catch (Exception ex) {
		    log.error("Error updating AMT KVM Info: " + ex);
		} 
	}
	
	/**
	 * Returns a positional array: password, default monitor, opt-in, opt-in timeout, TCP timeout.
	 * When the row is missing or the query fails, the defaults "", 0, 0, 60 and 10 come back, so
	 * callers cannot tell a stored default from a failure.
	 */
	public Object[] getAmtKvmInfo(ManagedSystem ms) {
		String password="";
		Integer kvmDefMonitor = 0;
		Integer kvmOptin=0;
		Integer kvmOptinTimeout=60;
		Integer kvmTCPTimeout=10;
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			ResultSet rs = runner.dbQuery("SELECT kvmpassword,kvmdefmonitor,kvmoptin,kvmoptintimeout,kvmtcptimeout FROM AmtClients WHERE ManagedSystem_ID='"+ms.getGuid()+"'");
			if(rs.next()) {
				password = rs.getString("kvmpassword");
				kvmDefMonitor = rs.getInt("kvmdefmonitor");
				kvmOptin = rs.getInt("kvmoptin");
				kvmOptinTimeout = rs.getInt("kvmoptintimeout");
				kvmTCPTimeout = rs.getInt("kvmtcptimeout");
			}
			runner.dbClose();
		} catch (Exception e) {
			log.debug("Couldn't get KVM Password: "+e);
		}
		Object[] info = {password,kvmDefMonitor,kvmOptin,kvmOptinTimeout,kvmTCPTimeout};
		return info;
	}
	
	/**
	 * Returns "" when no row exists or the query fails; a NULL column comes back as null from
	 * getString.
	 */
	public String getAmtKvmPassword(ManagedSystem ms) {
		String password="";
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			ResultSet rs = runner.dbQuery("SELECT kvmpassword FROM AmtClients WHERE ManagedSystem_ID='"+ms.getGuid()+"'");
			if(rs.next()) {
				password = rs.getString("kvmpassword");
			}
			runner.dbClose();
		} catch (Exception e) {
			log.debug("Couldn't get KVM Password: "+e);
		}
		return password;
	}
	
    /*
     * Updates the stored AMT data of the system in place,
     * or adds it when the system has none yet.
     * Database errors are ignored.
     */
	public void updateAMT(ManagedSystem ms) throws DataAccessException, SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		SQLRunner runner = new SQLRunner();
		String msId = ms.getManagedSystem_ID();
		// getManagedSystemID returns the id unchanged when the row exists and "-2" when it does
		// not; that value then keys both the AMT lookup and any insert.
		msId = getManagedSystemID(msId);
		AmtFirmware amt = ms.getAmtFirmware();
		String amtQuery = "select AMTCLIENT_ID from AMTCLIENTS where MANAGEDSYSTEM_ID = '"+msId+"'";
		try{
			conn = pool.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(amtQuery);
			if(rs.next()){
				Integer amtId = (Integer) rs.getObject("AMTCLIENT_ID");
				// The found id is set on the firmware object so that updateAMT(AmtFirmware) can
				// match on AmtClient_ID.
				ms.getAmtFirmware().setAmtId(amtId);
				updateAMT(amt);
			}
			else{
				addAMT(msId, ms.getAmtFirmware(), runner);
			}
		}
		catch (SQLException e){
		}
		finally{
			try{
				// Closing the Statement also closes its ResultSet under JDBC; both closes swallow
				// their errors so conn.close is still attempted when the statement close fails.
				stmt.close();
			}catch(Exception e){}
			try{
				conn.close();
			}catch(Exception e){}
		}
	}
    /*
     * Updates the stored BMC data of the system in place,
     * or adds it when the system has none yet.
     * Database errors are ignored.
     */
	public void updateBMC(ManagedSystem ms) throws DataAccessException, SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		SQLRunner runner = new SQLRunner();
		// This overload keys by getGuid, whereas updateAMT(ManagedSystem) uses
		// getManagedSystem_ID.
		String msId = ms.getGuid();
		msId = getManagedSystemID(msId);
		Bmc bmc = ms.getBmc();
		String bmcQuery = "select BMC_ID from BMCS where MANAGEDSYSTEM_ID = '"+msId+"'";
		try{
			conn = pool.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(bmcQuery);
			if(rs.next()){
				Integer bmcId = (Integer) rs.getObject("BMC_ID");
				// As with AMT, the id found is stored on the Bmc so the update can match on
				// BMC_ID.
				ms.getBmc().setBmcId(bmcId);
				updateBMC(bmc);
			}
			else{
				addBmc(msId, ms.getBmc(), runner);
			}
		}
		catch (SQLException e){
		}
		finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				conn.close();
			}catch(Exception e){}
		}
	}
    
	// This method returns '-2' if no systems in the db have the specified guid
	private String getManagedSystemID(String msId) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Selects the very id it was given, so the query acts as an existence check: a match
		// returns the input value, no match leaves the "-2" default.
		String amtQuery = "select MANAGEDSYSTEM_ID from MANAGEDSYSTEMS where ManagedSystem_ID = '"+msId+"'";
		String value = new String("-2");
		try{
			conn = pool.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(amtQuery);
			if(rs.next()){
				value = (String) rs.getObject("MANAGEDSYSTEM_ID");
			}
		}
		finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				conn.close();
			}catch(Exception e){}
		}
		return value;
	}
    
	public void updateSystemName(String ms_id, String name){
		SQLRunner runner = new SQLRunner();
		try {
			try {
				runner.beginManualTrans();
			    // Only the name is escaped. Failures are printed, not thrown, so callers are not
			    // told whether the rename happened.
			    String stmt = "UPDATE ManagedSystems SET NAME='"+StringUtil.getSqlSafeValue(name)+"' WHERE MANAGEDSYSTEM_ID='"+ms_id+"'";
			    runner.execTransacUpdate(stmt);
			}
			finally {
			    runner.endManualTrans();
			}
		}
		catch(Exception ex) { 
		    ex.printStackTrace(); 
		}
	}
	
	/**
	 * Returns null when no row has that id. Both outcomes return from inside the try, and the
	 * finally still closes statement and connection afterwards.
	 */
	public String getSystemName(String ms_id) throws SQLException {
		String name = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = pool.getConnection();
			stmt = conn.prepareStatement("select NAME from MANAGEDSYSTEMS where MANAGEDSYSTEM_ID = '"+ms_id+"'");
			ResultSet rs = stmt.executeQuery();
			if (rs.next()){
				name = rs.getString("NAME");
				return name;
			}
			else{
				return name;
			}
		}
		finally {
			try {
				stmt.close();
			}
			catch (Exception e) {}
			try {
				conn.close();
			}
			catch (Exception e) {}
		}
		
	}
	
	/**
	 * Picks a display name that does not clash with an active system. Trace for "web" with active
	 * names "web", "web(2)" and "webserver": LIKE 'web%' returns all three; "web" has the same
	 * length and sets foundSimilar, "web(2)" matches the numbered pattern and raises version to 3,
	 * "webserver" matches neither. The result is "web(3)". If only "web(2)" existed, foundSimilar
	 * would stay false and "web" would be returned unchanged.
	 */
	public String getExistingName(String name) throws SQLException {
		PreparedStatement stmt = null;
		Connection conn = null;
		int version = 1;
		try{
			conn = pool.getConnection();
			stmt = conn.prepareStatement("select NAME from MANAGEDSYSTEMS where NAME like ? and ACTIVE=1");
			stmt.setString(1, name + "%");
			ResultSet rs = stmt.executeQuery();
			String existingName = "1";
			boolean foundSimilar = false;
			while (rs.next()){
				existingName = rs.getString("NAME");
				// Pattern.quote makes the name match literally, so dots or parentheses in it are
				// not read as regex syntax; the digits between the parentheses are then cut out by
				// position, just after the name and before the last character.
				if(existingName.matches(Pattern.quote(name) + "\\(\\d+\\)")){
					String existingVersion = existingName.substring(name.length() + 1, existingName.length() - 1);
					if(version < Integer.parseInt(existingVersion)+1){
						version = Integer.parseInt(existingVersion)+1;
					}
				}
				else if(existingName.length() == name.length()){
					foundSimilar = true;
				}
			}
			if (foundSimilar){
				name = name + "(" + version + ")";
			}
		}
		finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				conn.close();
			}catch(Exception e){}
		}
		
		return name;
	}
	
	/**
	 * Counts active rows that start with the name and either contain "(" anywhere or have exactly
	 * its length. With "web", "web(2)" and "webserver" the count is 2; a name such as "webhost
	 * (old)" would also count because of its parenthesis.
	 */
	public int nameInstances(String name) throws SQLException{
		PreparedStatement stmt = null;
		Connection conn = null;
		int totalInstances = 0;
		try{
			conn = pool.getConnection();
			stmt = conn.prepareStatement("select NAME from MANAGEDSYSTEMS where NAME like ? and ACTIVE=1");
			stmt.setString(1, name + "%");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()){
				if(rs.getString("NAME").contains("(") || rs.getString("NAME").length() == name.length()){
					totalInstances++;
				}
			}
		}
		finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				conn.close();
			}catch(Exception e){}
		}
		return totalInstances;
	}

	
	/**
	 * Result handler that keeps the first column of the first row as an int; id stays -1 until
	 * handle runs. The RAID branch uses getId as the RaidController_ID of the child rows.
	 */
	private static class GetFirstID implements RSHandler {
        private int id = -1; 
		
        public int getId() {
            return id;
        }

        public Object handle(ResultSet rs) throws SQLException {
            Integer i = null;
            if(rs.next()) {
                i = new Integer(rs.getInt(1));
            }
            id = i;
            return i;
        }
    }


	/**
	 * Searches only active systems and returns the first match, or null when none matches; getGuid
	 * further down performs the same lookup without the Active filter.
	 */
	public String getGuidByIp(String ip) throws SQLException {
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			String mSystem = null;
			conn = pool.getConnection();
			stmt = conn
					.prepareStatement("select MANAGEDSYSTEM_ID from MANAGEDSYSTEMS where IPADDRESS = ? AND Active = 1");
			stmt.setString(1, ip);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getString("MANAGEDSYSTEM_ID");
			} else {
				return mSystem;
			}
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}

	}
	
	
	/**
	 * Updates the AMT row by AmtClient_ID, which must already be set on the object, then rewrites
	 * its firmware modules. Boolean fields go through getSqlBoolean, and KvmPossible is stored as
	 * 1 or 0.
	 */
	public void updateAMT(AmtFirmware amt) throws DataAccessException {
		SQLRunner runner = new SQLRunner();

		try {
			try {
				runner.beginManualTrans();

				String updAmtSql = "UPDATE AmtClients SET ";
				updAmtSql += "Username = '" + StringUtil.getSqlSafeValue(amt.getUserName()) + "',";
				updAmtSql += "Password = '" + StringUtil.getSqlSafeValue(amt.getPassword()) + "',";
				updAmtSql += "IpAddress = '" + StringUtil.getSqlSafeValue(amt.getIPAddress()) + "',";
				updAmtSql += "StickyIpAddress = " + StringUtil.getSqlBoolean(amt.isStickyIP()) + ",";
				updAmtSql += "HostInterface = " + StringUtil.getSqlBoolean(amt.foundAmt1HostInterface()) + ",";
				updAmtSql += "SecurityParameters = " + amt.getSecurityParameters() + ",";
				updAmtSql += "ProvisioningState = " + amt.getProvisioningState() + ",";
				updAmtSql += "BiosVersion = '" + StringUtil.getSqlSafeValue(amt.getBiosVersion()) + "',";
				if(amt.isAmtKvmPossible()){
					updAmtSql += "KvmPossible = 1";
				}
				else{
					updAmtSql += "KvmPossible = 0";
				}
				updAmtSql += " WHERE AmtClient_ID = " + amt.getAmtId();
				log.debug("sql: " + updAmtSql);
				runner.execTransacUpdate(updAmtSql);

				// The module rewrite uses its own runner, so it is committed apart from the row
				// update above.
				updateAmtFwMods(amt.getAmtId(), amt, runner);

			} finally {
				runner.endManualTrans();
			}
		} catch (SQLException ex) {
			throw new DataAccessException("Could not update AMT data", ex);
		}
	}
	

	
	/**
	 * Inserts a new AmtClients row and then its firmware modules. A null username or password is
	 * replaced by "" on the passed object itself, so the caller sees the change too.
	 */
	private void addAMT(String managed_system_id, AmtFirmware amt, SQLRunner runner) throws DataAccessException {
		try {
			if(amt.getUserName() == null) {
				amt.setUserName("");
			}
			if(amt.getPassword() == null) {
				amt.setPassword("");
			}
			String addAmtSql = "INSERT INTO AmtClients (ManagedSystem_ID, Username, Password, IpAddress, StickyIpAddress, HostInterface, SecurityParameters, ProvisioningState, BiosVersion, KvmPassword, KvmPossible) VALUES(";
			addAmtSql += "'" + StringUtil.getSqlSafeValue(managed_system_id) + "',";
			addAmtSql += "'" + StringUtil.getSqlSafeValue(amt.getUserName()) + "',";
			addAmtSql += "'" + StringUtil.getSqlSafeValue(amt.getPassword()) + "',";
			addAmtSql += "'" + StringUtil.getSqlSafeValue(amt.getIPAddress()) + "',";
			addAmtSql += StringUtil.getSqlBoolean(amt.isStickyIP()) + ",";
			addAmtSql += StringUtil.getSqlBoolean(amt.foundAmt1HostInterface()) + ",";
			addAmtSql += amt.getSecurityParameters() + ",";
			addAmtSql += amt.getProvisioningState() + ",";
			addAmtSql += "'" + StringUtil.getSqlSafeValue(amt.getBiosVersion()) + "',";
			addAmtSql += "'" + StringUtil.getSqlSafeValue(amt.getKvmPassword()) + "',";
			if(amt.isAmtKvmPossible()){
				addAmtSql += "1";
			}
			else{
				addAmtSql += "0";
			}
			addAmtSql += ")";

			GetID gid = new GetID();

			try {
				runner.beginManualTrans();
				runner.execManualTransUpdate(addAmtSql, gid);
			} finally {
				runner.endManualTrans();
			}

			// The key captured by GetID through getId links the module rows to the new client;
			// performAddManagedSystem reads getMsId from the same handler type instead.
			updateAmtFwMods(gid.getId(), amt, runner);

		} catch (SQLException ex) {
			throw new DataAccessException("Could not update AMT data", ex);
		}
	}
	
	
	/**
	 * The runner argument is replaced by a fresh SQLRunner, so module writes never share the
	 * caller's transaction. All existing modules are deleted; new ones are inserted only when
	 * foundAmt1HostInterface is true, otherwise the client ends with no modules. descriptions[x]
	 * is paired with versions[x], so the versions array must be at least as long.
	 */
	private void updateAmtFwMods(int amtId, AmtFirmware amt, SQLRunner runner) throws DataAccessException {
		
		String deleteAmtSql = "DELETE FROM AmtFWModules WHERE AmtClient_ID = " + amtId;
		
		try{
			runner = new SQLRunner();
			try {
				runner.beginManualTrans();
				runner.execManualTransUpdate(deleteAmtSql);

				if(amt.foundAmt1HostInterface()) {
					runner.endManualTrans();
					String[] descriptions = amt.getModuleDescriptions();
					String[] versions = amt.getModuleVersions();
					String addAmtSql = "";
					
					for(int x = 0; x < descriptions.length; x++) {
						addAmtSql  = "INSERT INTO AmtFWModules (AmtClient_ID, ModuleDescription, ModuleVersion) VALUES(";
						addAmtSql += amtId + ",";
						addAmtSql += "'" + StringUtil.getSqlSafeValue(descriptions[x]) + "',";
						addAmtSql += "'" + StringUtil.getSqlSafeValue(versions[x]) + "'";
						addAmtSql += ")";
						
						runner.beginManualTrans();
						runner.execManualTransUpdate(addAmtSql);
						
					}
				}
			} finally {
				runner.endManualTrans();
			}
		
		}catch(SQLException ex){
			throw new DataAccessException("Could not update AMT data", ex);
		}
	}

	/**
	 * Writes only the six health columns, keyed by getGuid, and sends an add job for accepted
	 * systems so the master site receives the new health.
	 */
	public void updateHealth(ManagedSystem ms) throws DataAccessException {
		StringBuffer mssb = new StringBuffer();
		mssb.append("update managedsystems set");
		mssb.append(" OVERALLHEALTH = " + ms.getSystemStatus() + ",");
		mssb.append(" SYSTEMHEALTH = " + ms.getSubsystemStatus() + ",");
		mssb.append(" HARDWAREHEALTH = " + ms.getServerboardStatus() + ",");
		mssb.append(" NETWORKHEALTH = " + ms.getNetworkStatus() + ",");
		mssb.append(" STORAGEHEALTH = " + ms.getStorageStatus() + ",");
		mssb.append(" SOFTWAREHEALTH = " + ms.getSoftwareStatus());
		mssb.append(" where MANAGEDSYSTEM_ID = '" + ms.getGuid() + "'");
		SQLRunner runner = new SQLRunner();
		try {
			runner.execTransacUpdate(mssb);
			
			ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
			if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
				if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
					if(systemAccepted(ms.getManagedSystem_ID())){
						// add new master site jobs for system data updated using page data
						ArrayList msfl = new ArrayList();
						msfl.add(ms.getManagedSystem_ID());
						msServiceClient.persistAddNewSystemsRequest(msfl);
					}
					else{
						log.debug("system not accepted, not updating health.");
					}
				}
			}
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to delete managed system: " + ms.getSystemName(), ex);
		}
		
		
	}

    public ArrayList getAllManagedSystems(int filterBy, int displayBy, boolean showSysType, int sortBy, String grpOption, String group) throws DataAccessException{
        String strDisplayBy = "";
        String stmt = "SELECT ManagedSystem_ID, OperatingSystem, Location, SysFunction, SystemType, OverallHealth, " +
                "SystemHealth, HardwareHealth, NetworkHealth, StorageHealth, SoftwareHealth, AgentVersion, Name, " +
                "IPAddress, WOLIpAddress, WOLIpMask, WOLMacAddress," +
                " ((cast(substr(ipaddress,0,instr(ipaddress,'.',0)-1) as bigint) * 16777216) +" +
                "(cast(substr(ipaddress,(instr(ipaddress,'.',0)+1),( instr(ipaddress,'.',instr(ipaddress,'.',0)+1)-(instr(ipaddress,'.',0)+1))) as bigint) * 65536) +" +
                "(cast(substr(ipaddress,(instr(ipaddress,'.',instr(ipaddress,'.',0)+1)+1),(instr(ipaddress,'.',(instr(ipaddress,'.',instr(ipaddress,'.',0)+1)+1))-(instr(ipaddress,'.',instr(ipaddress,'.',0)+1)+1))) as bigint) * 256) +" +
                "cast(substr(ipaddress,(instr(ipaddress,'.',(instr(ipaddress,'.',instr(ipaddress,'.',0)+1)+1)+1)+1 ),(length(ipaddress)-(instr(ipaddress,'.',(instr(ipaddress,'.',instr(ipaddress,'.',0)+1)+1))))) as bigint)" +
                ") as numericIP FROM ManagedSystems";
        String sysFilterBy = " WHERE Active = 1";
        //Filter by overall health
        if(filterBy > -1){
            // A filterBy of -1 or less leaves out this condition and keeps every health state.
            sysFilterBy += " AND OverallHealth = " + filterBy;
        }
        //Restrict to one group: grpOption is the column, group its value
        Object[] params = {};
        // The column name becomes part of the SQL text, so it has to match one of three names,
        // ignoring case; any other value throws before a query runs. The group value itself goes
        // in as the single bind parameter. Both must be non-null for the restriction to apply.
        if(grpOption != null && group != null){
            if(!grpOption.matches("(?i)OperatingSystem|Location|SysFunction")){
                throw new DataAccessException("Unknown group column: " + grpOption);
            }
            sysFilterBy += " AND " + grpOption + " = ?";
            params = new Object[] {group};
        }
        //Display by
        switch(displayBy){
            // displayBy chooses the primary sort column and is also handed to GroupsRowsHandler,
            // which uses it when building the groups.
            case 0:
                strDisplayBy = " ORDER BY OperatingSystem";
                break;
            case 1:
                strDisplayBy = " ORDER BY Location";
                break;
            case 2:
                strDisplayBy = " ORDER BY SysFunction";
                break;
        }
        
        if(showSysType){
            strDisplayBy += ", SystemType";
        }
        
        // sortBy 1 adds the numeric IP, 2 adds the name, and any other value adds no further sort
        // key.
        if (sortBy == 1) {
        	strDisplayBy += ", numericIP";
        }else if (sortBy == 2) {
        	strDisplayBy += ", Name";
        }
        
        stmt += sysFilterBy + strDisplayBy;
        SQLRunner runner = new SQLRunner();
        try {
            GroupsRowsHandler rh = new GroupsRowsHandler(displayBy);
            runner.executeQuery(stmt, rh, params);
            return rh.getGroups();
        }catch(SQLException ex) {
            throw new DataAccessException("Unable to get managed systems", ex);
        }
    }
	
	/**
	 * Overwrites all reported fields of the row matched by getGuid, sends a quick update job for
	 * accepted systems, and then refreshes the BMC and AMT data through their ManagedSystem
	 * overloads, which insert a row when none exists yet. addManagedSytem calls this right after
	 * reactivating a system.
	 */
	public void updateManagedSystem(ManagedSystem ms) throws DataAccessException {
		StringBuffer ussb = new StringBuffer();

		ussb.append("update ManagedSystems set ");
		ussb.append("OVERALLHEALTH = " + ms.getSystemStatus() + ",");
		ussb.append("SYSTEMHEALTH = " + ms.getSubsystemStatus() + ",");
		ussb.append("HARDWAREHEALTH = " + ms.getServerboardStatus() + ",");
		ussb.append("NETWORKHEALTH = " + ms.getNetworkStatus() + ",");
		ussb.append("STORAGEHEALTH = " + ms.getStorageStatus() + ",");
		ussb.append("SOFTWAREHEALTH = " + ms.getSoftwareStatus() + ",");
		ussb.append("WOLMACADDRESS = '" + StringUtil.getSqlSafeValue(ms.getWOLMacAddress()) + "',");
		ussb.append("WOLIPADDRESS = '" + StringUtil.getSqlSafeValue(ms.getWOLIpAddress()) + "',");
		ussb.append("WOLIPMASK = '" + StringUtil.getSqlSafeValue(ms.getSubnetMask()) + "',");
		ussb.append("NAME = '" + StringUtil.getSqlSafeValue(ms.getSystemName()) + "',");
		ussb.append("OPERATINGSYSTEM = '" + StringUtil.getSqlSafeValue(ms.getSystemOs()) + "',");
		ussb.append("IPADDRESS = '" + StringUtil.getSqlSafeValue(ms.getIpAddress()) + "',");
		ussb.append("LOCATION = '" + StringUtil.getSqlSafeValue(ms.getLocation()) + "',");
		ussb.append("SYSFUNCTION = '" + StringUtil.getSqlSafeValue(ms.getFunction()) + "',");
		ussb.append("AGENTVERSION = " + ms.getAgentVersion() + ",");
		ussb.append("SYSTEMTYPE = " + ms.getSystemType() + ",");
		ussb.append("LASTPOWEREVENT = " + ms.getLastPowerEventState() + ",");
		ussb.append("LASTPOWEREVENTTS = " + ms.getLastPowerEventTS() + ",");
		int bmType = 0;
		if(ms.supportsBiosManagement()){
			bmType = 1;
		}
		int dashType = 0;
		if(ms.supportsDash()){
			dashType = 1;
		}
		ussb.append("SUPPORTSBIOSMGMT = " + bmType + ",");
		ussb.append("SUPPORTSDASH = " + dashType + ",");
		ussb.append("AGENT_KEYS = " + ms.getAgentKeys());
		
		ussb.append(" where ManagedSystem_ID = '" + ms.getGuid() + "'");
		
		try {
			SQLRunner runner = new SQLRunner();
			try {
				runner.beginManualTrans();
				runner.execManualTransUpdate(ussb.toString());
			} finally {
				runner.endManualTrans();
			}
			
			ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
			if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
				if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
					if(systemAccepted(ms.getManagedSystem_ID())){
						// add new master site job for quick update
						msServiceClient.persistUpdateSystemDataRequest(ms.getManagedSystem_ID());
					}
					else{
						log.debug("system not accepted, not quick updating.");
					}
				}
			}			
			
			
			if(ms.getBmc() != null) {
				updateBMC(ms);
			}
			
			if(ms.getAmtFirmware() != null) {
				updateAMT(ms);
			}
			
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to add: " + ms.getIpAddress(), ex);
		}
	}	
	
	
	/**
	 * Replaces the system's memory modules in one transaction. The delete runs even when the list
	 * is empty, so a report with no modules clears them, unlike slots and serial ports. Any
	 * failure is wrapped in a DataAccessException.
	 */
	public void updateMemoryModules(String managedSystem_ID, SystemInfo si) throws DataAccessException {
		
		ArrayList memoryModules = si.getMemoryModules();
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		
		try {
			try {
				runner.beginManualTrans();
				stmt = "DELETE FROM MEMORYMODULES WHERE ManagedSystem_ID = '" + managedSystem_ID + "'";
				runner.execManualTransUpdate(stmt);
				
				MemoryModule mObj = null;
				
				for(int x = 0; x < memoryModules.size(); x++) {
					mObj = (MemoryModule)memoryModules.get(x);
					stmt  = "INSERT INTO MEMORYMODULES(MANAGEDSYSTEM_ID,LOCATION,SIZE,LABEL) VALUES(";
					stmt += "'" + StringUtil.getSqlSafeValue(managedSystem_ID) + "',";
					stmt += "'" + StringUtil.getSqlSafeValue(mObj.getLocation()) + "',";
					stmt += "" + mObj.getSize() + ",";
					stmt += "'" + StringUtil.getSqlSafeValue(mObj.getLabel()) + "'";
					stmt += ")";
					runner.execManualTransUpdate(stmt);
				}
			} finally {
				runner.endManualTrans();
			}			
		} catch (Exception e) {
			throw new DataAccessException("Unable to update the memory modules of " + managedSystem_ID, e);
		}
	}
	
	
	/**
	 * Old slots are deleted only when new ones are reported. Delete and inserts share one
	 * transaction; errors are printed and not rethrown.
	 */
	public void updateSlots(String managedSystem_ID, SystemInfo si) throws DataAccessException {
		
		ArrayList slots = si.getSlots();
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		
		try {
			try {
				runner.beginManualTrans();
				if(slots.size() > 0) {
					stmt = "DELETE FROM Slots WHERE ManagedSystem_ID = '" + managedSystem_ID + "'";
					runner.execManualTransUpdate(stmt);
				}
				
				Slot sObj = null;
				
				for(int x = 0; x < slots.size(); x++) {
					sObj = (Slot)slots.get(x);
					stmt  = "INSERT INTO Slots(MANAGEDSYSTEM_ID,SYSTEMSLOTID,STATUS) VALUES(";
					stmt += "'" + StringUtil.getSqlSafeValue(managedSystem_ID) + "',";
					stmt += "'" + StringUtil.getSqlSafeValue(sObj.getName()) + "',";
					stmt += "" + sObj.getCurrentUse() + "";
					stmt += ")";
					runner.execManualTransUpdate(stmt);
				}
			} finally {
				runner.endManualTrans();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same pattern as updateSlots: delete only when ports are reported, one transaction for all
	 * statements, errors printed.
	 */
	public void updateSerialPorts(String managedSystem_ID, SystemInfo si) throws DataAccessException {
		
		ArrayList serialPorts = si.getSerialPorts();
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		
		try {
			try {
				runner.beginManualTrans();
				if(serialPorts.size() > 0) {
					stmt = "DELETE FROM SerialPorts WHERE ManagedSystem_ID = '" + managedSystem_ID + "'";
					runner.execManualTransUpdate(stmt);
				}
				
				SerialPort sObj = null;
				
				for(int x = 0; x < serialPorts.size(); x++) {
					sObj = (SerialPort)serialPorts.get(x);
					stmt  = "INSERT INTO SerialPorts(MANAGEDSYSTEM_ID,NAME,MAXBAUD) VALUES(";
					stmt += "'" + StringUtil.getSqlSafeValue(managedSystem_ID) + "',";
					stmt += "'" + StringUtil.getSqlSafeValue(sObj.getName()) + "',";
					stmt += "" + sObj.getMaxBaud() + "";
					stmt += ")";
					runner.execManualTransUpdate(stmt);
				}
			} finally {
				runner.endManualTrans();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
/*
 * The following methods persist 'Unwelcome' systems.
 */
	
	public void AddToUnwelcomeSystems(String ms_id) throws DataAccessException {
		// Inserts a single value with no column list, relying on the id being the table's first or
		// only column. Failures, such as an insert the database rejects, are printed only.
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			try {
				runner.beginManualTrans();
				stmt = "INSERT INTO UnwelcomeSystems VALUES('" + ms_id + "')";
				runner.execManualTransUpdate(stmt);
			} finally {
				runner.endManualTrans();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void RemoveFromUnwelcomeSystems(String ms_id) throws DataAccessException {
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			try {
				runner.beginManualTrans();
				stmt = "DELETE FROM UnwelcomeSystems WHERE ManagedSystem_ID='" + ms_id + "'";
				runner.execManualTransUpdate(stmt);
			} finally {
				runner.endManualTrans();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any error reports the system as welcome, returning false rather than throwing.
	 */
	public boolean IsUnwelcomeSystem(String ms_id) throws DataAccessException {
	    boolean unwelcome = false;
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT ManagedSystem_ID FROM UnwelcomeSystems WHERE ManagedSystem_ID='" + ms_id + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if (rs.next()) { unwelcome=true; }
			runner.dbClose();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return unwelcome;
	}
	
	/*
	 * Returns the stored IP address of the system
	 */
	public String getMachineIPAddress(String managedsystem_id) throws DataAccessException {
		// Returns "" both when the row is missing and on error; a NULL column gives null.
		String mIP = "";
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT IPAddress FROM ManagedSystems WHERE ManagedSystem_ID='" + managedsystem_id + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if (rs.next()) { mIP = rs.getString("IPAddress"); }
			runner.dbClose();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return mIP;
	}
	
	/*
	 * Looks up a system by MAC address and moves it to the new Guid, if necessary
	 */
	public String checkMacUpdateGuid(String newGuid, String macAddr) throws DataAccessException {
		// Detects a reimaged machine: if the MAC belongs to a row under a different id, that row's
		// id is changed to newGuid and the old id is returned. Returns "same_or_new" when the MAC
		// is unknown or already under newGuid, and "error" on any exception. Only the first row
		// with that MAC is considered.
		String oldGuid = "";
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT ManagedSystem_ID FROM ManagedSystems WHERE WOLMACAddress = '" + macAddr + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if (rs.next()) { oldGuid = rs.getString("ManagedSystem_ID"); }
			runner.dbClose();
			if(oldGuid.equals(newGuid) || oldGuid.equals("")) {
				return "same_or_new";
			}
			else {	
				log.debug("NEED TO UPDATE GUID (reimage)");
				try {
					runner.beginManualTrans();
					stmt = "UPDATE ManagedSystems SET ManagedSystem_ID='" + newGuid + "' WHERE ManagedSystem_ID='" + oldGuid + "'";
					runner.execManualTransUpdate(stmt);
				} finally {
					runner.endManualTrans();
				}
				log.debug("using webservice to inform SM about guid change");
				ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
				if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
					if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
						// The accepted check runs after the rename, so it reads the flag of the
						// row now stored under newGuid; the master site gets a reimage job mapping
						// the old id to the new one, plus an add job for the new id.
						if(systemAccepted(newGuid)){
							log.debug("persisting guid change job, old guid/new guid: "+oldGuid+" / "+newGuid);
							msServiceClient.persistReimageManagedSystemRequest(oldGuid, newGuid);
							
							List msfl = new ArrayList();
							msfl.add(newGuid);
							msServiceClient.persistAddNewSystemsRequest(msfl);
						}
						else{
							log.debug("system is not accepted by site manager, not persisting guid change.");
						}
					}
				}
				return oldGuid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}
	
	/*
	 * There may be a previous system with the same machine name but a new Guid
	 * and MAC. So update those details.
	 */
	public String checkMacGuidMachineName(String newGuid, String macAddr,  String machineName) {
		// Handles a machine known by name whose id and MAC both changed. Any of four conditions
		// returns "same_or_new": the id is unchanged or empty, or the MAC is unchanged or empty.
		// Only when both differ is the row rewritten; the update matches on Name, so every row
		// with that name receives the new id and MAC. A NULL stored MAC makes the comparison throw
		// and the method return "error".
		String oldGuid = "";
		String oldMac = "";
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT ManagedSystem_ID, WOLMACAddress FROM ManagedSystems WHERE NAME = '" + machineName + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if (rs.next()) {
				oldGuid = rs.getString("ManagedSystem_ID");
				oldMac = rs.getString("WOLMACAddress");
			}
			runner.dbClose();
			if(oldGuid.equals(newGuid) || oldGuid.equals("")
					|| oldMac.equals(macAddr) || oldMac.equals("")) {
				return "same_or_new";
			}
			else {	
				log.debug("NEED TO UPDATE GUID (updating GUID)");
				try {
					runner.beginManualTrans();
					stmt = "UPDATE ManagedSystems SET ManagedSystem_Id='" + newGuid + "',WOLMACAddress='" + macAddr +
					"' WHERE Name='" + machineName + "'";
					runner.execManualTransUpdate(stmt);
				} finally {
					runner.endManualTrans();
				}
				log.debug("using webservice to inform SM about guid change");
				ManagedSystemsServiceClient msServiceClient = (ManagedSystemsServiceClient) (new ServiceManager()).getLocator().lookupService("ManagedSystemsServiceClient");
				if(msServiceClient!=null && msServiceClient.getSiteInfoDto()!=null && msServiceClient.getSiteInfoDto().getStatus() != null){
					if(msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_MANAGED.intValue() || msServiceClient.getSiteInfoDto().getStatus().intValue() == ServiceConstants.SITE_STATUS_LOST_CONNECTION.intValue()){
						if(systemAccepted(newGuid)){
							log.debug("persisting guid change job (machinename case), old guid/new guid: "+oldGuid+" / "+newGuid);
							msServiceClient.persistReimageManagedSystemRequest(oldGuid, newGuid);
							
							List msfl = new ArrayList();
							msfl.add(newGuid);
							msServiceClient.persistAddNewSystemsRequest(msfl);
						}
						else{
							log.debug("system is not accepted by site manager, not persisting guid change.");
						}
					}
				}
				return oldGuid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}
	
	
	
	
	/*
	 * The following methods interact with the PendingSystems table.
	 */
	
	
	public void AddToPendingSystems(String ms_id) throws DataAccessException {
		// Inserts the id as the only value; errors are printed, not thrown.
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			try {
				runner.beginManualTrans();
				stmt = "INSERT INTO PendingSystems VALUES('" + ms_id + "')";
				runner.execManualTransUpdate(stmt);
			} finally {
				runner.endManualTrans();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void RemoveFromPendingSystems(String ms_id) throws DataAccessException {
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			try {
				runner.beginManualTrans();
				stmt = "DELETE FROM PendingSystems WHERE ManagedSystem_ID='" + ms_id + "'";
				runner.execManualTransUpdate(stmt);
			} finally {
				runner.endManualTrans();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any error reports the system as not pending.
	 */
	public boolean IsPendingSystem(String ms_id) throws DataAccessException {
	    boolean pending = false;
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT ManagedSystem_ID FROM PendingSystems WHERE ManagedSystem_ID='" + ms_id + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if (rs.next()) { pending=true; }
			runner.dbClose();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return pending;
	}
	
	/**
	 * Returns 0 both for an empty table and on error.
	 */
	public int countPendingSystems() throws DataAccessException {
		int result = 0;
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT count(*) as count FROM PendingSystems";
			ResultSet rs = runner.dbQuery(stmt);
			if (rs.next()) { result += rs.getInt("count"); }
			runner.dbClose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/* 
	 * The following method adds every active system in the ManagedSystems
	 * table to the UnwelcomeSystems table.
	 */
	public void MoveActiveToUnwelcome() throws DataAccessException {
		// Each id is added through AddToUnwelcomeSystems, which opens its own runner while this
		// result set is still being read; the active rows themselves are not changed.
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT * FROM ManagedSystems WHERE Active=1";
			ResultSet rs = runner.dbQuery(stmt);
			while (rs.next()) { 
				String theGuid = rs.getString("ManagedSystem_ID") + "";
				log.debug("moving " + theGuid + " to unwelcome list");
				AddToUnwelcomeSystems(theGuid);
			}
			runner.dbClose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* 
	 * The following method moves everything in the PendingSystems
	 * table into the UnwelcomeSystems table.
	 */
	public void MovePendingToUnwelcome() throws DataAccessException {
		// Each id is added to UnwelcomeSystems and then removed from PendingSystems one at a time,
		// each through its own runner; an error stops the loop and leaves the remaining ids
		// pending.
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT * FROM PendingSystems";
			ResultSet rs = runner.dbQuery(stmt);
			while (rs.next()) { 
				String theGuid = rs.getString("ManagedSystem_ID") + "";
				log.debug("moving " + theGuid + " to unwelcome list");
				AddToUnwelcomeSystems(theGuid);
				RemoveFromPendingSystems(theGuid);
			}
			runner.dbClose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Copy active systems into the PendingSystems table.
	 */
	public void AddActiveSystemsToPending() throws DataAccessException {
		// The active rows stay active; each id is inserted through AddToPendingSystems, whose
		// errors are only printed.
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			stmt = "SELECT ManagedSystem_ID FROM ManagedSystems WHERE Active=1";
			ResultSet rs = runner.dbQuery(stmt);
			while (rs.next()) { 
				String theGuid = rs.getString("ManagedSystem_ID") + "";
				log.debug("moving " + theGuid + " to pending list");
				AddToPendingSystems(theGuid);
			}
			runner.dbClose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Distinct functions of active systems, with an empty value shown as "Ungrouped";
	 * getAllGuidsByFunction maps that label back to the empty string. A NULL function makes equals
	 * throw, and the catch returns the values gathered so far.
	 */
	public List<String> getAllFunctions() {
		String stmt = "";
        SQLRunner runner = new SQLRunner();
        List<String> a = new ArrayList<String>();
		try {
			runner.dbOpen();
			stmt = "select distinct SysFunction from MANAGEDSYSTEMS WHERE Active=1";
			ResultSet rs = runner.dbQuery(stmt);
			while(rs.next()){
				String function = rs.getString("SysFunction");
				if(function.equals("")){
					function = "Ungrouped";
				}
				a.add(function);
			}
			runner.dbClose();
		}catch (Exception e) {
			log.warn("Error getting all functions", e);
		}
		return a;
	}
	
	public List<String> getAllLocations() {
		String stmt = "";
		SQLRunner runner = new SQLRunner();
		List<String> a = new ArrayList<String>();
		try {
			runner.dbOpen();
			stmt = "select distinct Location from MANAGEDSYSTEMS WHERE Active=1";
			ResultSet rs = runner.dbQuery(stmt);
			while(rs.next()){
				String location = rs.getString("Location");
				if(location.equals("")){
					location = "Ungrouped";
				}
				a.add(location);
			}
			runner.dbClose();
		}catch (Exception e) {
			log.warn("Error getting all functions", e);
		}
		return a;
	}
	
	/**
	 * Unlike functions and locations, empty operating system names are returned as they are, with
	 * no "Ungrouped" label.
	 */
	public List<String> getAllOperatingSystems() {
		String stmt = "";
		SQLRunner runner = new SQLRunner();
		List<String> a = new ArrayList<String>();
		try {
			runner.dbOpen();
			stmt = "select distinct OPERATINGSYSTEM from MANAGEDSYSTEMS WHERE Active=1";
			ResultSet rs = runner.dbQuery(stmt);
			while(rs.next()){
				a.add(rs.getString("OPERATINGSYSTEM"));
			}
			runner.dbClose();
		}catch (Exception e) {
			log.warn("Error getting all functions", e);
		}
		return a;
	}
	
	/**
	 * Returns the ManagedSystem_ID values of active systems with that function; "Ungrouped" is
	 * turned back into the empty string stored for systems without one. Errors are logged and the
	 * ids gathered so far are returned.
	 */
	public List<String> getAllGuidsByFunction(String function) {
		List<String> ips = new ArrayList<String>();
		PreparedStatement stmt = null;
		Connection conn = null;
		if(function.equals("Ungrouped")){
			function = "";
		}
		try {
			conn = pool.getConnection();
			stmt = conn.prepareStatement("select ManagedSystem_ID from ManagedSystems where Active = 1 and SySFunction=?");
			stmt.setString(1,function);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				ips.add(rs.getString("ManagedSystem_ID"));
			}
		} catch (SQLException e) {
			log.warn("Could not fetch ip addrsses by function", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ips;
	}
	
	/**
	 * Same as getAllGuidsByFunction, but keyed by Location.
	 */
	public List<String> getAllGuidsByLocation(String location) {
		List<String> ips = new ArrayList<String>();
		PreparedStatement stmt = null;
		Connection conn = null;
		if(location.equals("Ungrouped")){
			location = "";
		}
		try {
			conn = pool.getConnection();
			stmt = conn
					.prepareStatement("select ManagedSystem_ID from ManagedSystems where Active = 1 and Location=?");
			stmt.setString(1, location);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				ips.add(rs.getString("ManagedSystem_ID"));
			}
		} catch (SQLException e) {
			log.warn("Could not fetch ip addrsses by location", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ips;
	}
	
	/**
	 * Lists active systems not updated within the last 30, 60 or 90 days; any other option,
	 * including "", returns null rather than an empty list.
	 */
	public List<String> getAllGuidsByDate(String dateOfLastUpdate) {
		List<String> ips = new ArrayList<String>();
		PreparedStatement stmt = null;
		Connection conn = null;
        if(dateOfLastUpdate.equals("")){
        	log.debug("Invalid bulk remove date option.");
        	return null;
        }
		try {
			/*
			 * LastUpdateTS holds getTime() values, i.e. milliseconds,
			 * so the cutoff is computed in milliseconds as well.
			 */
			Long retentionTimeframeInMillis = 0l;
			Date dateNow = new Date();
			Long dateNowInMillis = dateNow.getTime();
        	if(dateOfLastUpdate.equals("30")) {
        		// 2592000000 ms is 30 days (30 x 24 x 3600 x 1000). Example: with "60" the window
        		// is 5184000000 ms, and a current time of 10000000000 gives a cutoff of
        		// 4816000000, so rows with a smaller LastUpdateTS are returned.
        		retentionTimeframeInMillis = 2592000000l;
        	}
        	else if(dateOfLastUpdate.equals("60")) {
        		retentionTimeframeInMillis = 2592000000l*2;
        	}
        	else if(dateOfLastUpdate.equals("90")) {
        		retentionTimeframeInMillis = 2592000000l*3;
        	}
        	else {
        		log.debug("Invalid bulk remove date.");
        		return null;
        	}
			
        	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        	Long daysAgoInMillis = (dateNow.getTime() - retentionTimeframeInMillis);
        	log.debug("Current Date: " + dateNowInMillis + " (" + sdf.format(dateNow) + ")");
        	log.debug("'DaysAgo'   : " + retentionTimeframeInMillis);
        	log.debug("Target Date : " + daysAgoInMillis + " (" + sdf.format(daysAgoInMillis) + ")");
        	
			log.debug("finding all systems in date range for bulk delete");	
			conn = pool.getConnection();
			stmt = conn
					.prepareStatement("select ManagedSystem_ID from ManagedSystems where Active = 1 and LastUpdateTS<?");
			// Rows with a NULL LastUpdateTS fail the less-than test in SQL and are not listed.
			stmt.setLong(1, (daysAgoInMillis));
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				ips.add(rs.getString("ManagedSystem_ID"));
			}
		} catch (SQLException e) {
			log.warn("Could not fetch ip addrsses by date", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ips;
	}
	
	/**
	 * Returns every id in the table, inactive ones included, or an empty list on error.
	 */
	public List<String> getAllGuids() {
		List<String> ips = new ArrayList<String>();
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = pool.getConnection();
			stmt = conn.prepareStatement("select ManagedSystem_ID from ManagedSystems");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				ips.add(rs.getString("ManagedSystem_ID"));
			}
		} catch (SQLException e) {
			log.warn("Could not fetch guids", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ips;
	}
	
	/**
	 * True only if a row exists with Accepted = 1; a missing row, another value or a query failure
	 * all yield false. The finally closes the runner on every path.
	 */
	public boolean systemAccepted(String managedSystemId){
		SQLRunner runner = new SQLRunner();
		boolean systemAccepted = false;
		try {
			runner.dbOpen();
			String stmt = "SELECT Accepted FROM ManagedSystems WHERE ManagedSystem_Id='" + managedSystemId +"'";
			ResultSet rs = runner.dbQuery(stmt);
			while(rs.next()){
				if(rs.getInt("Accepted") == 1){
					systemAccepted = true;
				}
			}
		}catch (Exception e) {
			log.warn("Error getting all functions", e);
		}finally {
			try {
				runner.dbClose();
			}catch (SQLException e) {}
		}
		return systemAccepted;
	}

	/**
	 * Only sets the flag; nothing is sent to the master site here.
	 */
	public void markAsAccepted(String managedSystem_id) throws DataAccessException {
		log.debug("-----accepting managed system: " + managedSystem_id);
		String stmt = "UPDATE ManagedSystems SET Accepted=1 where ManagedSystem_ID = '" + managedSystem_id + "'";
		SQLRunner runner = new SQLRunner();
		try {
			runner.execTransacUpdate(stmt);
		
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to mark system as accepted:" + managedSystem_id, ex);
		}	
	}
	
	/**
	 * Called after deletion and deactivation so that systemAccepted returns false for that id from
	 * then on.
	 */
	public void markAsUnaccepted(String managedSystem_id) throws DataAccessException {
		log.debug("-----unaccepting managed system: " + managedSystem_id);
		String stmt = "UPDATE ManagedSystems SET Accepted=0 where ManagedSystem_ID = '" + managedSystem_id + "'";
		SQLRunner runner = new SQLRunner();
		try {
			runner.execTransacUpdate(stmt);
		
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to mark system as unaccepted:" + managedSystem_id, ex);
		}	
	}
	
	/**
	 * Clears the flag on every row and sends nothing to the master site.
	 */
	public void markAllAsUnaccepted() throws DataAccessException {
		log.debug("-----unaccepting all managed systems");
		String stmt = "UPDATE ManagedSystems SET Accepted=0";
		SQLRunner runner = new SQLRunner();
		try {
			runner.execTransacUpdate(stmt);
		
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to mark all systems as unaccepted:" + ex);
		}	
	}
	
	 // This method returns guid for a particular ip address
	 public String getGuid(String ip) throws SQLException {
		 // Same lookup as getGuidByIp without the Active filter, so an inactive system with that
		 // address can be returned; null when none matches.
		 Connection conn = null;
		 Statement stmt = null;
		 
		 try{
			 conn = pool.getConnection();
	         stmt = conn.createStatement();
	         ResultSet rs = stmt.executeQuery("SELECT ManagedSystem_ID from MANAGEDSYSTEMS where IPAddress = '"+ip+"'");
	         String guid = null;
	         if(rs.next()){
	        	 guid = rs.getString("ManagedSystem_ID");
	         }
	         return guid;
		 }
        finally{
            try{
                stmt.close();
            }catch(Exception e){}
            try{
                conn.close();
            }catch(Exception e){}
        }
	}
	/**
	 * Chooses update or insert by counting DashClients rows for the system. With a null dinfo an
	 * existing row is left alone, while a system with no row gets a placeholder with empty
	 * strings, port "-1" and handle -1. If the count query fails, an insert is attempted. Errors
	 * are printed only.
	 */
	public void SetDashInfo(String managedSystem_ID, DashConnectionInfo dinfo) throws DataAccessException{
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		boolean UPDATE = false;
		try{
			runner.dbOpen();
			stmt = "SELECT count(*) FROM DashClients WHERE ManagedSystem_ID = '" + managedSystem_ID + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if(rs.next()){
				int entries = new Integer(rs.getString(1)).intValue();
				if(entries > 0){
					UPDATE = true;
				}
			}
			runner.dbClose();
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			try{
				if(dinfo == null && !UPDATE){
		    		dinfo = new DashConnectionInfo("", "", "", "", "-1", new Integer(-1));
		    	}
				if(dinfo != null){
					runner.beginManualTrans();
					if(UPDATE){
			    		stmt = "UPDATE DashClients SET ";
			    		stmt += "dashIpaddress=?,"; 
			    		stmt += "dashUsername=?,"; 
			    		stmt += "dashAuthPassword=?,"; 
			    		stmt += "dashPort=?,"; 
			    		stmt += "dashScheme=?,"; 
			    		stmt += "connection_handle=? ";
			    		stmt += "WHERE ManagedSystem_ID=?";
			    	}else{
			    		stmt = "INSERT INTO DashClients(dashIpaddress,dashUsername,dashAuthPassword,dashPort,dashScheme,connection_handle,ManagedSystem_ID) " +
			    		"values(?,?,?,?,?,?,?)";
			    	}
			    	// The seven values are in the same order for both statement forms, ending with
			    	// the system id, so one call serves both.
			    	runner.execManualTransUpdate(stmt, null, dinfo.getIpaddress(), dinfo.getUsername(), dinfo.getAuthpass(),
			    			dinfo.getPort(), new Integer(dinfo.getScheme()), dinfo.getHandle(), managedSystem_ID);
				}
			}
			finally{
				runner.endManualTrans();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Gives this system the handle and then resets that same handle to -1 on every other system,
	 * in two transactions. Example: A and B both hold 5; calling for A with 5 leaves A at 5 and B
	 * at -1.
	 */
	public void setDashConnectionHandle(String managedSystem_ID,int connection_handle) throws DataAccessException{
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		try{
			try {
				runner.beginManualTrans();
				stmt = "UPDATE DashClients SET ";
				stmt += "connection_handle=" + connection_handle + " ";
				stmt += "WHERE ManagedSystem_ID='" + managedSystem_ID + "'";
				runner.execManualTransUpdate(stmt);
				
				//set all other clients connection handles to -1
				runner.endManualTrans();
				
				runner.beginManualTrans();
				stmt = "UPDATE DashClients SET ";
				stmt += "connection_handle=-1 ";
				stmt += "WHERE connection_handle=" + connection_handle + " AND " +
						"ManagedSystem_ID !='" + managedSystem_ID + "'";
				runner.execManualTransUpdate(stmt);
				
			} finally {
				runner.endManualTrans();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when there is no row or the query fails.
	 */
	public DashConnectionInfo GetDashInfo(String managedSystem_ID){
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		DashConnectionInfo dinfo = null;
		try{
			runner.dbOpen();
			stmt = "SELECT * FROM DashClients WHERE ManagedSystem_ID = '" + managedSystem_ID + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if(rs.next()){
				dinfo = new DashConnectionInfo(rs.getString("dashIpaddress"),rs.getString("dashUsername"),rs.getString("dashAuthPassword"), rs.getString("dashPort"), rs.getString("dashScheme"), new Integer(rs.getInt("connection_handle")));	
			}
			runner.dbClose();
		}catch(Exception e){
			e.printStackTrace();
		}
		return dinfo;
	}
	/**
	 * Decides from the presence of a DashClients row, not from the SUPPORTSDASH column of
	 * ManagedSystems.
	 */
	public boolean supportsDash(String managedSystem_ID){
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		boolean dashable = false;
		try{
			runner.dbOpen();
			stmt = "SELECT count(*) FROM DashClients WHERE ManagedSystem_ID = '" + managedSystem_ID + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if(rs.next()){
				int entries = new Integer(rs.getString(1)).intValue();
				if(entries > 0){
					dashable = true;
				}
			}
			runner.dbClose();
		}catch(Exception e){
			e.printStackTrace();
		}
		return dashable;
	}
	/**
	 * Returns -1 when there is no row or the query fails, the same value stored elsewhere to mean
	 * no handle.
	 */
	public int getDashConnectionHandle(String managedSystem_ID){
		String stmt = new String();
		SQLRunner runner = new SQLRunner();
		int handle = -1;
		try{
			runner.dbOpen();
			stmt = "SELECT connection_handle FROM DashClients WHERE ManagedSystem_ID = '" + managedSystem_ID + "'";
			ResultSet rs = runner.dbQuery(stmt);
			if(rs.next()){
				handle = rs.getInt("connection_handle");
			}
			runner.dbClose();
		}catch(Exception e){
			e.printStackTrace();
		}
		return handle;
	}

	/**
	 * @return a list of all systems with ipmi based node manager support
	 */
	public List<ManagedSystem> getIpmiNodeManagerSystems() {
		SQLRunner runner = new SQLRunner();
		List<ManagedSystem> result = new ArrayList<ManagedSystem>();
		try{
			runner.dbOpen();
			
			//node manager flag is 256, 512 or 1024			
			String stmt = "SELECT MANAGEDSYSTEM_ID FROM MANAGEDSYSTEMS WHERE ACTIVE = 1 AND ( BITAND(AGENT_KEYS, 256) != 0 OR BITAND(AGENT_KEYS, 512) != 0 OR BITAND(AGENT_KEYS, 1024) != 0) ORDER BY NAME ASC";
			
			// BITAND tests each flag bit on its own, so AGENT_KEYS of 768 (256 + 512) matches and
			// 128 does not; rows come back ordered by name.
			ResultSet rs = runner.dbQuery(stmt);
			
			while(rs.next()){				
				// Each id is loaded with getManagedSystem through its own runner; any failure
				// stops the loop and returns the systems loaded so far.
				result.add(getManagedSystem(rs.getString(1)));	
			}
			
			runner.dbClose();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Searches a freshly built collection for the first instance whose id equals identifier,
	 * records its class type on it and returns it, or null when none matches. Every instance is
	 * cast to Sensor, so only sensor-based types should be requested. Unlike updateHardwareSensor,
	 * the collection is built from msId.
	 */
	public Sensor getPhysicalSensor(String msId, int identifier, int[] typesRequested) throws Exception {
		Sensor match = null;
		
		ResourceCollection rc = new ResourceCollection(msId, typesRequested);
		ArrayList rcds = rc.getResourceClassDefaults();
		
		for(int i = 0; i < rcds.size(); i++) {
			ResourceClassDefault rcd = (ResourceClassDefault)rcds.get(i);
			ArrayList ar = rcd.getResourceInstances();
			for(int j = 0; j < ar.size(); j++) {
				Sensor sensor = (Sensor)ar.get(j);
				if(sensor.getInstanceId() == identifier) {
					sensor.setSensorTypeInt(rcd.getType());
					return sensor;
				}
			}
		}
		
		return match;
	}

	
}
