/*
 * Resets the session and, if no database is open yet, opens one chosen by the "database" index
 * argument from the user's connection data. Any failure there redirects to the database list. It
 * then lists every table of that database as a link to showentries for the same session and
 * renders the list through the template.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.db.DatabaseManager;
import com.zalvefen.database2web.objects.Tables;

/**
 * showtables lists the tables of the selected database as links.
 */
public class showtables
       extends MethodManager {

  private showentries entries = null;
  private showdatabases databases = null;
  private info info = null;

  public String run() throws Database2WebException {
    int database = -1;
    checkSession();

    // reset
    us.reset();

    String redirect = "/showdatabases?session=" + us.getID();
    // An already prepared database manager is reused, so the argument is only needed on the first
    // call.
    if (!us.databaseIsReady()) {
      if (cgi.CGI_Arguments.getProperty("database") == null) {
        throw new Database2WebException("Database not found!", redirect);
      }

      // get database information
      try {
        // A non-numeric index is reported as an unknown database.
        database = Integer.valueOf(cgi.CGI_Arguments.getProperty("database"));
      }
      catch (NumberFormatException ex) {
        throw new Database2WebException("Database not found!", redirect);
      }
      // Only the upper bound is checked here. With three connections, "3" is rejected, while a
      // negative index reaches the branches below.
      if(database >= us.getUserConnectionData().length) {
        throw new Database2WebException("Database not found!", redirect);
      }

      if (database >= 0) {
        // The encoding is copied from the same connection entry before the manager is built.
        us.encoding = us.getUserConnectionData()[database].getEncodingName();
        us.setDatabaseManager(
            new DatabaseManager(us.getUserConnectionData()[database].getDriverName(),
                                us.getUserConnectionData()[database].getURL(),
                                us.getUserConnectionData()[database].getDSNName(),
                                us.getUsername(),
                                us.getPassword()));
      }
      else if (us.isAdministrator()) {
        // A negative index opens the built-in HSQLDB database, and only for administrators; anyone
        // else gets the error below.
        us.setDatabaseManager(new DatabaseManager("org.hsqldb.jdbcDriver",
                                                  "jdbc:hsqldb:hsql/",
                                                  "database2webxxl",
                                                  "database2webxxl",
                                                  "database2webxxl"));
      }
      else {
        throw new Database2WebException("Database not found!", redirect);
      }
    }

    // get table information
    Tables tables =
        us.getDatabaseManager().getTables();
    String output = "";

    // One link per table, carrying the session ID and table name as query parameters.
    for(int i = 0; i< tables.size(); i++) {
      output +=
          "<a href=\"showentries?session=" + us.getID() +
          "&table=" + tables.get(i) + "\">" +
          tables.get(i) + "</a><br>";
    }

    params.setProperty("session", us.getID());
    params.setProperty("database", us.getDatabaseManager().getDatabaseShortName());
    params.setProperty("result", output);

    return processTemplate(params);
  }
}
