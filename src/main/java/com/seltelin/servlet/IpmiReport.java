/*
 * Serves a CSV download of the system event log entries kept in the session under
 * "arrEventEntries". doPost resolves the current locale, loads its resource bundle and a medium
 * date-time format, then passes the list to generateCsv, which returns the whole file as one
 * string that is written as UTF-8 bytes. After writing, the list is emptied, so the entries can be
 * downloaded once. Any exception is logged as a warning and not rethrown.
 */
package com.seltelin.servlet;

import com.seltelin.agent.SystemEventLogEntry;
import com.seltelin.i18n.LocaleKeys;
import com.seltelin.utils.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class IpmiReport extends HttpServlet {

    private static Logger log = Logger.getLogger(IpmiReport.class);

    public void doPost(HttpServletRequest req, HttpServletResponse res) {

        try {
            // get the currently set locale
            Locale currentLocale = LocaleKeys.getInstance().getCurrentLocale();

            // load the resource bundle for this locale
            ResourceBundle rb = ResourceBundle.getBundle("com/syam/i18n/Resources",currentLocale);

            // setup date formatting
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, currentLocale);

            // build the file name from the current date
            SimpleDateFormat sdfFmt = new SimpleDateFormat("yyyyMMMdd");
            // The pattern yields the year, an abbreviated month name in the JVM default locale and
            // a two-digit day, so the file name does not follow the report locale.
            String sFilename = "ipmi_report_" + sdfFmt.format(new Date()) + ".csv";

            ServletOutputStream out = null;
            HttpSession session = req.getSession();
            ArrayList arrIpmiEntries = null;

            if(session.getAttribute("arrEventEntries") != null) {
                // Unchecked cast; each element must be a SystemEventLogEntry, or generateCsv
                // throws ClassCastException, which the catch below logs.
                arrIpmiEntries = (ArrayList) session.getAttribute("arrEventEntries");
            } else {
                arrIpmiEntries = new ArrayList();
            }

            res.setContentType("text/plain;charset=UTF-8");
            res.setHeader("Content-Disposition","attachment;filename=\"" + sFilename + "\"");

            out = res.getOutputStream();

            if(out != null) {
                out.write(generateCsv(arrIpmiEntries, rb, df).getBytes("UTF-8"));
                out.close();
            }

            // Clears the same list object the session holds, so a repeat request produces only the
            // header row.
            arrIpmiEntries.clear();

        } catch(Exception e) {
            log.warn("IPMI Report generation failed",e);
        }

    }

    /**
     * Builds a header row of localized column titles, then one row per entry, with each field
     * quoted and each row ended by CRLF.
     */
    private String generateCsv(ArrayList arrIpmiEntries, ResourceBundle rb, DateFormat df) {

        StringBuffer sCmd = new StringBuffer();

        // header
        sCmd.append("\"" + rb.getString("admin_details_software_id") + "\","
                    + "\"" + rb.getString("admin_remote_management_ipmi_timestamp") + "\","
                    + "\"" + rb.getString("admin_remote_management_ipmi_sensor_type") + "\","
                    + "\"" + rb.getString("admin_remote_management_ipmi_description") + "\","
                    + "\"" + rb.getString("admin_remote_management_ipmi_event_type") + "\"\r\n");

        // entries
        for(int i = 0; i < arrIpmiEntries.size(); i++) {
            SystemEventLogEntry eventEntry = (SystemEventLogEntry) arrIpmiEntries.get(i);

            // Only the description doubles its embedded quotes; the sensor number goes before it
            // as a hex string in parentheses. The timestamp is passed to Date as epoch
            // milliseconds.
            sCmd.append("\"" + eventEntry.getRecordId() + "\","
                        + "\"" + df.format(new Date(eventEntry.getRecordTimestamp())) + "\","
                        + "\"" + eventEntry.getSensorTypeString() + "\","
                        + "\"(" + StringUtil.getHexString(eventEntry.getSensorNumber()) + ") " + eventEntry.getSensorDescription().replace("\"", "\"\"") + "\","
                        + "\"" + eventEntry.whatHappened() + "\"\r\n");
        }

        return sCmd.toString();
    }
}
