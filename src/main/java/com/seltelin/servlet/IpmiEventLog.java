/*
 * Handles a GET by looking up the IP address of the system named by the msId parameter, asking its
 * agent for sel lines, parsing each into a SystemEventLogEntry, and writing them as an HTML table
 * with a form that posts to IpmiReport. The parsed list is put in the session only after the whole
 * read succeeds.
 */
package com.seltelin.servlet;

import com.seltelin.agent.AgentConnection;
import com.seltelin.agent.SystemEventLogEntry;
import com.seltelin.db.managedsystems.ManagedSystemsManager;
import com.seltelin.i18n.LocaleKeys;
import com.seltelin.utils.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Shows the IPMI event log of a managed system, read from its agent, and keeps its entries
 * in the session attribute arrEventEntries for the CSV export of IpmiReport
 */
public class IpmiEventLog extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(IpmiEventLog.class);

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		Locale currentLocale = LocaleKeys.getInstance().getCurrentLocale();
		// Header labels come from this bundle in the locale chosen by LocaleKeys; the same locale
		// drives the date format below.
		ResourceBundle rb = ResourceBundle.getBundle("com/syam/i18n/Resources", currentLocale);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, currentLocale);

		ArrayList<SystemEventLogEntry> arrEventEntries = new ArrayList<SystemEventLogEntry>();
		try {
			String ip = ManagedSystemsManager.getInstance().getMachineIPAddress(req.getParameter("msId"));
			for(String line : AgentConnection.query(ip, "sel")) {
				arrEventEntries.add(new SystemEventLogEntry(line));
			}
		} catch(Exception e) {
			log.warn("Unable to read the IPMI event log of " + req.getParameter("msId"), e);
			res.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Unable to read the IPMI event log");
			return;
		}
		// Reached only on success, so a failed request leaves any list from an earlier request in
		// the session untouched.
		req.getSession().setAttribute("arrEventEntries", arrEventEntries);

		res.setContentType("text/html;charset=UTF-8");
		PrintWriter out = res.getWriter();
		out.println("<html><body><table border=\"1\"><tr>"
				+ "<th>" + rb.getString("admin_details_software_id") + "</th>"
				+ "<th>" + rb.getString("admin_remote_management_ipmi_timestamp") + "</th>"
				+ "<th>" + rb.getString("admin_remote_management_ipmi_sensor_type") + "</th>"
				+ "<th>" + rb.getString("admin_remote_management_ipmi_description") + "</th>"
				+ "<th>" + rb.getString("admin_remote_management_ipmi_event_type") + "</th></tr>");
		for(SystemEventLogEntry entry : arrEventEntries) {
			// The timestamp is handed to new Date, which reads it as milliseconds since the epoch,
			// and the sensor number is shown in hex in parentheses before its description.
			out.println("<tr><td>" + entry.getRecordId() + "</td>"
					+ "<td>" + df.format(new Date(entry.getRecordTimestamp())) + "</td>"
					+ "<td>" + entry.getSensorTypeString() + "</td>"
					+ "<td>(" + StringUtil.getHexString(entry.getSensorNumber()) + ") " + entry.getSensorDescription() + "</td>"
					+ "<td>" + entry.whatHappened() + "</td></tr>");
		}
		out.println("</table><form method=\"post\" action=\"IpmiReport\"><input type=\"submit\" value=\"Export CSV\"/></form></body></html>");
	}
}
