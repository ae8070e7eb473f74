/*
 * Builds the filter form for the session's current table as HTML table rows, one per column that
 * is supported, not auto-increment and not read-only. Each row has a prefix select (blank or not),
 * an operator select chosen by column type, and a value field. Foreign key columns also get a look
 * up button and hidden fields naming the referenced column and table. With a "refill" argument,
 * the form is rebuilt from the CGI arguments saved in the session, so earlier choices reappear.
 * The rows go into params and are rendered through the template, which is the simpler one when the
 * session has a parent.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.objects.ForeignKeys;
import com.zalvefen.database2web.objects.Table;

/**
 * showfilter displays the filter form for the current table.
 */
public class showfilter
       extends MethodManager {

  private showentries entries = null;
  private showtables tables = null;
  private search search = null;

  /**
   * Operator choices for text columns; {colNumber} is replaced per column, so column 3 yields a
   * select named col3_op.
   */
  private final String textInput =
      "<select name=\"col{colNumber}_op\" size=\"1\">" +
      "<option value=\"1\" SELECTED>contains</option>" +
      "<option value=\"9\">equals</option>" +
      "<option value=\"2\">begins with</option>" +
      "<option value=\"3\">ends with</option>" +
      "<option value=\"4\">is empty</option>" +
      "</select>";
  /**
   * Shared by number and date columns, with the first option preselected.
   */
  private final String numberInput =
      "<select name=\"col{colNumber}_op\" size=\"1\">" +
      "<option value=\"9\" SELECTED>=</option>" +
      "<option value=\"5\">&gt;</option>" +
      "<option value=\"6\">&lt;</option>" +
      "<option value=\"7\">&gt;=</option>" +
      "<option value=\"8\">&lt;=</option>" +
      "<option value=\"4\">is empty</option>" +
      "</select>";
  private final String boolInput =
      "<select name=\"col{colNumber}_op\" size=\"1\">" +
      "<option value=\"9\" SELECTED> is </option>" +
      "<option value=\"4\">is empty</option>" +
      "</select>";
  /**
   * Prefix select named colN_prefix, whose blank option is the default.
   */
  private final String preInput =
      "<select name=\"col{colNumber}_prefix\" size=\"1\">" +
      "<option value=\"0\" SELECTED></option>" +
      "<option value=\"10\">not</option>" +
      "</select>";

  public String run() throws Database2WebException {
    boolean refill = false;
    checkSession();

    // refill
    if (cgi.CGI_Arguments.getProperty("refill") != null) {
      refill = true;
      // Column number recorded in the session; its freshly submitted value has to be read before
      // cgi is swapped below, because the current request's arguments are unreachable afterwards.
      String colno = "" + us.getCol();
      String colvalue = "";
      if (cgi.CGI_Arguments.getProperty("c" + colno) != null) {
        colvalue = cgi.CGI_Arguments.getProperty("c" + colno);
      }

      // From here on every lookup reads the arguments saved in the session, not those of this
      // request.
      cgi = us.getCGI();
      // An empty or missing value leaves the saved value for that column unchanged.
      if (!colvalue.equals("")) {
        cgi.CGI_Arguments.setProperty("c" + colno, colvalue);
      }
    }

    boolean showReferenceTable = false;
    // A parent session switches the rendering to simpleshowfilter.htx further down.
    if (us.getParent() != null) {
      showReferenceTable = true;
    }

    String redirect = "/showtables?session=" + us.getID();
    String result = "";
    Table myTable = null;
    try {
      myTable = us.getEntryManager().getTable();
      ForeignKeys fk
          = us.getDatabaseManager().getForeignKeys(myTable.getName());
      int nc = myTable.getNumberOfColums();
      for (int c = 1; c <= nc; c++) {
        // Column indexes run from 1 to nc inclusive; skipped columns produce no row and no form
        // fields.
        if (myTable.columnIsSupported(c) && !myTable.columnIsAutoIncrement(c) &&
            !myTable.columnIsReadOnly(c)) {

          String opStr = "";
          result += "<tr>";
          result += "<td>";

          result += myTable.getColumnName(c);
          result += "</td>";

          // op options - precondition
          result += "<td>";
          if (refill) {
            String tempValue = cgi.CGI_Arguments.getProperty("col" + c + "_prefix");
            // Clears the default selection and then marks the saved option, so a saved prefix "10"
            // turns "10"> into "10" SELECTED>. Without a saved value no option is marked.
            String temp = MethodManager.replace(preInput, " SELECTED", "");
            temp = MethodManager.replace(temp, "{colNumber}", c + "");
            temp = MethodManager.replace(temp, "\"" + tempValue + "\">",
                                         "\"" + tempValue + "\" SELECTED>");

            result += temp;
          }
          else {
            result += MethodManager.replace(preInput, "{colNumber}", c + "");
          }
          result += "</td>";

          // op options
          opStr = "";
          result += "<td>";
          // These are separate ifs, so when several type checks hold, the last one wins (bool over
          // date over number over text). When none holds, no operator select is output.
          if (myTable.columnIsText(c)) {
            opStr = MethodManager.replace(textInput, "{colNumber}", c + "");
          }
          if (myTable.columnIsNumber(c)) {
            opStr = MethodManager.replace(numberInput, "{colNumber}", c + "");
          }
          if (myTable.columnIsDate(c)) {
            opStr = MethodManager.replace(numberInput, "{colNumber}", c + "");
          }
          if (myTable.columnIsBool(c)) {
            opStr = MethodManager.replace(boolInput, "{colNumber}", c + "");
          }
          // refill op options
          if (refill) {
            // Same replace trick as for the prefix, applied to the saved colN_op value.
            String tempValue = cgi.CGI_Arguments.getProperty("col" + c + "_op");
            opStr = MethodManager.replace(opStr, " SELECTED", "");
            opStr = MethodManager.replace(opStr, "\"" + tempValue + "\">",
                                          "\"" + tempValue + "\" SELECTED>");
          }
          result += opStr;
          result += "&nbsp;</td>";

          // value
          result += "<td>";
          if (myTable.columnIsBool(c)) {
            // Boolean values use a select whose empty first option means no value. The saved
            // "true" or "false" is preselected.
            String boolValue = refill ? cgi.CGI_Arguments.getProperty("c" + c) : "";
            result += "<select name=\"c" + c + "\" size=1>";
            result += "<option value=\"\"></option>";
            result += "<option value=\"true\"" + ("true".equals(boolValue) ? " SELECTED" : "") + ">true (yes)</option>";
            result += "<option value=\"false\"" + ("false".equals(boolValue) ? " SELECTED" : "") + ">false (no)</option>";
            result += "</select>";
          }
          else {
            // refill value
            if (refill) {
              // Escaped so that quotes or angle brackets in the earlier input cannot end the value
              // attribute.
              result += "<input size=60 name=\"c" + c + "\" value=\"" +
                  escapeAttribute(String.valueOf(cgi.CGI_Arguments.getProperty("c" + c))) +
                  "\">";
            }
            else {
              result += "<input size=60 name=\"c" + c + "\" value=\"" +
                  "\">";
            }
            // The button name submit_column_N and the hidden frc_column_N and frt_column_N are the
            // names updateentry reads when starting a foreign key look up.
            if (fk.isForeignKey(myTable.getColumnName(c))) {
              result += "&nbsp;<input type=\"submit\" name=\"submit_column_" + c +
                  "\" value=\"look up\">";
              result += "<input type=\"hidden\" name=\"frc_column_" + c + "\" value=\"" +
                  fk.getReferenceColumn(myTable.getColumnName(c)) + "\">";
              result += "<input type=\"hidden\" name=\"frt_column_" + c + "\" value=\"" +
                  fk.getReferenceTable(myTable.getColumnName(c)) + "\">";
            }
          }
          result += "</td>";

          result += "</tr>";
        }
      }
    } catch (Database2WebException ex) {
      // Both failure kinds send the user back to the table list. A NullPointerException arises,
      // for example, when the session has no entry manager yet.
      throw new Database2WebException("Can't create filter page! (1)", redirect);
    } catch (NullPointerException ex) {
      throw new Database2WebException("Can't create filter page! (2)", redirect);
    }

    if (showReferenceTable) {
      this.setTemplate("simpleshowfilter.htx");
    }

    params.setProperty("session", us.getID());
    params.setProperty("database", us.getDatabaseManager().getDatabaseShortName());
    params.setProperty("table", myTable.getName());
    params.setProperty("result", result);

    return processTemplate(params);
  }

  /**
   * Replaces &, <, >, double and single quote with entities and copies every other character, so
   * a"b<c becomes a&quot;b&lt;c.
   */
  private static String escapeAttribute(String value) {
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }
}
