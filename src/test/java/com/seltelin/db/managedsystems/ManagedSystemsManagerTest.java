/*
 * Exercises the ManagedSystemsManager against the real database through SQLRunner: each test
 * starts from emptied tables, drives the manager's methods, then checks results both through the
 * manager's getters and through direct SQL reads. Small helpers build a ManagedSystem whose WOL
 * MAC is "mac-" plus its guid, read one text column into a list, and render the pending-job queue
 * as type:items strings. The tests cover adding and updating systems with BMC and AMT data,
 * grouped listings, activation and acceptance state, naming, guid reassignment by MAC, unwelcome
 * and pending lists, DASH info and the site job queue.
 */
package com.seltelin.db.managedsystems;

import static org.junit.Assert.*;

import com.seltelin.amt.AmtFirmware;
import com.seltelin.dash.DashConnectionInfo;
import com.seltelin.datacenter.IpmiNodeManagerPolicy;
import com.seltelin.datacenter.IpmiNodeManagerPolicyDAO;
import com.seltelin.db.framework.DataAccessException;
import com.seltelin.db.framework.RSHandler;
import com.seltelin.db.framework.SQLRunner;
import com.seltelin.ipmi.Bmc;
import com.seltelin.smc.ManagedSystem;
import com.seltelin.webservice.DAO.PendingJobsDao;
import com.seltelin.webservice.DTO.PendingJobItemsDto;
import com.seltelin.webservice.DTO.PendingJobsDto;
import com.seltelin.webservice.framework.ServiceConstants;
import com.seltelin.webservice.framework.ServiceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ManagedSystemsManagerTest {

	private final ManagedSystemsManager msm = ManagedSystemsManager.getInstance();

	/**
	 * Collects the first column of every row as strings in result order; a query with no rows
	 * gives an empty list, not null.
	 */
	private static List<String> column(String sql) throws SQLException {
		return new SQLRunner().executeQuery(sql, new RSHandler() {
			public Object handle(ResultSet rs) throws SQLException {
				List<String> values = new ArrayList<String>();
				while(rs.next()) {
					values.add(rs.getString(1));
				}
				return values;
			}
		});
	}

	/**
	 * Formats with List.toString, so two rows read "[a, b]" and no rows "[]", the shape the
	 * assertions compare against.
	 */
	private static String rows(String sql) throws SQLException {
		return column(sql).toString();
	}

	/**
	 * Used for setup and for changes that no manager method makes.
	 */
	private static void sql(String statement) throws SQLException {
		new SQLRunner().execTransacUpdate(statement);
	}

	/** Active, OverallHealth and Accepted of a system */
	private static String state(String guid) throws SQLException {
		// Joins the three columns with spaces, so Active 1, OverallHealth 2 and Accepted 0 read "1
		// 2 0"; get(0) throws IndexOutOfBoundsException when the guid has no row.
		return column("SELECT Active || ' ' || OverallHealth || ' ' || Accepted FROM ManagedSystems WHERE ManagedSystem_ID = '" + guid + "'").get(0);
	}

	/** The queued jobs in the order they were saved: type:items */
	private static String jobs() throws SQLException {
		// GROUP_CONCAT joins a job's item values with commas in item id order, so a type 4 job
		// with items r1 and r2 reads "4:r1,r2"; the inner join drops jobs with no items.
		return rows("SELECT j.JOBTYPE || ':' || GROUP_CONCAT(i.ITEMVALUE ORDER BY i.ID) FROM pendingjobs j"
				+ " JOIN pendingjobitems i ON i.PENDINGJOB_ID = j.ID GROUP BY j.ID ORDER BY j.ID");
	}

	/**
	 * Builds an unsaved system with status 2; reimagedSystemTakesItsNewGuid relies on the "mac-"
	 * plus guid pattern when it passes "mac-old".
	 */
	private static ManagedSystem system(String guid, String name, String ip) {
		ManagedSystem ms = new ManagedSystem();
		ms.setManagedSystem_ID(guid);
		ms.setSystemName(name);
		ms.setIpAddress(ip);
		ms.setWOLMacAddress("mac-" + guid);
		ms.setSystemStatus(2);
		return ms;
	}

	/**
	 * Returns the same object so a test can change it and save it again.
	 */
	private ManagedSystem add(String guid, String name, String ip) throws Exception {
		ManagedSystem ms = system(guid, name, ip);
		msm.addManagedSytem(ms);
		return ms;
	}

	@Before
	public void clear() throws SQLException {
		// siteinfo is emptied too, so each test starts with no site row, which the queue tests
		// treat as a site that is not managed.
		for(String table : new String[] {"ManagedSystems", "BMCs", "AmtClients", "AmtFWModules", "UnwelcomeSystems",
				"PendingSystems", "DashClients", "IPMINODEMGRPOLICY", "pendingjobs", "siteinfo"}) {
			sql("DELETE FROM " + table);
		}
	}

	@Test
	public void addedSystemComesBackWithItsBmcAndAmt() throws Exception {
		// The BMC and an AMT with one module entry each go in with the first add; the reads below
		// check each comes back on getManagedSystem.
		ManagedSystem ms = system("g1", "alpha", "10.0.0.1");
		Bmc bmc = new Bmc();
		bmc.setBMCProductId(7);
		ms.setBmc(bmc);
		AmtFirmware amt = new AmtFirmware();
		amt.setIPAddress("10.0.2.1");
		amt.setFoundAmt1HostInterface(true);
		amt.setModuleDescriptions(new String[] {"BIOS"});
		amt.setModuleVersions(new String[] {"3.2"});
		ms.setAmtFirmware(amt);
		msm.addManagedSytem(ms);

		ManagedSystem back = msm.getManagedSystem("g1");
		assertEquals("alpha", back.getSystemName());
		assertEquals(7, back.getBmc().getBMCProductId());
		assertEquals("10.0.2.1", back.getAmtFirmware().getIPAddress());
		assertEquals("3.2", back.getAmtFirmware().getModuleVersions()[0]);

		// an active system is left as it is; an inactive one is activated and updated, its BMC and AMT in place
		ms.setSystemName("beta");
		bmc.setBMCProductId(8);
		msm.addManagedSytem(ms);
		assertEquals("alpha", msm.getSystemName("g1"));
		msm.DeactivateManagedSystem("g1");
		// After deactivation the same add takes the update path; the single-row BMC and AMT
		// results show the stored rows were updated, not duplicated.
		msm.addManagedSytem(ms);
		assertEquals("beta", msm.getSystemName("g1"));
		assertEquals(1, msm.getManagedSystemActiveState("g1"));
		assertEquals("[8]", rows("SELECT ProductID FROM BMCs"));
		assertEquals("[3.2]", rows("SELECT ModuleVersion FROM AmtFWModules"));

		// the lists hold the active systems only
		add("g2", "gamma", "10.0.0.2");
		msm.DeactivateManagedSystem("g2");
		// The no-argument list is raw; g2 is inactive, so only g1 remains, carrying its updated
		// BMC.
		List all = msm.getAllManagedSystems();
		assertEquals(1, all.size());
		assertEquals(8, ((ManagedSystem) all.get(0)).getBmc().getBMCProductId());
		assertEquals("[g1]", msm.getAllSystemsHashMap().keySet().toString());
	}

	@Test
	public void groupedAndDistinctLists() throws Exception {
		for(String[] row : new String[][] {{"a1", "b", "10.0.0.9", "lab", "web", "Linux", "512"}, {"a2", "a", "10.0.0.10", "lab", "", "Linux", "1"},
				{"a3", "c", "10.0.0.3", "roof", "db", "Windows", "1025"}, {"a4", "d", "10.0.0.4", "cellar", "db", "Linux", "256"}}) {
			ManagedSystem ms = system(row[0], row[1], row[2]);
			ms.setLocation(row[3]);
			ms.setFunction(row[4]);
			ms.setSystemOs(row[5]);
			ms.setAgentKeys(Integer.parseInt(row[6]));
			msm.addManagedSytem(ms);
		}
		// a4 is inactive and drops out of the grouped lists; a3 gets OverallHealth 4 and a
		// LastUpdateTS of 0, making it the only stale system for the date lookups, while a1's
		// timestamp is refreshed.
		msm.DeactivateManagedSystem("a4");
		sql("UPDATE ManagedSystems SET OverallHealth = 4, LastUpdateTS = 0 WHERE ManagedSystem_ID = 'a3'");
		msm.updateManagedSystemLastUpdateTS("a1");

		// one list per location, by name or by numeric IP within it
		assertEquals("[[a2, a1], [a3]]", guids(msm.getAllManagedSystems(-1, 1, false, 2, null, null)));
		assertEquals("[[a1, a2], [a3]]", guids(msm.getAllManagedSystems(-1, 1, true, 1, null, null)));
		// With 2 as the second argument the lists follow function instead: a2's empty function,
		// then db, then web.
		assertEquals("[[a2], [a3], [a1]]", guids(msm.getAllManagedSystems(-1, 2, false, 2, null, null)));
		// 4 as the first argument keeps only systems with OverallHealth 4, which here is a3 alone.
		assertEquals("[[a3]]", guids(msm.getAllManagedSystems(4, 1, false, 0, null, null)));
		// A column name and value narrow the result to matching systems, here function web.
		assertEquals("[[a1]]", guids(msm.getAllManagedSystems(-1, 1, false, 0, "SysFunction", "web")));
		// Name is not a column the grouping accepts, so the call must throw DataAccessException.
		try {
			msm.getAllManagedSystems(-1, 1, false, 0, "Name", "b");
			fail("only the display-by columns group systems");
		} catch(DataAccessException expected) {
		}

		// cellar is missing because a4 is inactive; a2's empty function is reported as Ungrouped
		// in the function list.
		assertEquals("[lab, roof]", sorted(msm.getAllLocations()));
		assertEquals("[Ungrouped, db, web]", sorted(msm.getAllFunctions()));
		assertEquals("[Linux, Windows]", sorted(msm.getAllOperatingSystems()));

		// Ungrouped also works as a lookup key, matching the system whose function is empty.
		assertEquals(Arrays.asList("a2"), msm.getAllGuidsByFunction("Ungrouped"));
		assertEquals("[a1, a2]", sorted(msm.getAllGuidsByLocation("lab")));
		// Only a3, whose LastUpdateTS was set to 0, is returned for "30"; "45" yields null rather
		// than an empty list.
		assertEquals(Arrays.asList("a3"), msm.getAllGuidsByDate("30"));
		assertNull(msm.getAllGuidsByDate("45"));
		// The count includes the inactive a4, unlike the lists above.
		assertEquals(4, msm.getAllGuids().size());
		// each call gives its connection back: more calls than the pool holds all return
		for(int i = 0; i < 16; i++) {
			// Each pass expects 1 Ungrouped plus 2 in lab plus 1 stale plus 4 in total, giving 8.
			assertEquals(8, msm.getAllGuidsByFunction("Ungrouped").size() + msm.getAllGuidsByLocation("lab").size()
					+ msm.getAllGuidsByDate("30").size() + msm.getAllGuids().size());
		}

		// node manager systems: active, with a node manager key, by name
		assertEquals("[[a1, a3]]", guids(Collections.singletonList(msm.getIpmiNodeManagerSystems())));

		// The doubled quote is SQL escaping; the lookup by "O'Hare" then checks that a value
		// holding a quote still matches.
		sql("UPDATE ManagedSystems SET Location = 'O''Hare' WHERE ManagedSystem_ID = 'a3'");
		assertEquals("[[a3]]", guids(msm.getAllManagedSystems(-1, 1, false, 0, "Location", "O'Hare")));
	}

	/**
	 * Sorts in place, so the caller must pass a list it may change; the output then does not
	 * depend on query order.
	 */
	private static String sorted(List<String> values) {
		Collections.sort(values);
		return values.toString();
	}

	/**
	 * Turns a list of lists of ManagedSystem into nested guid lists such as [[a2, a1], [a3]] for a
	 * one-line comparison.
	 */
	private static String guids(List groups) {
		List<List<String>> result = new ArrayList<List<String>>();
		for(Object group : groups) {
			List<String> guids = new ArrayList<String>();
			for(Object ms : (List) group) {
				guids.add(((ManagedSystem) ms).getGuid());
			}
			result.add(guids);
		}
		return result.toString();
	}

	@Test
	public void activateDeactivateDeleteAndAccept() throws Exception {
		// d1 has no BMC and d2 has one; both get one node manager policy so the deactivation below
		// shows whose policy is removed.
		ManagedSystem d1 = add("d1", "one", "10.0.0.1");
		ManagedSystem d2 = system("d2", "two", "10.0.0.2");
		d2.setBmc(new Bmc());
		msm.addManagedSytem(d2);
		for(ManagedSystem ms : new ManagedSystem[] {d1, d2}) {
			IpmiNodeManagerPolicyDAO.persistPolicy(new IpmiNodeManagerPolicy(ms, 1, "p", IpmiNodeManagerPolicy.EnforceConfig.Enabled,
					0, 0, 0, 0, 0, IpmiNodeManagerPolicy.CurrentState.Active, IpmiNodeManagerPolicy.LimitDomain.EntirePlatform,
					IpmiNodeManagerPolicy.PolicyType.Power, 100, null, null, null, null));
		}
		msm.markAsAccepted("d1");
		assertTrue(msm.systemAccepted("d1"));
		assertFalse(msm.systemAccepted("d2"));

		// Deactivating d1 sets Active 0, OverallHealth -1 and Accepted 0, and removes d1's policy
		// while d2's stays.
		msm.DeactivateManagedSystem("d1");
		assertEquals("0 -1 0", state("d1"));
		assertEquals(0, IpmiNodeManagerPolicyDAO.getAllPolicies(d1).size());
		assertEquals(1, IpmiNodeManagerPolicyDAO.getAllPolicies(d2).size());
		// Activation gives "1 6 0"; removeManagedSystem then leaves the same state as
		// deactivation.
		msm.ActivateManagedSystem("d1");
		assertEquals("1 6 0", state("d1"));
		msm.removeManagedSystem("d1");
		assertEquals("0 -1 0", state("d1"));

		// markAsAccepted sets Accepted even on the inactive d1, and markAsUnaccepted clears d2's
		// without touching Active or health.
		msm.markAsAccepted("d1");
		msm.markAsAccepted("d2");
		msm.markAsUnaccepted("d2");
		assertEquals("0 -1 1", state("d1"));
		assertEquals("1 2 0", state("d2"));
		msm.markAllAsUnaccepted();
		assertFalse(msm.systemAccepted("d1"));

		msm.ActivateManagedSystem("d1");
		msm.markAsAccepted("d2");
		// Both systems end in the deactivated state, with acceptance cleared as well.
		msm.DeactiveAllManagedSystems();
		assertEquals("0 -1 0", state("d1"));
		assertEquals("0 -1 0", state("d2"));

		// Delete differs from deactivation: d2's active state then reads 2, while the deactivated
		// d1 reads 0.
		msm.deleteManagedSystem("d2");
		assertEquals(2, msm.getManagedSystemActiveState("d2"));
		assertEquals(0, msm.getManagedSystemActiveState("d1"));

		// added again with another BMC, it has that one, not the deleted system's
		Bmc bmc = new Bmc();
		bmc.setBMCProductId(9);
		d2.setBmc(bmc);
		// Adding d2 again must bring back the new BMC with product id 9, not the one stored before
		// the delete.
		msm.addManagedSytem(d2);
		assertEquals(9, msm.getManagedSystem("d2").getBmc().getBMCProductId());
	}

	@Test
	public void healthUpdateBmcAmtAndKvm() throws Exception {
		ManagedSystem ms = add("h1", "host", "10.0.0.1");
		// Distinct digits show which field lands in which column: system status goes to
		// OverallHealth, subsystem to SystemHealth, serverboard to HardwareHealth, then network,
		// storage and software in order.
		ms.setSystemStatus(3);
		ms.setSubsystemStatus(4);
		ms.setServerboardStatus(5);
		ms.setNetworkStatus(6);
		ms.setStorageStatus(7);
		ms.setSoftwareStatus(8);
		msm.updateHealth(ms);
		String health = "SELECT OverallHealth || SystemHealth || HardwareHealth || NetworkHealth || StorageHealth || SoftwareHealth FROM ManagedSystems";
		assertEquals("[345678]", rows(health));
		ms.setSystemStatus(9);
		// Only the system status is written: the first digit becomes 9 and the other five stay.
		msm.markManagedSystemUnreachable(ms);
		assertEquals("[945678]", rows(health));

		// none stored: the update adds the BMC and the AMT
		ms.setSystemName("renamed");
		ms.setIpAddress("10.0.0.2");
		Bmc bmc = new Bmc();
		bmc.setBMCProductId(1);
		ms.setBmc(bmc);
		AmtFirmware amt = new AmtFirmware();
		amt.setIPAddress("10.0.2.1");
		ms.setAmtFirmware(amt);
		// h1 was added without a BMC or AMT, so this update has to insert both along with the new
		// name and IP.
		msm.updateManagedSystem(ms);
		ManagedSystem back = msm.getManagedSystem("h1");
		assertEquals("renamed", back.getSystemName());
		assertEquals(1, back.getBmc().getBMCProductId());
		assertEquals("10.0.2.1", back.getAmtFirmware().getIPAddress());

		// stored ones are updated in place
		bmc.setBMCProductId(2);
		amt.setIPAddress("10.0.2.2");
		// The single-row results show both rows were updated in place, with no second BMC or AMT
		// row added.
		msm.updateBMC(ms);
		msm.updateAMT(ms);
		assertEquals("[2]", rows("SELECT ProductID FROM BMCs"));
		assertEquals("[10.0.2.2]", rows("SELECT IpAddress FROM AmtClients"));

		// The password holds a quote to check it is stored and read back unchanged.
		msm.updateAmtKvmPassword(ms, "k'1");
		assertEquals("k'1", msm.getAmtKvmPassword(ms));
		// The numeric settings go in as strings and come back as integers in the same order.
		msm.updateAmtKvmInfo(ms, "k2", "1", "1", "30", "5");
		assertArrayEquals(new Object[] {"k2", 1, 1, 30, 5}, msm.getAmtKvmInfo(ms));
		ManagedSystem none = add("h2", "other", "10.0.0.3");
		// A system with no stored KVM info yields defaults of empty password, 0, 0, 60 and 10, and
		// the password getter gives an empty string rather than null.
		assertArrayEquals(new Object[] {"", 0, 0, 60, 10}, msm.getAmtKvmInfo(none));
		assertEquals("", msm.getAmtKvmPassword(none));
	}

	@Test
	public void namesAndLookups() throws Exception {
		add("n1", "web", "10.0.0.1");
		// With one "web" present the next free name is "web(1)"; a name nobody uses comes back
		// unchanged.
		assertEquals("web(1)", msm.getExistingName("web"));
		assertEquals("webby", msm.getExistingName("webby"));
		add("n2", "web(1)", "10.0.0.2");
		add("n3", "webserver", "10.0.0.3");
		// "webserver" shares the prefix but does not count, so the instances are web and web(1)
		// and the next is web(2).
		assertEquals("web(2)", msm.getExistingName("web"));
		assertEquals(2, msm.nameInstances("web"));
		// The new name holds a quote; an unknown guid gives null.
		msm.updateSystemName("n3", "db'x");
		assertEquals("db'x", msm.getSystemName("n3"));
		assertNull(msm.getSystemName("none"));

		msm.removeManagedSystem("n2");
		assertEquals(1, msm.nameInstances("web"));
		assertEquals("n1", msm.getGuidByIp("10.0.0.1"));
		assertNull(msm.getGuidByIp("10.0.0.2"));
		assertEquals("n2", msm.getGuid("10.0.0.2"));
		assertNull(msm.getGuid("10.9.9.9"));
		assertEquals("10.0.0.3", msm.getMachineIPAddress("n3"));
		// An unknown guid gives an empty IP string, not null.
		assertEquals("", msm.getMachineIPAddress("none"));

		// the next number follows the highest, past nine; a name may hold parentheses of its own
		for(int i = 2; i <= 10; i++) {
			// Adds web(2) to web(10); the highest number is 10, so the next is 11, whereas as text
			// "9" would sort above "10".
			add("v" + i, "web(" + i + ")", "10.0.1." + i);
		}
		assertEquals("web(11)", msm.getExistingName("web"));
		add("p1", "db (main)", "10.0.2.1");
		// The suffix goes after the whole name, so a name already ending in parentheses gets "(1)"
		// appended.
		assertEquals("db (main)(1)", msm.getExistingName("db (main)"));
	}

	@Test
	public void reimagedSystemTakesItsNewGuid() throws Exception {
		// The stored system has guid old and MAC mac-old, with a BMC whose product id must survive
		// each guid change.
		ManagedSystem ms = system("old", "host", "10.0.0.1");
		Bmc bmc = new Bmc();
		bmc.setBMCProductId(7);
		ms.setBmc(bmc);
		msm.addManagedSytem(ms);
		// A guid with its own MAC, or an unknown MAC, gives "same_or_new"; a new guid with a known
		// MAC returns the old guid and the row takes the new one.
		assertEquals("same_or_new", msm.checkMacUpdateGuid("old", "mac-old"));
		assertEquals("same_or_new", msm.checkMacUpdateGuid("x", "mac-unknown"));
		assertEquals("old", msm.checkMacUpdateGuid("new", "mac-old"));
		assertEquals("[new]", rows("SELECT ManagedSystem_ID FROM ManagedSystems"));
		assertEquals(7, msm.getManagedSystem("new").getBmc().getBMCProductId());

		// A MAC still stored, or a name no system has, gives "same_or_new"; a new MAC with a known
		// name returns the previous guid and stores both the new guid and the new MAC.
		assertEquals("same_or_new", msm.checkMacGuidMachineName("newer", "mac-old", "host"));
		assertEquals("same_or_new", msm.checkMacGuidMachineName("newer", "mac-2", "nobody"));
		assertEquals("new", msm.checkMacGuidMachineName("newer", "mac-2", "host"));
		assertEquals("[newer mac-2]", rows("SELECT ManagedSystem_ID || ' ' || WOLMACAddress FROM ManagedSystems"));
		assertEquals(7, msm.getManagedSystem("newer").getBmc().getBMCProductId());
	}

	@Test
	public void unwelcomeAndPendingLists() throws Exception {
		// u1 stays active and u2 is removed, so only u1 counts as an active system below.
		add("u1", "one", "10.0.0.1");
		add("u2", "two", "10.0.0.2");
		msm.removeManagedSystem("u2");
		msm.AddToUnwelcomeSystems("x");
		assertTrue(msm.IsUnwelcomeSystem("x"));
		msm.RemoveFromUnwelcomeSystems("x");
		assertFalse(msm.IsUnwelcomeSystem("x"));

		// p has no system behind it; the pending list takes it anyway.
		msm.AddToPendingSystems("p");
		assertTrue(msm.IsPendingSystem("p"));
		// Adding the active systems puts u1 beside p, giving a count of 2.
		msm.AddActiveSystemsToPending();
		assertEquals(2, msm.countPendingSystems());
		msm.RemoveFromPendingSystems("p");
		assertFalse(msm.IsPendingSystem("p"));

		// With p gone only u1 is pending, so the move empties the pending list and leaves u1 in
		// the unwelcome list.
		msm.MovePendingToUnwelcome();
		assertEquals(0, msm.countPendingSystems());
		assertEquals("[u1]", rows("SELECT * FROM UnwelcomeSystems"));
		sql("DELETE FROM UnwelcomeSystems");
		// The unwelcome list is filled straight from the active systems, again only u1.
		msm.MoveActiveToUnwelcome();
		assertEquals("[u1]", rows("SELECT * FROM UnwelcomeSystems"));
	}

	@Test
	public void dashInfo() throws Exception {
		// The username holds a quote; the last constructor argument is the handle, 3 for d1 and 5
		// for d2.
		msm.SetDashInfo("d1", new DashConnectionInfo("10.0.0.5", "o'admin", "pw", "623", "1", 3));
		msm.SetDashInfo("d2", new DashConnectionInfo("10.0.0.6", "admin", "pw", "623", "1", 5));
		assertTrue(msm.supportsDash("d1"));
		assertFalse(msm.supportsDash("d3"));
		assertNull(msm.GetDashInfo("d3"));
		// A guid with no DASH row has no support, null info and handle -1.
		assertEquals(-1, msm.getDashConnectionHandle("d3"));

		// A second SetDashInfo for d1 replaces its row: every field reads back new and the row
		// count stays one.
		msm.SetDashInfo("d1", new DashConnectionInfo("10.0.0.7", "root", "p'w2", "664", "0", 4));
		DashConnectionInfo info = msm.GetDashInfo("d1");
		assertEquals(Arrays.asList("10.0.0.7", "root", "p'w2", "664", "0", "4"),
				Arrays.asList(info.getIpaddress(), info.getUsername(), info.getAuthpass(), info.getPort(), info.getScheme(), "" + info.getHandle()));
		assertEquals("[1]", rows("SELECT COUNT(*) FROM DashClients WHERE ManagedSystem_ID = 'd1'"));

		// a handle belongs to one system only
		msm.setDashConnectionHandle("d1", 5);
		// Giving d1 handle 5 takes it from d2, whose handle then reads -1.
		assertEquals(5, msm.getDashConnectionHandle("d1"));
		assertEquals(-1, msm.getDashConnectionHandle("d2"));

		// Null info still marks d3 as supporting DASH, but with no handle.
		msm.SetDashInfo("d3", null);
		assertTrue(msm.supportsDash("d3"));
		assertEquals(-1, msm.getDashConnectionHandle("d3"));
	}

	@Test
	public void managedSiteQueuesAddAndRemoveJobs() throws Exception {
		// no siteinfo row, or a site that is not managed: no jobs
		for(String site : new String[] {null, "INSERT INTO siteinfo VALUES(1, 0)"}) {
			if(site != null) {
				sql(site);
			}
			add("q0", "zero", "10.0.0.1");
			msm.markAsAccepted("q0");
			msm.deleteManagedSystem("q0");
			assertEquals("[]", jobs());
		}
		// With status 1 the same steps queue a type 1 job from the add and a type 2 job from the
		// delete, each with q1 as its one item.
		sql("UPDATE siteinfo SET STATUS = 1");
		add("q1", "one", "10.0.0.1");
		msm.markAsAccepted("q1");
		msm.deleteManagedSystem("q1");
		assertEquals("[1:q1, 2:q1]", jobs());

		// The DAO comes from the service locator by name; the order of findByJobstatus is not
		// relied on, so the type 2 job is picked by its type.
		final PendingJobsDao dao = (PendingJobsDao) new ServiceManager().getLocator().lookupService("pendingJobsDao");
		List<PendingJobsDto> pending = dao.findByJobstatus(ServiceConstants.JOB_STATUS_PENDING);
		PendingJobsDto remove = pending.get(pending.get(0).getJobtype() == 2 ? 0 : 1);
		assertEquals("q1", remove.getPendingJobItemList().get(0).getItemvalue());
		// Deleting the job removes it with its item, leaving the type 1 job.
		dao.delete(remove);
		assertEquals("[1:q1]", jobs());
		// a failed delete gives its connection back: more failures, each on a thread of its own, than the pool holds
		final PendingJobsDto missing = new PendingJobsDto();
		missing.setId(-1L);
		missing.setPendingJobItemList(new ArrayList<PendingJobItemsDto>());
		for(int i = 0; i < 16; i++) {
			Thread request = new Thread() {
				public void run() {
					try {
						dao.delete(missing);
					} catch(RuntimeException expected) {
					}
				}
			};
			request.start();
			request.join();
		}
		// The surviving type 1 job still has its single item after all the failed deletes.
		assertEquals("[1]", rows("SELECT COUNT(*) FROM pendingjobitems"));

		// Clears both the job items and the siteinfo table.
		msm.clearSiteManagerJobs();
		assertEquals("[0]", rows("SELECT COUNT(*) FROM pendingjobitems"));
		assertEquals("[0]", rows("SELECT COUNT(*) FROM siteinfo"));
	}

	@Test
	public void eachChangeOfAnAcceptedSystemIsQueued() throws Exception {
		// Status 2 also counts as managed here: jobs are queued from the add on.
		sql("INSERT INTO siteinfo VALUES(1, 2)");
		ManagedSystem ms = add("r1", "host", "10.0.0.1");
		// not accepted yet: these queue nothing
		msm.updateHealth(ms);
		msm.markManagedSystemUnreachable(ms);
		msm.updateManagedSystem(ms);
		msm.DeactivateManagedSystem("r1");
		// Only the add queued a job; the updates and the deactivation of an unaccepted system
		// queue nothing.
		assertEquals("[1:r1]", jobs());

		msm.ActivateManagedSystem("r1");
		msm.markAsAccepted("r1");
		msm.updateHealth(ms);
		msm.markManagedSystemUnreachable(ms);
		msm.updateManagedSystem(ms);
		// r2 takes r1's row by MAC, then r3 takes it by machine name with a new MAC, and r3 is
		// then deactivated.
		msm.checkMacUpdateGuid("r2", "mac-r1");
		msm.checkMacGuidMachineName("r3", "mac-x", "host");
		msm.DeactivateManagedSystem("r3");
		// Each guid change shows as a type 4 job holding the old and new guid followed by a type 1
		// job for the new guid, and the closing deactivation queues type 2.
		assertEquals("[1:r1, 1:r1, 1:r1, 1:r1, 3:r1, 4:r1,r2, 1:r2, 4:r2,r3, 1:r3, 2:r3]", jobs());
	}
}
