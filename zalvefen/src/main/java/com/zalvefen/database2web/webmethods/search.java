/*
 * Handles the submitted search form. Unless an update argument is present, it stores the request
 * in the session. If a submit_column_ button was pressed, it opens a child session for the
 * reference table and answers with a redirect page. Otherwise it builds a Query from the connector
 * and each searchable column's value, operator and prefix, stores it in the session and reloads.
 * Errors while building the query are rethrown with a redirect to the table list.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.UserSession;
import com.zalvefen.database2web.objects.Query;
import com.zalvefen.database2web.objects.Table;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Prepares a query from the submitted search form. If a lookup column was
 * selected, redirects to showentries of the reference table in a child session
 * that returns to showfilter.
 *
 */


public class search extends MethodManager{


    private showtables tables = null;


    private showfilter filter = null;


    private showentries entries = null;


    public String run() throws Database2WebException {
        String targetColumn = "";
        checkSession();
        if (cgi.CGI_Arguments.getProperty("update") == null) {
            // The whole request is kept in the session before any lookup redirect can happen.
            us.setCGI(cgi);
            for (Enumeration cgi_args = cgi.CGI_Arguments.keys();cgi_args.hasMoreElements(); ) {
                String param = (String)cgi_args.nextElement();
                if (param.startsWith(WEBMETHOD_lookup_submit_prefix)) {
                    // For example, submit_column_3 yields "3", which serves as the parent's column
                    // number and selects the frc_column_3 and frt_column_3 arguments.
                    targetColumn = param.substring(WEBMETHOD_lookup_submit_prefix.length());
                    UserSession newus = us.createChildSession(sm);
                    us.setCol(Integer.parseInt(targetColumn));
                    // The parent keeps the column and the page to return to, while the child gets
                    // the reference column. Only the child's ID goes into the redirect.
                    us.setReturnPoint("/showfilter");
                    newus.setCol(cgi.CGI_Arguments.getProperty("frc_column_" + targetColumn));
                    try {
                        // The reference table name is URL-encoded as ISO8859_1 so it can be placed
                        // in the query string.
                        params.setProperty("redirect", "/showentries?session=" + newus.getID() + "&table=" + URLEncoder.encode(cgi.CGI_Arguments.getProperty("frt_column_" + targetColumn), "ISO8859_1"));
                    } catch (UnsupportedEncodingException ex) {
                        throw new Database2WebException("Can't map column type! " + ex.getMessage());
                    }
                    setTemplate("redirect.htx");
                    return processTemplate(params);
                }
            }
        }
        Table myTable = us.getEntryManager().getTable();
        String redirect = "/showtables?session="+us.getID();
        try {
            int nc = myTable.getNumberOfColums();
            Properties newentry = new Properties();
            String connectorStr = cgi.CGI_Arguments.getProperty("connector");
            Query Q = null;
            if (connectorStr == null) {
                throw new Database2WebException("Wrong search parameters! (1)", redirect);
            }
            Q = new Query(myTable, connectorStr);
            for (int c = 1; c <= nc; c++) {
                // Only columns that are supported, not auto-increment and not read-only must
                // supply value, operator and prefix.
                if (myTable.columnIsSupported(c) && !myTable.columnIsAutoIncrement(c) && !myTable.columnIsReadOnly(c)) {
                    String value = cgi.CGI_Arguments.getProperty("c"+c);
                    String op = cgi.CGI_Arguments.getProperty("col"+c+"_op");
                    String prefix = cgi.CGI_Arguments.getProperty("col"+c+"_prefix");
                    if ((value == null) || (op == null) || (prefix == null)) {
                        throw new Database2WebException("Wrong search parameters! (2)", redirect);
                    }
                    try {
                        // Request values arrive as ISO8859_1 characters that hold raw bytes.
                        // Decoding those bytes with the session encoding restores the user's text,
                        // mirroring the conversion in processTemplate.
                        value = new String(value.getBytes("ISO8859_1"), us.encoding);
                    } catch (UnsupportedEncodingException ex) {
                        throw new Database2WebException("Can't map column type! " + ex.getMessage());
                    }
                    Q.addField(c, prefix, op, value);
                }
            }
            us.setQuery(Q);
            us.reload();
        } catch (Database2WebException ex) { 
            throw new Database2WebException(ex.getMessage(), redirect);
        }
        params.setProperty("session", us.getID());
        params.setProperty("table", myTable.getName());
        return processTemplate(params);
    }


}
