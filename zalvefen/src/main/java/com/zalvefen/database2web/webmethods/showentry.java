/*
 * Builds the edit form for one row of the session's current entry list, or an empty form when row
 * is 0. It needs the entry manager that `showentries` left in the session, and the `entry`
 * argument must match its ID. Each supported column becomes an input named "c<column>", chosen by
 * column type. Foreign-key columns get a "look up" button and hidden reference fields. When the
 * user comes back from the lookup list with "refill", the form values stored in the session are
 * restored, together with the value that was picked.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.objects.ForeignKeys;
import com.zalvefen.database2web.objects.Table;

/** creates an entry, modifies an existing entry

params: session, entry, row
*/

public class showentry extends MethodManager {

	// sub-methods
	private updateentry updateEntry = null;		// updates the given entry
	private showentries elist = null;			// choose entry list
	private showtables showTables = null;				// shows list of allowed tables

	public showentry() {

	}

	public String run() throws Database2WebException {

		int row = 0;
		boolean refill = false;

		checkSession();

		// The picked value must be read before `cgi` is replaced by the stored arguments, because
		// it only exists in the current request. An empty pick keeps the stored value.
		if (cgi.CGI_Arguments.getProperty("refill") != null) {
			refill = true;
			String colno = "" + us.getCol();
			String colvalue = "";
			if (cgi.CGI_Arguments.getProperty("c" + colno) != null) {
				colvalue = cgi.CGI_Arguments.getProperty("c" + colno);
			}
			// restores the stored form arguments, keeping the looked up value
			cgi = us.getCGI();
			if (!colvalue.equals("")) {
				cgi.CGI_Arguments.setProperty("c" + colno, colvalue);
			}
		}


		// A stale or foreign entry ID is rejected, so row numbers always refer to the entry list
		// the user saw.
		if ((us.getEntryManager() == null)
			|| (!(us.getEntryManager().getID().equals(cgi.CGI_Arguments.getProperty("entry"))))
		)
		{
			throw new Database2WebException("Could not get entry!");
		}
		else
		{

			try {
				// Row 0 means a new entry; the row number is not checked against the table size
				// here.
				row = Integer.valueOf(cgi.CGI_Arguments.getProperty("row"));
			} catch (NumberFormatException nfe) {
				throw new Database2WebException("Could not get entry, wrong row!");
			}

			Table myTable = us.getEntryManager().getTable();

			String result = "";
			try {
				ForeignKeys fk = us.getDatabaseManager().getForeignKeys(myTable.getName());

				int nc = myTable.getNumberOfColums();

				String value = "";
				for (int c=1; c<=nc; c++)
				{
					// creates only supported columns
					if ( myTable.columnIsSupported(c) )
					{
						result += "<tr>";
						result += "<td valign=top>";
						result += myTable.getColumnName(c);
						result += "</td>";

						result += "<td>";
						// The value comes from the restored form on refill, from the stored row
						// when editing, or is empty for a new entry. When editing, the row is also
						// recorded in the session.
						if (refill) {
							value = cgi.CGI_Arguments.getProperty("c" + c);
						}
						else if (row > 0) {
							value = us.getEntryManager().getValue(row, c);
							us.setRow(row);
						}
						else {
							value = "";
						}

						if ( myTable.columnIsText(c) ) {
							result += new StringBuffer("<textarea cols=\"60\" rows=\"10\" name=\"c").append(c)
								.append("\">")
								.append(escapeHtml(value))
								.append("</textarea>")
								.toString();
						}
						else if ( myTable.columnIsBool(c) ) {
							// An unchecked checkbox is not submitted, so the hidden field with the
							// same name still sends "false" for that column.
							result += new StringBuffer("<input type=\"hidden\" name=\"c").append(c)
								.append("\" value=\"false\">")
								.toString();
							if (Boolean.valueOf(value)) {
								result += new StringBuffer("<input type=\"checkbox\" name=\"c").append(c)
									.append("\" value=\"true\" checked>")
									.toString();
							}
							else {
								result += new StringBuffer("<input type=\"checkbox\" name=\"c").append(c)
									.append("\" value=\"true\">")
									.toString();
							}
						}
						else if ( myTable.columnIsPassword(c) ) {
							// Stored passwords are never put into the form; the field always
							// starts blank.
							result += new StringBuffer("<input type=\"password\" size=60 name=\"c").append(c)
								.append("\" value=\"\">")
								.toString();
						}
						else {
							result += new StringBuffer("<input size=60 name=\"c").append(c)
								.append("\" value=\"").append(escapeHtml(value)).append("\">")
								.toString();
						}
						// The hidden fields carry the referenced column and table for the lookup
						// named by the submit button's column number.
						if ( fk.isForeignKey(myTable.getColumnName(c)) ) {
							result += new StringBuffer("&nbsp;<input type=\"submit\" name=\"submit_column_").append(c)
								.append("\" value=\"look up\">")
								.toString();
							result += new StringBuffer("<input type=\"hidden\" name=\"frc_column_").append(c)
								.append("\" value=\"").append(fk.getReferenceColumn(myTable.getColumnName(c))).append("\">")
								.toString();
							result += new StringBuffer("<input type=\"hidden\" name=\"frt_column_").append(c)
								.append("\" value=\"").append(fk.getReferenceTable(myTable.getColumnName(c))).append("\">")
								.toString();
						}

						result += "</td>";
						result += "</tr>";
					}
				} // for (int c...
			} catch (Database2WebException d2we) {
				throw new Database2WebException("Can't create entry output!");
			}

			// Finds the first row of the list page that contains this row: row 73 gives
			// (72/50)*50+1 = 51. For row 0, integer division gives 0, so startrow is 1.
			int startrow = ((row - 1) / showentries.pageSize) * showentries.pageSize +1;

			params.setProperty("session", us.getID());
			params.setProperty("entry", us.getEntryManager().getID());
			params.setProperty("row", row + "");
			params.setProperty("startrow", startrow + "");
			params.setProperty("database", us.getDatabaseManager().getDatabaseShortName());
			params.setProperty("table", myTable.getName());
			params.setProperty("result", result);

		return processTemplate(params);
		} // else
	}

	/**
	 * Has the same entity replacement as in `showentries`, so that values are safe inside
	 * textareas and quoted value attributes.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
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
