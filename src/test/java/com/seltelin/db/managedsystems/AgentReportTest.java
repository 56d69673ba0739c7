package com.seltelin.db.managedsystems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.seltelin.TestSettings;
import com.seltelin.agent.ResourceCollection;
import com.seltelin.agent.Sensor;
import com.seltelin.agent.SoftwareInfo;
import com.seltelin.agent.SystemInfo;
import com.seltelin.db.framework.DataAccessException;
import com.seltelin.db.framework.RSHandler;
import com.seltelin.db.framework.SQLRunner;
import com.seltelin.smc.ManagedSystem;

public class AgentReportTest {

	private static final String ID = "agent-report-guid";
	/**
	 * Selects only this system's rows; MY_RAID reaches the RAID sets and disks through this
	 * system's controllers.
	 */
	private static final String MINE = " WHERE ManagedSystem_ID = '" + ID + "'";
	private static final String MY_RAID = " WHERE RaidController_ID IN (SELECT RaidController_ID FROM RaidControllers" + MINE + ")";
	private static final String[] TABLES = {"ManagedSystems", "Applications", "Drivers", "LogicalDisks", "PhysicalDisks",
			"NetworkAdapters", "RaidControllers", "HardwareSensors", "MemoryModules", "Slots", "SerialPorts"};
	private static final int[] SENSORS = {5, 4, 1, 2, 9, 6};
	/**
	 * 45 degrees Celsius with its Fahrenheit value, 45 * 9 / 5 + 32 = 113, written with HTML
	 * degree entities as the sensor value is stored.
	 */
	private static final String TEMPERATURE = "45.0&deg;C (113.0&deg;F)";

	/** the first row's columns, joined by | */
	private static final RSHandler ROW = new RSHandler() {
		// Returns a one-element list, or an empty one when the query has no rows, in which case
		// row fails on get(0). A SQL NULL column is appended as the text null.
		public Object handle(ResultSet rs) throws SQLException {
			List<String> row = new ArrayList<String>();
			if(rs.next()) {
				StringBuilder sb = new StringBuilder(rs.getString(1));
				for(int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append('|').append(rs.getString(i));
				}
				row.add(sb.toString());
			}
			return row;
		}
	};

	private Process agent;
	private ManagedSystemsManager manager = ManagedSystemsManager.getInstance();

	private static String row(String sql) throws SQLException {
		return (String) new SQLRunner().executeQuery(sql, ROW).get(0);
	}

	@Before
	public void setUp() throws Exception {
		// Clears every table holding this system's rows, so rows from an earlier test cannot add
		// to the counts.
		for(String table : TABLES) {
			new SQLRunner().execTransacUpdate("DELETE FROM " + table + MINE);
		}
		ManagedSystem ms = new ManagedSystem();
		ms.setManagedSystem_ID(ID);
		ms.setIpAddress("127.0.0.1");
		manager.addManagedSytem(ms);
		// Runs after the system is added; startAgent also changes the settings, which restore
		// undoes in tearDown.
		agent = TestSettings.startAgent("src/test/resources/agent");
	}

	@After
	public void tearDown() {
		agent.destroy();
		TestSettings.restore();
	}

	private void report() throws Exception {
		manager.updateManagedSytemReportData(ID, new SystemInfo("127.0.0.1"), new SoftwareInfo("127.0.0.1"),
				new ResourceCollection(ID, new int[] {1, 2, 4, 1024, 1280, 1792, 2048}));
	}

