/*
 * Checks the text MessageConstructor builds for monitoring events, mail subjects, SNMP traps and
 * remote-management actions, by feeding it SMCPEvent values made by the ev helper and matching
 * prefixes, suffixes or whole strings. Most tests build one constructor and call makeLongMessage
 * or makeShortMessage; the rest use the static builders directly. Two tests change settings
 * through TestSettings.use, and the @After hook puts them back so each test starts from the same
 * settings.
 */
package com.seltelin.utils;

import static com.seltelin.utils.MessageConstructor.*;
import static org.junit.Assert.*;

import com.seltelin.TestSettings;
import com.seltelin.i18n.I18nDate;
import com.seltelin.smcp.SMCPEvent;
import com.seltelin.snmp.SyamSnmpTrap;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class MessageConstructorTest {

	private static final String IP = "10.1.2.3";
	private static final String H = "host (" + IP + ")";
	private static final String NL = System.getProperty("line.separator");

	/**
	 * Type 1 (threshold exceeded) on resource 2 (voltage) with current 1500, level 9 and threshold
	 * 1200; the tests expect it rendered as "Voltage [Dsc] 1.500 exceeded Warning threshold
	 * 1.200", so voltage values show divided by 1000 with three decimals.
	 */
	private static final SMCPEvent VOLTS = ev(1, 2, 1500, 9, 1200, 0, 0, "");

	/**
	 * Without this restore, the notificationsDisplayIp and productMode values set in later tests
	 * would leak into every test that runs after them.
	 */
	@After
	public void restoreSettings() {
		TestSettings.restore();
	}

	/**
	 * Fixes host name "host", description "Dsc" and health 6 for every event, so the tests vary
	 * only type, resource type, current value, level, threshold, the two extra numbers and the
	 * trailing string.
	 */
	private static SMCPEvent ev(int type, int res, int cur, int level, int thr, int x1, int x2, String s) {
		return new SMCPEvent("host", IP, type, res, "Dsc", cur, level, thr, 6, x1, x2, s);
	}

	@Test
	public void thresholdAndHealthMessagesReadTheResourceInOrder() {
		MessageConstructor mc = new MessageConstructor();
		String msg = mc.makeLongMessage(VOLTS);
		// Long messages start with "host (IP) ", while short messages at 42 keep only "(IP) ".
		assertTrue(msg, msg.startsWith(H + " "));
		assertTrue(msg, msg.endsWith(": Voltage [Dsc] 1.500 exceeded Warning threshold 1.200"));
		msg = mc.makeShortMessage(VOLTS);
		assertTrue(msg, msg.startsWith("(" + IP + ") "));
		assertTrue(msg, msg.endsWith(": Voltage [Dsc] Warning: 1.500"));
		// Resource 1 is temperature, shown unscaled: 71 at level 12 reads "71 exceeded Critical
		// threshold 65".
		assertTrue(mc.makeLongMessage(ev(1, 1, 71, 12, 65, 0, 0, "")).endsWith(": Temperature [Dsc] 71 exceeded Critical threshold 65"));
		// type 2 reads the health (6), not the level
		assertTrue(mc.makeLongMessage(ev(2, 2, 1500, 9, 1200, 0, 0, "")).endsWith(": Voltage [Dsc] 1.500 is back within threshold, health Normal"));
		assertTrue(mc.makeShortMessage(ev(2, 4, 3000, 9, 0, 0, 0, "")).endsWith(": Fan [Dsc] Normal: 3000"));
		assertTrue(mc.makeLongMessage(ev(3, 1792, 0, 12, 0, 0, 0, "")).endsWith(": Network adapter [Dsc] health state changed to Critical"));
		assertTrue(mc.makeShortMessage(ev(3, 1792, 0, 12, 0, 0, 0, "")).endsWith(": Network adapter [Dsc] health state Critical"));
		// a resource type and a level with no text, and no description, leave their places empty
		msg = mc.makeLongMessage(new SMCPEvent("host", IP, 1, 99, null, 71, 7, 65, 6, 0, 0, ""));
		assertTrue(msg, msg.endsWith(":  [] 71 exceeded  threshold 65"));
	}

	@Test
	public void configurationDeviceAndAlertMessages() {
		MessageConstructor mc = new MessageConstructor();
		// For resource 3 the current and threshold slots carry the new and old memory size, and
		// the two extra numbers the new and old module counts: 2048 and 1024 MB, 2 and 1 modules.
		assertTrue(mc.makeLongMessage(ev(5, 3, 2048, 0, 1024, 2, 1, "")).contains("Memory size of Dsc changed to 2048 MB (was 1024 MB), 2 modules (was 1)"));
		assertTrue(mc.makeLongMessage(ev(5, 8, 2048, 0, 1024, 2, 1, "")).contains("added (Dsc): memory size changed from 1024 MB to 2048 MB, modules from 1 to 2"));
		assertTrue(mc.makeLongMessage(ev(5, 5, 4, 0, 3, 0, 0, "")).contains("Slot Dsc changed to in use (was available)"));
		assertTrue(mc.makeShortMessage(ev(5, 5, 4, 0, 3, 0, 0, "")).contains("Slot changed to in use (was available)"));
		assertTrue(mc.makeLongMessage(ev(5, 10, 0, 0, 0, 0, 0, "Log text")).contains("Application definition Dsc logged: Log text"));
		assertTrue(mc.makeLongMessage(ev(6, 0, 0, 0, 2, 0, 0, "")).contains("Removable device Dsc changed, device state 2"));
		// For type 7 the current value picks who canceled: 0 gives the user, 1 gives an
		// application.
		assertTrue(mc.makeLongMessage(ev(7, 0, 0, 0, 0, 0, 0, "")).endsWith("canceled by the user: Dsc"));
		assertTrue(mc.makeShortMessage(ev(7, 0, 1, 0, 0, 0, 0, "")).endsWith("canceled by an application: Dsc"));
		assertTrue(mc.makeLongMessage(ev(8, 8192, 0, 0, 0, 0, 0, "")).endsWith("Service alert: Dsc"));
		// For event-log alerts (resource 20480) the current value picks the log (1 Security, 3
		// Application) and the first extra number picks the action (2 saved, 1 cleared by a user);
		// current 4 with action 3 falls back to the description.
		assertTrue(mc.makeLongMessage(ev(8, 20480, 1, 0, 0, 2, 0, "")).endsWith("in the Security event log: the log was saved"));
		assertTrue(mc.makeLongMessage(ev(8, 20480, 3, 0, 0, 1, 0, "")).endsWith("in the Application event log: the log was cleared by a user"));
		assertTrue(mc.makeLongMessage(ev(8, 20480, 4, 0, 0, 3, 0, "")).endsWith(": Dsc"));
		assertTrue(mc.makeLongMessage(ev(16, 0, 0, 0, 0, 0, 0, "")).endsWith(": [Test notification] "));
	}

	@Test
	public void gpsMessageListsMapLinksAndTrackTimes() {
		MessageConstructor mc = new MessageConstructor();
		String link = "http://maps.example/?q=45.5,-73.6";
		// The GPS string is space-separated: map link, latitude, longitude, altitude, position
		// error, altitude error, track, a time in seconds and comma-separated track times.
		// 1700000000 seconds shows as I18nDate(1700000000000L), and the two track times are
		// labelled A and B.
		String msg = mc.makeLongMessage(ev(9, 0, 0, 0, 0, 0, 0, link + " 45.5 -73.6 120 8 15 270 1700000000 1700000000,1700000600"));
		assertTrue(msg, msg.contains(": GPS location of the system" + NL));
		for(String zoom : new String[] {"5", "10", "15", "17"}) {
			assertTrue(msg, msg.contains(NL + link + "&zoom=" + zoom + NL));
		}
		assertTrue(msg, msg.endsWith("Time: " + new I18nDate(1700000000000L) + NL + "Latitude: 45.5" + NL + "Longitude: -73.6" + NL
				+ "Altitude: 120" + NL + "Position error radius: 8" + NL + "Altitude error: 15" + NL + "Track: 270" + NL
				+ "Track times:" + NL + "\tA - " + new I18nDate(1700000000000L) + NL + "\tB - " + new I18nDate(1700000600000L) + NL));
		// A GPS string of "0" yields the no-data text instead of parsed fields.
		assertTrue(mc.makeLongMessage(ev(9, 0, 0, 0, 0, 0, 0, "0")).endsWith(": No GPS location data is available"));
	}

	@Test
	public void everyHandledBranchFillsItsPlaceholders() {
		MessageConstructor mc = new MessageConstructor();
		List<SMCPEvent> events = new ArrayList<SMCPEvent>();
		for(int res = 1; res <= 10; res++) {
			events.add(ev(5, res, 4, 6, 3, 2, 1, "S"));
		}
		for(int type : new int[] {6, 7, 16}) {
			events.add(ev(type, 0, 0, 6, 1, 0, 0, "S"));
			events.add(ev(type, 0, 1, 6, 1, 0, 0, "S"));
		}
		for(int res : new int[] {8192, 12288, 16384, 20480}) {
			for(int x1 = 0; x1 <= 3; x1++) {
				for(int cur = 0; cur <= 4; cur++) {
					events.add(ev(8, res, cur, 6, 0, x1, 0, "S"));
				}
			}
		}
		for(int type = 1; type <= 3; type++) {
			for(int res : new int[] {1, 2, 3, 4, 5, 6, 9, 256, 512, 513, 1024, 1280, 1792, 2048}) {
				for(int level : new int[] {6, 9, 12}) {
					events.add(ev(type, res, 1500, level, 1200, 0, 0, "S"));
				}
			}
		}
		events.add(ev(9, 0, 0, 6, 0, 0, 0, "0"));
		events.add(ev(9, 0, 0, 6, 0, 0, 0, "L 1 2 3 4 5 6 7 8,9"));
		for(SMCPEvent e : events) {
			for(String msg : new String[] {mc.makeLongMessage(e), mc.makeShortMessage(e), getDetailedMailSubject(
					"host", IP, "Dsc", e.getEvLevel(), 1500, e.getEvType(), e.getEvResType())}) {
				assertFalse(e.getEvType() + "/" + e.getEvResType() + ": " + msg, msg.matches("(?s).*([{}]|null|\\wDsc).*"));
			}
		}
	}

	@Test
	public void notificationsDisplayIpFalseLeavesTheAddressOut() throws Exception {
		TestSettings.use("notificationsDisplayIp", "false");
		MessageConstructor mc = new MessageConstructor();
		for(String msg : new String[] {mc.makeLongMessage(VOLTS), mc.makeShortMessage(VOLTS), mc.makeSyamSnmpTrap(VOLTS).getMessage(),
				makeAgentStopMessage("host", IP), makeUnreachMessage("host", IP, true),
				makeRemoteMngMessage("host", IP, 0), getUnreachableMailSubject("host", IP),
				getDetailedMailSubject("host", IP, "Dsc", 9, 1500, 1, 2), getShortEventLogWarn(),
				getLongEventLogWarn(), getShortEventLogRoll(), getLongEventLogRoll()}) {
			assertTrue(msg, msg.contains("()") && !msg.contains(IP));
		}
	}

	@Test
	public void productModeChangesTheModeSpecificSubjectsAndLogMessages() throws Exception {
		// The setting is given in lower case while the expected subjects begin with the
		// capitalised mode name.
		for(String mode : new String[] {"Server", "Desktop"}) {
			TestSettings.use("productMode", mode.toLowerCase());
			assertEquals(mode + " Management Console notification", getSmcMailSubject());
			assertEquals(mode + " Management Console notification", getDmcMailSubject());
			assertEquals(mode + " Local Management notification", getSmlMailSubject());
			assertEquals(mode + " Local Management notification", getDmlMailSubject());
			assertEquals(mode + " Management Console test notification", getCentralTestSubject());
			assertEquals(mode + " Management Console test notification", getServerTestSubject());
			String warn = ": The " + mode + " Management Console event log is almost full";
			String roll = ": The " + mode + " Management Console event log was full and has been rolled over";
			assertTrue(getShortEventLogWarn().endsWith(warn));
			assertTrue(getLongEventLogWarn().endsWith(warn));
			assertTrue(getShortEventLogRoll().endsWith(roll));
			assertTrue(getLongEventLogRoll().endsWith(roll));
		}
		// Runs after the loop, so productMode is still "desktop" here.
		assertEquals("Desktop Management Console test notification", getDesktopTestSubject());
		assertEquals("Notification issued", getNotificationIssued());
		assertEquals("Test notification", getNotificationsTest());
	}

	@Test
	public void mailSubjectsForAnEvent() {
		// With a null host name the subject starts with the bare IP, without parentheses.
		assertEquals(IP + ": Agent unreachable", getUnreachableMailSubject(null, IP));
		assertEquals(H + ": Agent unreachable", getUnreachableMailSubject("host", IP));
		// For type 5, resource 7 reads "Hardware removed" and resource 6 "Hardware added".
		assertEquals(H + ": Hardware removed: Dsc", getDetailedMailSubject("host", IP, "Dsc", 6, 0, 5, 7));
		assertEquals(H + ": Hardware added: Dsc", getDetailedMailSubject("host", IP, "Dsc", 6, 0, 5, 6));
		assertEquals(H + ": Test notification", getDetailedMailSubject("host", IP, "Dsc", 6, 0, 16, 0));
		assertEquals(H + ": GPS location of the system", getDetailedMailSubject("host", IP, "Dsc", 6, 0, 9, 0));
		assertEquals(H + ": Dsc", getDetailedMailSubject("host", IP, "Dsc", 6, 0, 6, 0));
		// A nonzero level adds its text before the value; level 0 at 168 leaves only "Dsc - 71".
		assertEquals(H + ": Dsc Warning - 1.500", getDetailedMailSubject("host", IP, "Dsc", 9, 1500, 1, 2));
		assertEquals(IP + ": Dsc - 71", getDetailedMailSubject(null, IP, "Dsc", 0, 71, 1, 1));
	}

	@Test
	public void remoteManagementMessagesForActionsZeroToNine() throws Exception {
		// Action numbers 0 to 9 index these texts in order.
		String[] texts = {"Shutdown issued", "Reset issued", "Wake on LAN issued", "IPMI - Shutdown issued", "IPMI - Reset issued",
				"IPMI - Power on issued", "AMT - Shutdown issued", "AMT - Reset issued", "AMT - Power on issued", "AMT - Power cycle issued"};
		for(int i = 0; i < texts.length; i++) {
			assertEquals(H + ": " + texts[i], makeRemoteMngMessage("host", IP, i));
		}
		// Actions outside 0 to 9 must throw, but not an IllegalArgumentException.
		for(int action : new int[] {10, -1}) {
			try {
				makeRemoteMngMessage("host", IP, action);
				fail("action " + action);
			} catch(Exception e) {
				assertFalse(e instanceof IllegalArgumentException);
			}
		}
		// Unlike getUnreachableMailSubject, a null host name here must raise
		// IllegalArgumentException.
		try {
			makeRemoteMngMessage(null, IP, 0);
			fail();
		} catch(IllegalArgumentException e) {
		}
	}

	@Test
	public void trapsAndSystemStateMessages() throws Exception {
		// Taken before the call so the trap's event time can be checked to fall between the two
		// clock readings.
		long before = System.currentTimeMillis();
		SyamSnmpTrap trap = new MessageConstructor().makeSyamSnmpTrap(VOLTS);
		assertTrue(trap.getEvTime() >= before && trap.getEvTime() <= System.currentTimeMillis());
		assertEquals("1 9 2 " + IP, trap.getEvType() + " " + trap.getLevel() + " " + trap.getEvResType() + " " + trap.getIp());
		assertTrue(trap.getMessage().endsWith(": Voltage [Dsc] 1.500 exceeded Warning threshold 1.200"));
		// The static builder takes an explicit event time, so 1234 comes back unchanged.
		trap = makeSyamSnmpTrap("host", IP, "Dsc", 0, 5, 6, 6, 1234L, 0, 6, 0, 0, "");
		assertEquals("5 6 6 1234 " + IP, trap.getEvType() + " " + trap.getLevel() + " " + trap.getEvResType() + " " + trap.getEvTime() + " " + trap.getIp());
		assertTrue(trap.getMessage().endsWith(": Hardware added: Dsc"));
		assertEquals(H + ": The agent has stopped", makeAgentStopMessage("host", IP));
		String msg = makeUnreachMessage("host", IP, true);
		assertTrue(msg, msg.startsWith(H + " ") && msg.endsWith(": The system is unreachable"));
		// Passing false gives the short form with only "(IP) " in front.
		msg = makeUnreachMessage("host", IP, false);
		assertTrue(msg, msg.startsWith("(" + IP + ") ") && msg.endsWith(": The system is unreachable"));
		// The PET message is just the IP address.
		assertEquals(IP, makePetMessage(IP));
	}
}
