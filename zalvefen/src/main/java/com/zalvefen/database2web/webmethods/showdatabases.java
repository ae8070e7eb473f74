/*
 * Lists the user's database connections as links to showtables. Before that, it closes any open
 * database and resets the session's state.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;

/**
 * Shows a list of all available databases to the user
 *
 */

public class showdatabases extends MethodManager{


    private showtables tables = null;


    public String run() throws Database2WebException {
        checkSession();
        if (us.databaseIsReady()) us.getDatabaseManager().close();
        us.setDatabaseManager(null);
        us.reset();
        String output = "";
        if (us.isAdministrator()) {
            // Administrators get an extra link with database index -1 for user settings. Each
            // connection link uses its array index.
            output += "<a href=\"/showtables?session="+us.getID()+"&database=-1\"> User settings </a><hr>";
        }
        for (int i=0;i<us.getUserConnectionData().length;i++) {
            output += "<a href=\"/showtables?session="+us.getID()+"&database="+i+"\">" +
                us.getUserConnectionData()[i].getDSNName() + "</a><br>";
        }
        params.setProperty("session", us.getID());
        params.setProperty("result", output);
        return processTemplate(params);
    }


}