	@Test
	public void reportStoresWhatTheAgentSays() throws Exception {
		// a second report replaces the first one's rows
		report();
		// Counts such as 2 applications would double if the second report added rows instead of
		// replacing them.
		report();

		assertEquals("TestOS 7|2|1000|600|0", row("SELECT OSVersion, NumProcessors, PhysicalMemorySize, PhysicalMemoryUse, InUpdate FROM ManagedSystems" + MINE));
		assertEquals("2|App B", row("SELECT COUNT(*), MAX(Name) FROM Applications" + MINE));
		assertEquals("1|e1000|Running", row("SELECT COUNT(*), MAX(Name), MAX(Status) FROM Drivers" + MINE));
		// only fixed disks; no USB disks
		assertEquals("1|C:|750|75", row("SELECT COUNT(*), MAX(Name), MAX(UsedSpace), MAX(Utilization) FROM LogicalDisks" + MINE));
		assertEquals("1|WDC - SN1", row("SELECT COUNT(*), MAX(DeviceInfo) FROM PhysicalDisks" + MINE));
		// an adapter with no gateway or DNS server is stored with empty ones
		String adapter = "SELECT IPAddress, SubnetMask, DefaultGateway, DNSServer, isDHCP FROM NetworkAdapters" + MINE + " AND Description = ";
		assertEquals("2", row("SELECT COUNT(*) FROM NetworkAdapters" + MINE));
		assertEquals("10.0.0.5|255.255.255.0|10.0.0.1|10.0.0.2|1", row(adapter + "'Eth0'"));
		// These are empty strings, not NULL, which ROW would render as null.
		assertEquals("192.168.77.5|255.255.255.0|||0", row(adapter + "'Eth2'"));
		assertEquals("1|MegaRAID 2.1|2", row("SELECT COUNT(*), MAX(Description), MAX(NumDrives) FROM RaidControllers" + MINE));
		// one row per logical drive, and each of the controller's disks once
		assertEquals("2|900", row("SELECT COUNT(*), MAX(Size) FROM RaidSets" + MY_RAID));
		assertEquals("2|ST500", row("SELECT COUNT(*), MAX(Description) FROM RaidPhysicalDisks" + MY_RAID));
		assertEquals("3", row("SELECT COUNT(*) FROM HardwareSensors" + MINE));
		// The apostrophe in CPU's Temp checks that stored text is quoted.
		assertEquals("CPU's Temp|" + TEMPERATURE + "|0", row("SELECT Description, Value, HealthState FROM HardwareSensors" + MINE + " AND HwType = 1"));
		assertEquals("1.205 v|1", row("SELECT Value, HealthState FROM HardwareSensors" + MINE + " AND HwType = 2"));
		assertEquals("3000 RPM", row("SELECT Value FROM HardwareSensors" + MINE + " AND HwType = 4"));
		assertEquals("1|DIMM_A1|8192", row("SELECT COUNT(*), MAX(Location), MAX(Size) FROM MemoryModules" + MINE));
		assertEquals("1|PCIE1|4", row("SELECT COUNT(*), MAX(SystemSlotID), MAX(Status) FROM Slots" + MINE));
		assertEquals("1|COM1|115200", row("SELECT COUNT(*), MAX(Name), MAX(MaxBaud) FROM SerialPorts" + MINE));
	}

	@Test
	public void oldAgentIsAskedTheBasicQueryAndNoDrivers() throws Exception {
		// this agent has no software/125 and drivers answers: asking them would fail
		agent.destroy();
		// Replaces the default agent with one that serves the agent-old answers.
		agent = TestSettings.startAgent("src/test/resources/agent-old");
		report();

		// Only the single application from the basic query is stored.
		assertEquals("1|Basic App", row("SELECT COUNT(*), MAX(Name) FROM Applications" + MINE));
		assertEquals("0", row("SELECT COUNT(*) FROM Drivers" + MINE));
	}

	@Test
	public void updateHardwareSensorReplacesTheSensorRows() throws Exception {
		// This stale row must be gone after the update, so the existing sensor rows are deleted
		// rather than merged.
		new SQLRunner().execTransacUpdate("INSERT INTO HardwareSensors VALUES('" + ID + "', 1, 'stale', 'x', 0)");
		manager.updateHardwareSensor(ID, ID);

		assertEquals("0", row("SELECT COUNT(*) FROM HardwareSensors" + MINE + " AND Description = 'stale'"));
		assertEquals("3", row("SELECT COUNT(*) FROM HardwareSensors" + MINE));
		assertEquals("CPU's Temp|" + TEMPERATURE, row("SELECT Description, Value FROM HardwareSensors" + MINE + " AND HwType = 1"));
	}

	@Test
	public void getPhysicalSensorFindsBySensorIdWithItsType() throws Exception {
		Sensor vcore = manager.getPhysicalSensor(ID, 2, SENSORS);
		assertEquals("Vcore", vcore.getDescription());
		assertEquals(2, vcore.getSensorTypeInt());
		// Thresholds are looked up by index: 7 holds 1205.0, and 0 holds none, so getThreshold
		// returns null for it.
		assertEquals(1205.0, vcore.getThreshold(7), 0);
		assertNull(vcore.getThreshold(0));

		// An unknown sensor ID gives null rather than an exception.
		assertNull(manager.getPhysicalSensor(ID, 42, SENSORS));
		// a sensor of a type not asked for is not found
		assertNull(manager.getPhysicalSensor(ID, 2, new int[] {1}));
		try {
			// A GUID with no stored system has no address to query, so the call throws
			// DataAccessException instead of returning null.
			manager.getPhysicalSensor("no-such-system", 2, SENSORS);
			fail("a system with no address must not be asked");
		} catch(DataAccessException expected) {
		}
	}
}
