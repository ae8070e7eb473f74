/*
 * Builds HTML table rows about the session's open database and hands them to the template as
 * result, together with the session and the database short name. The rows are the database name,
 * product and driver names and versions, ANSI-92 entry-level SQL support, the read-only flag and
 * the table count. Each metadata lookup has its own try block, so a failing JDBC call only loses
 * its own row and the rest still render.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;

import java.sql.SQLException;

/**
 *  This webmethod shows infos about the currently connected
 *  database and displays them in a table.
 *
 *  Call this routine like this:
 *  <br><i>
 * info r = new info();
 * return r.run();</i>
 *
 */


public class info extends MethodManager{


    private showtables tables = null;


    /**
     *  Shows infos.
     */
    public String run() throws Database2WebException{
        // This must come first, because us is used below and checkSession rejects a missing
        // session or a request from a different IP.
        checkSession();
        String result = "";
        result += "<tr>";
        result += "<td colspan=2 align=center><H3>Database: "+us.getDatabaseManager().getDatabaseName()+"</H3></td>";
        result += "</tr>\n";
        try {
            result += "<tr>";
            result += "<td>Database:</td><td>" + us.getDatabaseManager().getConnection().getMetaData().getDatabaseProductName() + "</td>";
            result += "</tr>\n";
        } catch (SQLException e) {
            // The opening tr was already appended before the call failed, so it is closed here,
            // leaving an empty row instead of broken markup.
            result += "</tr>\n";
        }
        try {
            result += "<tr>";
            result += "<td>Database Version:</td><td>" + us.getDatabaseManager().getConnection().getMetaData().getDatabaseProductVersion() + "</td>";
            result += "</tr>\n";
        } catch (SQLException e) {
            result += "</tr>\n";
        }
        try {
            result += "<tr>";
            result += "<td>Driver:</td><td>" + us.getDatabaseManager().getConnection().getMetaData().getDriverName() + "</td>";
            result += "</tr>\n";
        } catch (SQLException e) {
            result += "</tr>\n";
        }
        try {
            result += "<tr>";
            result += "<td>Driver Version:</td><td>" + us.getDatabaseManager().getConnection().getMetaData().getDriverVersion() + "</td>";
            result += "</tr>\n";
        } catch (SQLException e) {
            result += "</tr>\n";
        }
        try {
            result += "<tr>";
            // Shows the boolean returned by the metadata call, true or false, not a version
            // string.
            result += "<td>SQL:</td><td>" + us.getDatabaseManager().getConnection().getMetaData().supportsANSI92EntryLevelSQL() + "</td>";
            result += "</tr>\n";
        } catch (SQLException e) {
            result += "</tr>\n";
        }
        try {
            result += "<tr>";
            result += "<td>Readonly:</td><td>" + us.getDatabaseManager().getConnection().getMetaData().isReadOnly() + "</td>";
            result += "</tr>\n";
        } catch (SQLException e) {
            result += "</tr>\n";
        }
        result += "<tr>";
        // Counts the tables held by the database manager, not the metadata.
        result += "<td>Number of tables:</td><td>" + us.getDatabaseManager().getTables().size() + "</td>";
        result += "</tr>\n";
        params.setProperty("session", us.getID());
        params.setProperty("database", us.getDatabaseManager().getDatabaseShortName());
        params.setProperty("result",result);
        return processTemplate(params);
    }


}
