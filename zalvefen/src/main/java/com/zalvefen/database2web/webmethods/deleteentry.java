/*
 * Deletes one row of the session's current entry listing over two requests. Without an ok argument
 * it shows the deleteentry_ask.htx confirmation page. With one it deletes the row, reloads the
 * session and renders the default template. Both passes first check the session and require the
 * entry argument to equal the session's entry manager ID, so a request from an outdated page is
 * rejected.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;

/**
 * Webmethod which allows user to delete an entry.
 *
 */

public class deleteentry extends MethodManager{


    private showentries elist = null;


    public String run() throws Database2WebException {
        int row = 0;
        checkSession();
        if ((us.getEntryManager() == null) || (!(us.getEntryManager().getID().equals(cgi.CGI_Arguments.getProperty("entry"))))) {
            throw new Database2WebException("Could not get entry!");
        }
        try {
            // A missing row argument gives null, which Integer.valueOf also rejects with
            // NumberFormatException, so it ends up here too.
            row = Integer.valueOf(cgi.CGI_Arguments.getProperty("row")).intValue();
        } catch (NumberFormatException ex) {
            throw new Database2WebException("Could not get entry, wrong row!");
        }
        if (cgi.CGI_Arguments.getProperty("ok") == null) {
            setTemplate("deleteentry_ask.htx");
            // First row of the page that holds the row. If pageSize were 20, row 45 gives (44 /
            // 20) * 20 + 1 = 41.
            int startrow = ((row - 1) / showentries.pageSize)*showentries.pageSize+1;
            params.setProperty("session", us.getID());
            params.setProperty("entry", us.getEntryManager().getID());
            params.setProperty("startrow", startrow + "");
            params.setProperty("row", row + "");
            params.setProperty("table", us.getEntryManager().getTable().getName());
            return processTemplate(params);
        } else {
            try {
                us.getEntryManager().deleteRow(row);
            } catch (Database2WebException ex) {
                throw new Database2WebException(ex.getMessage(), "/showentries?session="+us.getID()+"&table="+us.getEntryManager().getTable().getName());
            }
            int startrow = ((row - 1) / showentries.pageSize)*showentries.pageSize+1;
            params.setProperty("startrow", startrow + "");
            params.setProperty("session", us.getID());
            params.setProperty("table", us.getEntryManager().getTable().getName());
            params.setProperty("row", row + "");
            // Reloads only after the delete has succeeded, so the next listing no longer shows the
            // removed row.
            us.reload();
            return processTemplate(params);
        }
    }


}
