/*
 * Handles submission of the single-entry form. Without an "update" argument it looks for a pressed
 * look up button. It then saves the form arguments in the session and opens a child session that
 * records the referenced column. Finally it redirects to the referenced table's entry list.
 * Otherwise it collects the submitted column values, updates the given row or inserts a new one,
 * reloads the session and renders the page that contains the row.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.UserSession;
import com.zalvefen.database2web.objects.Table;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * updateentry updates a certain entry
 */
public class updateentry
       extends MethodManager {

private showentries elist = null;

  /**
   * this method updates a single entry of a certain table,
   * or redirects to a foreign key look up
   */
  public String run() throws Database2WebException {
    int row = 0;
    checkSession();

    // look up for a fk?
    if (cgi.CGI_Arguments.getProperty("update") == null) {

      String targetColumn = "";
      // Saved here so the form can later be rebuilt from these arguments.
      us.setCGI(cgi);
      Enumeration cgi_args = cgi.CGI_Arguments.keys();
      while(cgi_args.hasMoreElements()) {
        String param = (String)cgi_args.nextElement();
        // The column number is the parameter name minus the prefix; if no parameter carries the
        // prefix, control falls through to the update path.
        if(param.startsWith(WEBMETHOD_lookup_submit_prefix)) {
          targetColumn = param.substring(WEBMETHOD_lookup_submit_prefix.length());
          UserSession newus =
              us.createChildSession(sm);
          // The parent session keeps the column number and return point, while the child gets the
          // referenced column name from the hidden frc_column_N field.
          us.setCol(Integer.parseInt(targetColumn));
          us.setReturnPoint("/showentry");
          newus.setCol(cgi.CGI_Arguments.getProperty("frc_column_" + targetColumn));
          try {
            // The referenced table name from frt_column_N is URL-encoded as ISO8859_1.
            params.setProperty("redirect", "/showentries?session=" + newus.getID() +
                               "&table=" +
                               URLEncoder.encode(cgi.CGI_Arguments.getProperty("frt_column_" +
                targetColumn), "ISO8859_1"));
          }
          catch (UnsupportedEncodingException ex) {
            throw new Database2WebException("Can't map column type! " + ex.getMessage());
          }
          this.setTemplate("redirect.htx");
          return processTemplate(params);
        }
      }  // end of while
    } // end of if look up for fk

    if (us.getEntryManager() == null) {
      throw new Database2WebException("Could not get entry!");
    }
    Table myTable = us.getEntryManager().getTable();
    String redirect = "/showentries?session=" + us.getID() + "&table=" +
        myTable.getName();
    try {
      // A missing "row" also ends up here, since Integer.valueOf(null) throws
      // NumberFormatException.
      row = Integer.valueOf(cgi.CGI_Arguments.getProperty("row"));
    }
    catch (NumberFormatException ex) {
      throw new Database2WebException("Could not get entry, wrong row!",
                                          redirect);
    }

    redirect = "/showentries?session=" + us.getID() + "&table=" +
        myTable.getName() + "&row=" + row;

    // only update if the submitted entry belongs to the current entry manager
    if (us.getEntryManager() != null && us.getEntryManager().getID().equals(
        cgi.CGI_Arguments.getProperty("entry"))) {

      try {
        int nc = myTable.getNumberOfColums();
        Properties cols = new Properties();
        // Only columns present in the request are passed on, keyed by their Integer column number
        // (1..nc).
        for (int i = 1; i <= nc; i++) {
          String value = cgi.CGI_Arguments.getProperty("c" + i);
          if (value != null) {
            cols.put(new Integer(i), value);
          }
        }

        // Row 0 or below means a new entry, so it is inserted instead of updated.
        if (row > 0) {
          us.getEntryManager().setValue(row, cols);
        }
        else {
          us.getEntryManager().insertValue(cols);
        }
      }
      catch (Database2WebException ex) {
        // Reloading drops the session's pending changes before the error redirects to the row.
        us.reload(); // discard irregular proposed changes
        throw new Database2WebException(ex.getMessage(), redirect);
      }

      // Start of the page containing the row: with a page size of 20, row 45 gives (44/20)*20+1 =
      // 41. Row 0 gives (-1/20)*20+1 = 1, since integer division truncates toward zero.
      int startrow = ((row - 1) / showentries.pageSize) * showentries.pageSize + 1;
      params.setProperty("session", us.getID());
      params.setProperty("table", myTable.getName());
      params.setProperty("row", startrow + "");

      // Reloaded after a successful write, so the next listing shows the stored data.
      us.reload();
      return processTemplate(params);
    }

    // give an error message
    throw new Database2WebException("Could not get entry!", redirect);
  }
}
