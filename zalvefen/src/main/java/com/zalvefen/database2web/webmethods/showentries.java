/*
 * Renders one page of a database table's rows as HTML table rows and fills the template parameters
 * for it. The session `us` holds the entry manager that supplies table metadata and cell values;
 * `run` reuses it or asks the session to build a new one from the `table` and `sort` arguments.
 * When the session has a parent, the page works as a lookup list: each row gets a radio button
 * whose value goes back to the parent's form. Otherwise each row gets edit and delete links to
 * `showentry` and `deleteentry`, which identify the row by entry manager ID and row number.
 */
package com.zalvefen.database2web.webmethods;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.objects.Table;

/** Shows the entries of a database table.

params: session, table
*/

public class showentries extends MethodManager {

	// sub-methods
	private showentry showEntry = null;			// edit an existing entry
	private deleteentry deleteEntry = null;			// delete an existing entry
	private showtables showTables = null;			// shows list of all tables in this database
	private showfilter showFilter = null;			// shows filter from selected table

	// number of displayed rows on one page
	public static final int pageSize = 50;

	public showentries() {
	}

	/**
	 * The session is checked first because every later step reads from `us`. The row range is read
	 * from the arguments, clamped to the table size and limited to three pages before the HTML is
	 * built.
	 */
	public String run() throws Database2WebException
	{
		checkSession();

		// A parent session means this list was opened from an entry form's "look up" button, so
		// the return page and the parent's ID are needed later.
		boolean showReferenceTable = false;
		String returnPage = "";
		if (us.getParent() != null) {
			showReferenceTable = true;
			returnPage = us.getParent().getReturnPoint();
		}


		// Starts from the session's current sort column; a non-numeric `sort` argument is ignored
		// and the session's value is kept.
		int sort = us.getSort();
		try {
			if (cgi.CGI_Arguments.getProperty("sort") != null) {
				sort = Integer.valueOf(cgi.CGI_Arguments.getProperty("sort")).intValue();
			}
		} catch (NumberFormatException nfe) { }


		try {
			// The existing entry manager is kept unless "showall" is requested or another table is
			// asked for; keeping it preserves the current filter.
			if (us.entryManagerIsReady(sort)) {
				// entrylist is ready, might still be unfiltered
				if (cgi.CGI_Arguments.getProperty("showall") != null) {
					// delete all filters and sort
					us.reset();
					us.createEntryManager(cgi.CGI_Arguments.getProperty("table"), sort);
				}
				else if (!cgi.CGI_Arguments.getProperty("table").equals(us.getEntryManager().getTable().getName()))
				{
					// a different table is wanted
					us.createEntryManager(cgi.CGI_Arguments.getProperty("table"), sort);
				}
			}
			else {
				// creates a table with all entries, sorted by one column
				us.createEntryManager(cgi.CGI_Arguments.getProperty("table"), sort);
			}
		} catch (Database2WebException wte) {
			// Any failure while building the list sends the user back to the table list of this
			// session.
			throw new Database2WebException(wte.getMessage(),
				"/showtables?session=" + us.getID()
			);
		}

		Table myTable = us.getEntryManager().getTable();

		// This target is used by every later error: the parent's form with "&refill" in reference
		// mode, or the table list otherwise.
		String redirect = "";
		if (showReferenceTable) {
			redirect = new StringBuffer(String.valueOf(returnPage))
				.append("?session=").append(us.getParent().getID())
				.append("&refill")
				.toString();
		}
		else {
			redirect = "/showtables?session=" + us.getID();
		}

		int startRow = 1;
		try {
			if (cgi.CGI_Arguments.getProperty("startRow") != null) {
				startRow = Integer.valueOf(cgi.CGI_Arguments.getProperty("startRow")).intValue();
			}
		}
		catch (NumberFormatException nfe) {
			throw new Database2WebException("wrong startRow!", redirect);
		}

		int endRow = -1;
		try {
			if (cgi.CGI_Arguments.getProperty("endRow") != null) {
				endRow = Integer.valueOf(cgi.CGI_Arguments.getProperty("endRow")).intValue();
			}
			else {
				// Without an explicit end, one page is shown: startRow 1 gives endRow 50.
				endRow = startRow + pageSize -1;
			}
		}
		catch (NumberFormatException nfe) {
			throw new Database2WebException("wrong endRow!", redirect);
		}

		String result = "";

		try {
			int nc = myTable.getNumberOfColums();

			// creates table header
			result += "<tr>";
			// The header's first cell spans the leading cells of each body row: radio and row
			// number (2) in reference mode, or edit, delete and row number (3) otherwise.
			if (showReferenceTable) {
				result += "<td colspan=2><input type=\"submit\" value=\" Select \"></td>";
			}
			else {
				// Row 0 makes `showentry` show an empty form for a new entry.
				result += new StringBuffer("<td colspan=3><a href=\"/showentry?")
					.append("session=").append(us.getID())
					.append("&entry=").append(us.getEntryManager().getID())
					.append("&row=").append(0)
					.append("\">insert</a></td>")
					.toString();
			}

			for (int c=1; c<=nc; c++)
			{
				result += "<td>";
				// Every column except the current sort column becomes a link that reloads this
				// page sorted by that column.
				if (us.getSort() != c) {
					result += new StringBuffer("<a href=\"/showentries?")
						.append("session=").append(us.getID())
						.append("&table=").append(myTable.getName())
						.append("&sort=").append(c)
						.append("\" class=\"blue\"><b>")
						.append(myTable.getColumnName(c))
						.append("</b></a>")
						.toString();
				}
				else {
					result += new StringBuffer("<b>")
						.append(myTable.getColumnName(c))
						.append("</b>")
						.toString();
				}
				result += "</td>";
			}
			result += "</tr>";

			// creates table body
			int NumberOfRows = myTable.getNumberOfRows();

			if (NumberOfRows > 0)
			{
				// Jumps to the start of the last page: with 120 rows and startRow 200,
				// ((120-1)/50)*50+1 = 101.
				if (startRow > NumberOfRows) {
					// startRow cannot be larger than number of rows
					startRow = ((NumberOfRows -1) / pageSize) * pageSize + 1;
				}
				if (startRow < 1) {
					// startRow cannot be smaller 1
					startRow = 1;
				}
				if (startRow > endRow) {
					// endRow cannot be smaller startRow
					endRow = startRow + pageSize -1;
				}
				if (endRow > NumberOfRows) {
					// endRow cannot be larger than number of rows
					endRow = NumberOfRows;
				}
				// Limits one request to about three pages: startRow 1 with endRow 500 gives 500-1
				// = 499 > 150, so endRow becomes 150.
				if (endRow-startRow > (pageSize*3)) {
					// no more than three pages are loaded at one time
					endRow = startRow + (pageSize*3) -1;
				}
				for (int r=startRow; r<=endRow; r++)
				{
					result += "<tr>";
					if (showReferenceTable) {
						// The radio's value comes from the looked-up column, and its name "c<col>"
						// matches the field that `showentry` reads back on refill.
						int colno = myTable.getColumnNumber(us.getColName());
						String targetColno = "" + us.getParent().getCol();

						result += new StringBuffer("<td align=center>")
							.append("<input type=\"radio\" name=\"c").append(targetColno).append("\" value=\"").append(escapeHtml(us.getEntryManager().getValue(r, colno))).append("\">")
							.append("</td>")
							.toString();
					}
					else {
						// creates edit and delete link
						result += new StringBuffer("<td><a href=\"/showentry?")
							.append("session=").append(us.getID())
							.append("&entry=").append(us.getEntryManager().getID())
							.append("&row=").append(r)
							.append("\">edit</a></td>")
							.toString();
						result += new StringBuffer("<td><a href=\"/deleteentry?")
							.append("session=").append(us.getID())
							.append("&entry=").append(us.getEntryManager().getID())
							.append("&row=").append(r)
							.append("\">delete</a></td>")
							.toString();
					}

					// creates row number
					result += new StringBuffer("<td>")
						.append(r)
						.append("</td>")
						.toString();

					// creates columns
					for (int c=1; c<=nc; c++)
					{
						String align = "";
						if (myTable.columnIsNumber(c)) {
							align = "align=right";
						}

						result += new StringBuffer("<td ")
							.append(align).append(">")
							.toString();

						String value;
						if (myTable.columnIsPassword(c)) {
							// Password columns are never read, only masked.
							value = "***";
						}
						else {
							value = us.getEntryManager().getValue(r, c);
						}
						// Empty cells get a non-breaking space. Longer values are cut to 100
						// characters before escaping, so the escaped text can be longer.
						if (value.equals("")) {
							value = "&nbsp;";
						}
						else {
							if (value.length() > 100) {
								value = value.substring(0,100) + " ...";
							}
							value = escapeHtml(value);
						}
						result += value;

						result += "</td>";
					}
					result += "</tr>";
				}
			}
			else {
				// An empty table reports rows 0 to 0.
				startRow = 0; endRow = 0;
			}
		}
		catch (Database2WebException d2we) {
			throw new Database2WebException("Can't create table output!", redirect);
		}

		// loads template depending on type
		if (showReferenceTable) {
			// Only reference mode sets its own template, plus the parent's session and return page
			// for the select form.
			setTemplate("showreferencetable.htx");
			params.setProperty("parent_session", us.getParent().getID());
			params.setProperty("returnPage", returnPage);
		}

		// shows link "show all" if content is filtered
		if (us.filtered()) {
			params.setProperty("showall", "<a href=\"/showentries?session=" + us.getID() + "&table=" + cgi.CGI_Arguments.getProperty("table") + "&showall\" class=\"menu\">show all</a> |");
			params.setProperty("filtered", "(filtered)");
		}
		else  {
			params.setProperty("showall", "");
			params.setProperty("filtered", "");
		}

		// sets parameters
		params.setProperty("session", us.getID());
		params.setProperty("database", us.getDatabaseManager().getDatabaseShortName());
		params.setProperty("table", cgi.CGI_Arguments.getProperty("table"));
		// Previous and next starts are not clamped: startRow 1 gives pstartrow -49, and the
		// template gets them as they are.
		params.setProperty("pstartrow", String.valueOf(startRow - pageSize));
		params.setProperty("startrow", String.valueOf(startRow));
		params.setProperty("endrow", String.valueOf(endRow));
		params.setProperty("nstartrow", String.valueOf(startRow + pageSize));
		params.setProperty("NumberOfRows", String.valueOf(myTable.getNumberOfRows()));
		params.setProperty("result", result);

		return processTemplate(params);
	}

	/**
	 * Replaces the five HTML-special characters with entities so that cell text is safe both as
	 * element content and inside quoted attributes; null is returned unchanged.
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
