/*
 * Runs the IpmiEventLog and IpmiReport servlets with Spring mock requests against an agent started
 * from src/test/resources/ipmi and a ManagedSystems row 'ipmi-guid' at 127.0.0.1. The tests expect
 * the event log page, opened with msId, to leave its entries in the session, and a POST to
 * IpmiReport to write them as CSV and then empty them, so page, export, export is the order that
 * matters. The expected CSV formats timestamps in US medium date-time style in the JVM's default
 * zone, so it matches only if the servlet formats the same way.
 */
package com.seltelin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltelin.TestSettings;
import com.seltelin.config.FilesystemSyamProperties;
import com.seltelin.db.framework.SQLRunner;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class IpmiReportTest {

	/**
	 * Every field is quoted and lines end in CRLF; an export with no entries is this line alone.
	 */
	private static final String HEADING = "\"ID\",\"Timestamp\",\"Sensor Type\",\"Description\",\"Event Type\"\r\n";

	/** the CSV of src/test/resources/ipmi/sel.txt */
	private static final String LOG_CSV = HEADING
			+ "\"7\",\"" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(1715680800000L))
			+ "\",\"Temperature\",\"(0x30) CPU 1 Temperature\",\"Upper Critical going high\"\r\n"
			+ "\"8\",\"" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(1715690000000L))
			+ "\",\"Physical Security (Chassis Intrusion)\",\"(0x05) Chassis Intrusion\",\"Deasserted\"\r\n";

	/**
	 * One agent process is shared by all tests, started before the class and destroyed after it.
	 */
	private static Process agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		agent = TestSettings.startAgent("src/test/resources/ipmi");
		SQLRunner runner = new SQLRunner();
		// Deleting first lets the insert succeed even if a previous run left the row behind.
		runner.execTransacUpdate("DELETE FROM ManagedSystems WHERE ManagedSystem_ID = 'ipmi-guid'");
		runner.execTransacUpdate("INSERT INTO ManagedSystems (ManagedSystem_ID, IPAddress) VALUES ('ipmi-guid', '127.0.0.1')");
	}

	@AfterClass
	public static void stopAgent() {
		agent.destroy();
		TestSettings.restore();
	}

	/**
	 * Checks the attachment file name prefix and returns the CSV body.
	 */
	private String export(MockHttpSession session) throws Exception {
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/IpmiReport");
		post.setSession(session);
		MockHttpServletResponse csv = new MockHttpServletResponse();
		new IpmiReport().doPost(post, csv);
		assertTrue(csv.getHeader("Content-Disposition").startsWith("attachment;filename=\"ipmi_report_"));
		return csv.getContentAsString();
	}

	/**
	 * Opening the page in a session is what gives that session entries for export to read.
	 */
	private MockHttpServletResponse page(MockHttpSession session) throws Exception {
		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/IpmiEventLog");
		get.setParameter("msId", "ipmi-guid");
		get.setSession(session);
		MockHttpServletResponse page = new MockHttpServletResponse();
		new IpmiEventLog().doGet(get, page);
		return page;
	}

	@Test
	public void eventLogPageThenCsvExportInOneSession() throws Exception {
		MockHttpSession session = new MockHttpSession();
		MockHttpServletResponse page = page(session);
		// Entries are rendered as table cells, and the page holds a form that posts to IpmiReport.
		assertTrue(page.getContentAsString().contains("<td>(0x30) CPU 1 Temperature</td><td>Upper Critical going high</td>"));
		assertTrue(page.getContentAsString().contains("action=\"IpmiReport\""));

		assertEquals(LOG_CSV, export(session));
		// the export empties the session's list
		assertEquals(HEADING, export(session));
	}

	@Test
	public void exportInAFreshSessionHasTheHeadingAlone() throws Exception {
		// A session that never opened the page has no entries, so only the heading comes back.
		assertEquals(HEADING, export(new MockHttpSession()));
	}

	@Test
	public void twoSessionsExportingAtOnceEachGetTheirOwnEntries() throws Exception {
		// One servlet instance serves both requests, so the two exports run through the same
		// object at once.
		final IpmiReport servlet = new IpmiReport();
		final MockHttpServletRequest logged = new MockHttpServletRequest("POST", "/IpmiReport");
		logged.setSession(new MockHttpSession());
		page((MockHttpSession) logged.getSession());
		// the first export waits for its output stream while a fresh session's export runs in full
		final CountDownLatch waiting = new CountDownLatch(1);
		final CountDownLatch otherDone = new CountDownLatch(1);
		// Signals that the first export has reached its output, then blocks until the second
		// export has finished.
		final MockHttpServletResponse csv = new MockHttpServletResponse() {
			public ServletOutputStream getOutputStream() {
				waiting.countDown();
				try {
					otherDone.await();
				} catch(InterruptedException e) {
				}
				return super.getOutputStream();
			}
		};
		Thread first = new Thread() {
			public void run() {
				servlet.doPost(logged, csv);
			}
		};
		first.start();
		// The fresh session's export starts only once the first is inside getOutputStream.
		waiting.await();
		MockHttpServletRequest fresh = new MockHttpServletRequest("POST", "/IpmiReport");
		fresh.setSession(new MockHttpSession());
		MockHttpServletResponse freshCsv = new MockHttpServletResponse();
		servlet.doPost(fresh, freshCsv);
		otherDone.countDown();
		first.join();
		// The fresh session gets the heading alone and the first session its full log, so the two
		// exports kept apart.
		assertEquals(HEADING, freshCsv.getContentAsString());
		assertEquals(LOG_CSV, csv.getContentAsString());
	}

	@Test
	public void unreachableAgentGivesBadGateway() throws Exception {
		// Saves the configured port and points the setting at port 1, where the test expects no
		// agent to answer, restoring it right after the request.
		String port = new FilesystemSyamProperties().getProperty("agentPort");
		TestSettings.use("agentPort", "1");
		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/IpmiEventLog");
		get.setParameter("msId", "ipmi-guid");
		MockHttpServletResponse page = new MockHttpServletResponse();
		new IpmiEventLog().doGet(get, page);
		TestSettings.use("agentPort", port);
		// The unreachable agent is reported as HTTP 502 Bad Gateway.
		assertEquals(502, page.getStatus());
	}
}
