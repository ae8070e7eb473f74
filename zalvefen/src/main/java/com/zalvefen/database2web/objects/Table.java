/*
 * Wraps a JDBC ResultSet for one named table. It answers column-type questions from the result
 * set's metadata and offers the cursor, read, update, insert and delete calls the rest of the code
 * uses. When the result set is forward-only, these calls are emulated. Each row read is cached as
 * a Vector of column values, with text held as StringReader objects. Changes are written with its
 * own SQL statements, whose WHERE clause is built from the table's primary keys. Otherwise every
 * call passes straight to the ResultSet. getValue turns cells into locale-formatted strings, and
 * insertRow/updateRow parse those strings back through Number2Str and Date2Str before binding them
 * as parameters.
 */
package com.zalvefen.database2web.objects;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.db.DatabaseManager;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Vector;

public class Table {

	
	private ResultSet rs = null; //hold data; if database does not support ResultSet.TYPE_SCROLL_SENSITIVE need to read completely first and move manually
	private ResultSetMetaData rsmd = null;
	/**
	 * Row count supplied by the caller and never checked against the data; the emulated insertRow
	 * and deleteRow keep it in step by adding or subtracting one.
	 */
	private int count = 0;
	private String name = "";	
	
	public Table (String table, ResultSet rs_,int c) throws Database2WebException {
		
		rs = rs_;
		
		try {
			
			// forward_only_cursor is declared further down, but field initializers run before the
			// constructor body, so its false default cannot overwrite the value set here.
			if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY)
				forward_only_cursor = true;
				
			name = table;
			rsmd = rs_.getMetaData(); //get description of columns
			count = c;
			
		} catch (SQLException ex) {
			// The SQLException from getType or getMetaData is replaced, so its message and cause
			// are not passed on.
			throw new Database2WebException("Can't get MetaData of ResultSet!");
		}
		
	}
	
	// get the number of rows
	public int getNumberOfRows () {
		return count;
	}
	
	public int getNumberOfColums () throws Database2WebException {		
		try {
			return rsmd.getColumnCount();
		} catch (SQLException ex) {
			throw new Database2WebException ("Can't get number of colums!");
		}		
	}
	
	// get the name of the table
	public String getName () {
		return name;
	}
	
	public String getColumnName (int c) throws Database2WebException {		
		try {
			return rsmd.getColumnName(c);
		} catch (SQLException ex) {
			throw new Database2WebException ("Can't get column name");
		}	
	}	
	
	public int getColumnNumber (String col) throws Database2WebException {		
		try {
			// Returns the 1-based index JDBC uses, the same numbering every column method in this
			// class takes.
			return rs.findColumn(col);
		} catch (SQLException ex) {
			throw new Database2WebException ("Can't get column number!");
		}	
	}	
	
	// get the description of columns
	public ResultSetMetaData getResultSetMetaData () {
		return rsmd;
	}
	
	// return primary keys
	public PrimaryKeys getPrimaryKeys () {
		PrimaryKeys list = new PrimaryKeys();
		try {
			//get primary keys
  			ResultSet rsx = rs.getStatement().getConnection().getMetaData().getPrimaryKeys(null, null, getName());
			try {
				while(rsx.next())
					list.add(rsx.getString("COLUMN_NAME"));
			} finally {
				rsx.close();
			}
			
		} catch (SQLException e) {	
		}
		// A SQLException is swallowed, so a failed lookup returns an empty or partial list;
		// deleteRow and updateRow treat an empty list as a table without a primary key.
		return list;
	}
	
	public boolean columnIsNumber (int c) throws Database2WebException {
		int myType = 0;
		try {
			myType = rsmd.getColumnType(c);		
			// Only these eight JDBC type codes count as numeric; any other code, REAL for example,
			// returns false and is handled as a plain object elsewhere.
			switch (myType) {
	            case Types.NUMERIC:
	            case Types.DECIMAL:
	            case Types.BIGINT:
	            case Types.DOUBLE:	  
	            case Types.FLOAT:    	            
	            case Types.TINYINT:	            
	            case Types.SMALLINT:
	            case Types.INTEGER:
	                return true;
	            default:
	                return false;
	        }
		} catch (SQLException ex) {
			throw new Database2WebException ("Can't get type of column 1 ("+c+")");
		}		
	}
	
	public boolean columnIsDate (int c) throws Database2WebException {
		int myType = 0;
		try {
			myType = rsmd.getColumnType(c);		
			switch (myType) {
	            case Types.DATE:
	            case Types.TIME:
	            case Types.TIMESTAMP:	           
	                return true;
	            default:
	                return false;
	        }
		} catch (SQLException ex) {
			throw new Database2WebException ("Can't get type of column 2 ("+c+")");
		}		
	}
	
	public boolean columnIsText(int c) throws Database2WebException { 
		int myType = 0;
		String name = "";
		try {
			// When the driver reports a class name, that name alone decides; the
			// CHAR/VARCHAR/LONGVARCHAR type codes are consulted only if getColumnClassName throws.
			name = rsmd.getColumnClassName(c);
			if (name.equals("java.lang.String"))
				return true;
			return false;
		} catch (SQLException ex) {			
			try {
				myType = rsmd.getColumnType(c);		
				switch (myType) {
		            case Types.LONGVARCHAR:
		            case Types.CHAR:
		            case Types.VARCHAR:	           
		                return true;
		            default:
		                return false;
		        }
			} catch (SQLException e) {
				throw new Database2WebException("Can't get type of column 1 ("+c+")");
			}
		}	
	}	
	
	public boolean columnIsSupported(int c) throws Database2WebException {
		// A column passing any one test is supported; insertRow and updateRow skip every column
		// that passes none, so such columns are never written.
		if (columnIsBool (c) || columnIsDate(c) || columnIsNumber(c) || columnIsText(c) || columnIsPassword(c))
			return true;
		return false;
	}

	public boolean columnIsPassword (int c) {
		try {
			// A password column must be of type OTHER or JAVA_OBJECT and be named password in any
			// letter case; errors are printed and give false.
			if (rsmd.getColumnType(c) == Types.OTHER || rsmd.getColumnType(c) == Types.JAVA_OBJECT)
				if (getColumnName(c).compareToIgnoreCase("password") == 0)
					return true;
		} catch (SQLException ex) {			
			ex.printStackTrace();				
		} catch (Database2WebException ex) {
			ex.printStackTrace();				
		}
		return false;
	}	
	
	public boolean columnIsBool (int c) throws Database2WebException {		
		try {
			// As in columnIsText, the class name decides and the BOOLEAN type code is only a
			// fallback for when that call throws.
			if (rsmd.getColumnClassName(c).equals("java.lang.Boolean"))
				return true;
			return false;
		} catch (SQLException ex) {			
			try {
				if (rsmd.getColumnType(c) == Types.BOOLEAN)
					return true;
				return false;					
			} catch (SQLException e) {
				throw new Database2WebException("Can't get column type");
			}
		}		
	}
	
	public boolean columnIsAutoIncrement (int c) throws Database2WebException {		
		try {
			return rsmd.isAutoIncrement(c);			
		} catch (SQLException ex) {
			throw new Database2WebException("Can't get column info: AutoIncrement");
		}		
	}

	public boolean columnIsReadOnly (int c) throws Database2WebException {		
		try {
			return rsmd.isReadOnly(c);		
		} catch (SQLException ex) {
			throw new Database2WebException("Can't get column info: ReadOnly");
		}		
	}

	public boolean columnIsRequired (int c) throws Database2WebException {		
		try {
			// Zero is ResultSetMetaData.columnNoNulls; columnNullableUnknown counts as not
			// required.
			return rsmd.isNullable(c) == 0;
		} catch (SQLException ex) {
			throw new Database2WebException("Can't get column info: IsRequired");
		}		
	}

	public boolean isMySQL () {
		try {
			// A case-insensitive substring match on the product name; any metadata error answers
			// false.
			if (rs.getStatement().getConnection().getMetaData().getDatabaseProductName().toLowerCase().indexOf("mysql") != -1)
				return true;
			return false;
		} catch (SQLException ex) {
			return false;
		}
	}

	public void close () {
		try {
			Statement st = rs.getStatement();
			// The statement is fetched before the result set is closed, because getStatement
			// throws on a closed ResultSet; this closes both the result set and the statement that
			// produced it.
			rs.clearWarnings();rs.close();
			st.clearWarnings();st.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Parses with the default-locale NumberFormat and returns the locale-free Number.toString
	 * form. In a US locale, "1,234.5" gives 1234.5 and "12" gives 12; parsing stops at the first
	 * character it cannot read, so "12abc" gives 12.
	 */
	public static String Number2Str (String value) throws Database2WebException {
		NumberFormat nf = NumberFormat.getInstance();
		Number n = null;
		try {
			n = nf.parse(value);
		} catch (ParseException ex) {
			throw new Database2WebException("Number in wrong format! ("+value+")");
		}
		return n.toString();
	}
	
	/**
	 * Parses with the same default-locale date format that getValue uses for DATE cells, so a
	 * shown value round-trips. It returns the Timestamp.toString form that insertRow and updateRow
	 * pass to Timestamp.valueOf, with the time at local midnight.
	 */
	public static String Date2Str (String value) throws Database2WebException {
		DateFormat df = DateFormat.getDateInstance();
		Date dt = null;
		try {
			dt = new Date(df.parse(value).getTime());
		} catch (ParseException ex) {
			throw new Database2WebException("Date/Time in wrong format! ("+value+")");
		}
		return new Timestamp(dt.getTime()).toString();
	}
	
	private static BigDecimal numberValue (String value) throws Database2WebException {
		try {
			// Going through Number2Str first hands BigDecimal a locale-free string; a
			// NumberFormatException from BigDecimal is reported like a parse error.
			return new BigDecimal(Number2Str(value));
		} catch (NumberFormatException ex) {
			throw new Database2WebException("Number in wrong format! ("+value+")");
		}
	}
		

	/**
	 * Cache of rows read so far in emulated mode: entry r-1 holds row r, rows added by insertRow
	 * go at the end, and rows deleted by deleteRow are removed.
	 */
	private Vector results = new Vector();
	private boolean forward_only_cursor = false;
	/**
	 * Working copy of the current row; the update calls change it and the emulated getters read
	 * from it.
	 */
	private Vector curRowData = null;
	private boolean curRowDataUpdated = false;
	private boolean curRowDataInserted = false;
	private boolean wasNull = false;
	/**
	 * 1-based number of the row last selected by absolute; updateRow uses it to find the cached
	 * entry.
	 */
	private int curRowNumber = 0;
		
	
	/**
	 * Abstraction of method of ResultSet. Emulates it for TYPE_FORWARD_ONLY.
	 */	 
	 
	public boolean absolute (int r) throws SQLException {
		// Rows up to results.size() come from the cache. Beyond that, the missing rows are read
		// from the cursor in order; with 3 cached and r = 5, rows 4 and 5 are read and row 5
		// becomes current. Vector.clone is shallow, so cache and working copy share the same
		// Reader objects.
		if (forward_only_cursor) {
			
			int curRow = results.size(); //rows read so far, with inserted and without deleted rows
			if (curRow >= r && results.size() >= r) { //already read from database?
							  
				if (r > results.size())
					throw new SQLException ("Can't move to row(3)("+r+")");
							
				curRowData = (Vector)((Vector)results.elementAt(r-1)).clone(); //get copy
						
			} else {
				for (int i=curRow;i<r;i++) {
					if (!rs.next())
						throw new SQLException ("Can't move to row(2)("+r+")");
					curRowData = readRow();
					if (curRowData == null)
						throw new SQLException ("Can't move to row(1)("+r+")");
					results.add(curRowData.clone()); //save copy in results
				}
			}
			
			// Moving always clears the update and insert flags, so edits not yet written with
			// updateRow or insertRow are dropped.
			curRowNumber = r;
			wasNull = false;
			curRowDataUpdated = false;
			curRowDataInserted = false;
			
			return true;					
		}
		return rs.absolute(r);
	}
	
	/**
	 * Read all colums values of next row.
	 */
	private Vector readRow () throws SQLException {		
		// Text columns are stored as StringReader so getCharacterStream can hand them out again.
		// Columns are tested in a fixed order: text, TIMESTAMP, DATE, number, then any other
		// object. A Database2WebException from these checks makes the method return null, which
		// absolute turns into a SQLException.
		try {
			int nc = getNumberOfColums();
			Vector row = new Vector();
			for (int i=1;i<=nc;i++) {
				if (columnIsText(i)) {
					String s = rs.getString(i);
					row.add(s != null ? new StringReader(s) : null);
				}
				else if (rsmd.getColumnType(i) == Types.TIMESTAMP)
					row.add(rs.getTimestamp(i));
				else if (rsmd.getColumnType(i) == Types.DATE)
					row.add(rs.getDate(i));
				else if (columnIsNumber(i))
					row.add(rs.getBigDecimal(i));
				else
					row.add(rs.getObject(i));
			}
			return row;
		} catch (Database2WebException ex) {			
		}		
		return null;
	}
		
	/**
	 * Abstraction of method of ResultSet. Emulates it for TYPE_FORWARD_ONLY.
	 */

	public void updateCharacterStream(int columnIndex,
				java.io.Reader reader, int length) throws SQLException  {
					
		// The length argument is ignored in emulated mode; a null reader is stored as a
		// NullObject, which getInternValue reads back as null.
		if (forward_only_cursor) {
			
			if (reader != null)
				curRowData.setElementAt(reader, columnIndex-1);
			else
				curRowData.setElementAt(new NullObject(), columnIndex-1);
			curRowDataUpdated = true;
				
		} else
			rs.updateCharacterStream(columnIndex, reader, length);
		
	}
	
	/**
	 * Abstraction of method of ResultSet. Emulates it for TYPE_FORWARD_ONLY.
	 */
	public void updateObject (int columnIndex, Object value)	throws SQLException  {
			
		if (forward_only_cursor) {
			
			if (value != null)
				curRowData.setElementAt(value, columnIndex-1);	
			else 
				curRowData.setElementAt(new NullObject(), columnIndex-1);
			curRowDataUpdated = true;
					
		} else
			rs.updateObject(columnIndex, value);		
	}
	
	/**
	 * Abstraction of method of ResultSet. Emulates it for TYPE_FORWARD_ONLY.
	 */	
	public void deleteRow () throws SQLException {
		
		// The WHERE clause matches each primary key column against its getValue string from the
		// current row, so the key values must still be those read from the database.
		if (forward_only_cursor) {				
										
			PrimaryKeys pr = getPrimaryKeys();			
						
			if (pr.size() == 0)
				throw new SQLException ("Error deleting record. Table has no primary key!");
			
			Query Q = new Query (this, Query.BOOL_and);			
			try {
				for (int i=0;i<pr.size();i++) {
					int cn = getColumnNumber(pr.get(i));
					Q.addField (cn, 0, Query.OP_equals, getValue(cn));
				}
			} catch (Database2WebException ex) {
				throw new SQLException("Error deleting record.");
			}												
		
			String SQL = "delete from " + getName() + " where "+Q.getCriteria();
			Statement st = rs.getStatement().getConnection().createStatement();
			try {
				st.executeUpdate(SQL);
			} finally {
				st.close();
			}
			// Vector.remove(Object) compares entries element by element, and curRowData is a
			// shallow clone of its cached row, so the first equal entry goes; later rows move down
			// one number.
			results.remove(curRowData); //remove from results
			// With no current row left, the caller must move with absolute before reading cells
			// again.
			curRowData = null;	
			count--;
			
		} else
			rs.deleteRow();		
	}
	
	/**
	 * Abstraction of method of ResultSet. Emulates it for TYPE_FORWARD_ONLY.
	 */
	public void moveToInsertRow () throws SQLException  {
		if(forward_only_cursor) {			
						
			// Refused while an insert or an update is pending, so at most one set of edits is held
			// in curRowData at a time.
			if (curRowDataInserted || curRowDataUpdated)
				throw new SQLException ("Insert row error (1)");
			
			curRowDataInserted = true;
			
			try {
				// Every column starts as a NullObject, so columns never set read back as an empty
				// string through getValue and are written as SQL null by insertRow.
				curRowData = new Vector ();
				int nc = getNumberOfColums();
				for (int i=1;i<=nc;i++) 					
					curRowData.add (new NullObject());	
			} catch (Database2WebException ex) {
				throw new SQLException (ex.getMessage());
			}		
			
		} else 
			rs.moveToInsertRow();			
	}
		
	/**
	 * Abstraction of method of ResultSet. Emulates it for TYPE_FORWARD_ONLY.
	 */

	public void insertRow () throws SQLException  {
		if (forward_only_cursor) {
			
			if (!curRowDataInserted)
				throw new SQLException ("insert row error (2)");			
					
			String columnnames = "";
			String values = "";
			Vector objects = new Vector ();
			
			try {
				
				int nc = getNumberOfColums();
				for (int i=1;i<=nc;i++) {
					
					if (!columnIsSupported(i))
						continue;
					
					if (columnnames.length() > 0)
						columnnames += ",";
					columnnames += getColumnName(i);
					
					if (values.length() > 0)
						values += ",";
						
					String v = getValue(i);
					
					// An empty string becomes a literal null in the SQL, and anything else becomes
					// a ? placeholder bound in column order. For id INTEGER unset, name VARCHAR
					// "abc" and a set DATE column, this gives values (null,?,?) with two bound
					// objects. An empty text value is therefore also stored as null.
					if (!v.equals("")) {
						
						if (columnIsPassword(i)) {
							objects.add(curRowData.get(i-1)); //get password object
						} else if (columnIsText(i)) {
							objects.add(v);
						} else if (rsmd.getColumnType(i) == Types.DATE) { //right data format!
							objects.add(Timestamp.valueOf(Date2Str (v)));
						} else if (columnIsNumber(i)) {
							objects.add(numberValue (v));
						} else {
							objects.add(getInternValue(i-1));
						}
						v = "?";
						
					} else
						v = "null";
					
					values += v;
						
				}
				
			} catch (Database2WebException ex) {
				throw new SQLException ("insert row error (3)");
			}
				
			String SQL = "insert into " + getName() + " (" + columnnames + ") values (" + values + ")";
			
			//add permanently to database
			PreparedStatement pst = rs.getStatement().getConnection().prepareStatement (SQL);
			try {
				for (int j=0;j<objects.size();j++ )
					pst.setObject (j+1, objects.get(j));
				pst.executeUpdate ();
			} finally {
				pst.close();
			}
				
			// The working row itself, not a copy, becomes the last cached row, so it is reached as
			// row number results.size().
			results.add(curRowData); //and add also into results
			count++;
			
			// Only the insert flag is reset; curRowNumber is left unchanged.
			curRowDataInserted = false;
				
		} else
			rs.insertRow();	
	}
	
	/**
	 * Abstraction of method of ResultSet. Emulates it for TYPE_FORWARD_ONLY.
	 */
	public void updateRow () throws SQLException  {
		
		if (forward_only_cursor) {
			
			//set values of current cell into database, copy of cell is stored in results

			if (!curRowDataUpdated)
				throw new SQLException ("update row error (1)");			
					
			String columnValuePairs = "";
			Vector objects = new Vector ();
			
			try {				
				int nc = getNumberOfColums();
				for (int i=1;i<=nc;i++) {					
					// The SET list is built the same way as insertRow builds its values: empty
					// strings give null, and everything else gives a bound placeholder.
					if (!columnIsSupported(i))
						continue;
					
					if (columnValuePairs.length() > 0)
						columnValuePairs += ",";
					columnValuePairs += getColumnName(i);
					columnValuePairs += "=";
												
					String v = getValue(i);
					
					if (!v.equals("")) {											
						if (columnIsText(i)) {
							objects.add(v);
						} else if (columnIsPassword(i)) {
							objects.add(curRowData.get(i-1)); //get password object
						} else if (rsmd.getColumnType(i) == Types.DATE) { //right data format!
							objects.add(Timestamp.valueOf(Date2Str (v)));
						} else if (columnIsNumber(i)) { 
							objects.add(numberValue (v));
						} else {
							objects.add(getInternValue(i-1));
						}
						v = "?";
					} else
						v = "null";
					
					columnValuePairs += v;				
				}
				
			} catch (Database2WebException ex) {
				throw new SQLException ("update row error (2)");
			}						
		
			//update stored data with new data
			Vector updatedData = curRowData;
			// Reloads the cached, unedited row so the primary key criteria use the old key values;
			// this lets an update change a key column. If the table has no primary key, the
			// exception below comes after this reload, and the edits are gone.
			absolute (curRowNumber);			
											
			PrimaryKeys pr = getPrimaryKeys();	
			
			if (pr.size() == 0)
				throw new SQLException ("Error updating record. Table has no primary key!");
				
			Query Q = new Query (this, Query.BOOL_and);			
			try {
				for (int i=0;i<pr.size();i++) {
					int cn = getColumnNumber(pr.get(i));
					Q.addField (cn, 0, Query.OP_equals, getValue(cn));
				}
			} catch (Database2WebException ex) {
				throw new SQLException("Error updating record.");
			}									
							
			//build SQL
			String SQL = "update " + getName() + " SET " + columnValuePairs + " where "+Q.getCriteria();
							
			//update permanently
			PreparedStatement pst = rs.getStatement().getConnection().prepareStatement (SQL);
			try {
				for (int j=0;j<objects.size();j++ )
					pst.setObject (j+1, objects.get(j));
				pst.executeUpdate ();
			} finally {
				pst.close();
			}
						
			curRowDataUpdated = false;			
			
			//store updated stored data
			results.setElementAt(updatedData, curRowNumber - 1);
			// The edited row replaces the cached entry, and moving again makes a fresh copy of it
			// the current row with the flags cleared.
			absolute (curRowNumber);				
			
		} else
			rs.updateRow();		
	}

	/**
	 * Abstraction of method of ResultSet. Emulates it for TYPE_FORWARD_ONLY.
	 */
	public Reader getCharacterStream (int columnIndex)	throws SQLException {
								
		if (forward_only_cursor) {
								
			wasNull = false;
			Object o = getInternValue(columnIndex-1);
			if (o == null) {
				wasNull = true;
				return new StringReader ("");				
			}
			Reader r = (Reader)o;
										
			try {
				// StringReader.reset goes back to the start, so the same cached reader can be read
				// again on every call.
				r.reset();
				return r;			
			} catch (IOException ex) {
				throw  new SQLException ("Can't get string");
			}
			
		} 
		
		return rs.getCharacterStream(columnIndex);		
		
	}
	
	public Timestamp getTimestamp (int columnIndex) throws SQLException {
		
		if (forward_only_cursor) {
			
			wasNull = false;
			Object o = getInternValue(columnIndex-1);
			if (o == null) {
				wasNull = true;
				return null;
			}
			return (Timestamp)o;		
			
		} 
		
		return rs.getTimestamp(columnIndex);		
	}
	
	public Date getDate (int columnIndex) throws SQLException {
		
		if (forward_only_cursor) {
			
			wasNull = false;
			Object o = getInternValue(columnIndex-1);
			if (o == null) {
				wasNull = true;
				return null;
			}
			return (Date)o;		
			
		} 
		
		return rs.getDate(columnIndex);		
	}
	
	public double getDouble (int columnIndex) throws SQLException {
		
		if (forward_only_cursor) {
			
			wasNull = false;
			Object o = getInternValue(columnIndex-1);
			if (o == null) {
				wasNull = true;
				return 0;				
			}
			// Like JDBC, a null cell gives 0, and wasNull tells it apart from a real zero.
			return ((Number)o).doubleValue();		
			
		} 
		
		return rs.getDouble(columnIndex);		
	}	
	
	public BigDecimal getBigDecimal (int columnIndex) throws SQLException {
		
		if (forward_only_cursor) {
			
			wasNull = false;
			Object o = getInternValue(columnIndex-1);
			if (o == null) {
				wasNull = true;
				return null;				
			}
			// Goes through toString, so any cached Number or numeric text becomes a BigDecimal; a
			// Double of 1234.5 gives 1234.5.
			return new BigDecimal(o.toString());		
			
		} 
		
		return rs.getBigDecimal(columnIndex);		
	}	
		
	public Object getObject (int columnIndex) throws SQLException {
		
		if (forward_only_cursor) {
			
			wasNull = false;
			Object o = getInternValue(columnIndex-1);
			if (o == null) {
				wasNull = true;
			}
			return o;			
			
		} 
		
		return rs.getObject(columnIndex);
	}
	
	public boolean wasNull () throws SQLException  {
		// In emulated mode this reflects only the last call to one of the emulated getters above.
		if (forward_only_cursor)
			return wasNull;
		return rs.wasNull();
	}
	
	/**
	 * Convert NullObject to Null
	 */	 
	private Object getInternValue(int c) {
		
		try {
			// c is 0-based here; an index outside the row gives null instead of an exception.
			Object o = curRowData.elementAt(c);			
			if (o == null || o instanceof NullObject)
				return null;
			return o;
		} catch (ArrayIndexOutOfBoundsException ex) {			
		}
		return null;
	}		 
	
	public String getValue (int r, int c) throws Database2WebException {
						
		try {
			// In emulated mode each call makes a new copy of row r and clears the update flags, so
			// calling this between updateObject and updateRow discards the edit.
			absolute (r);
		} catch (SQLException ex) {
			throw new Database2WebException ("Can't get value of cell (1)");
		}
		
		return getValue (c);
	}	 
		 
	public String getValue (int c) throws Database2WebException {
		try {
			
			if (columnIsText(c)) {
												
				StringBuffer StrdataStream=new StringBuffer();				
				char[] bb = new char[256];
				Reader reader = getCharacterStream (c);
				if (reader != null) {
					int amount;
					// Reads the whole stream in 256-character chunks; a driver returning no reader
					// gives an empty string.
					while ((amount=reader.read(bb)) != -1) {
						StrdataStream.append (bb, 0, amount);						
					}
					return StrdataStream.toString ();
				}
				return "";
				
			} else if (getResultSetMetaData().getColumnType(c) == Types.TIMESTAMP) {
				String tmstr = "";
				Timestamp tm = getTimestamp(c);												
				if (tm != null) {
					DateFormat df = DateFormat.getDateTimeInstance();
					tmstr = df.format(tm);
				}				
				return tmstr;	
			
			} else if (getResultSetMetaData().getColumnType(c) == Types.DATE) {
				String tmstr = "";
				java.util.Date tm = getDate(c);
				if (tm != null) {
					DateFormat df = DateFormat.getDateInstance();
					tmstr = df.format(tm);
				}				
				return tmstr;					
							
			} else if (columnIsNumber (c)){
				 
				String tmstr = "";
				BigDecimal bd = getBigDecimal(c);												
				// Checked before bd is used, because bd is null for a SQL null cell.
				if (wasNull()) {
					return "";
				}  else { 
					NumberFormat nf = NumberFormat.getInstance();
					// The fraction digits are capped at the value's scale, and the minimum stays
					// at zero. In a US locale, 1234.50 with scale 2 prints as "1,234.5", which
					// Number2Str turns back into 1234.5.
					nf.setMaximumFractionDigits(bd.scale());
					tmstr = nf.format(bd);
				}
				return tmstr;				
			}
			
			Object o = getObject (c);
			if (o != null)
				return o.toString();
			return "";
			
		} catch (SQLException ex) {			
			throw new Database2WebException ("Can't get value of cell (2)");
		} catch (IOException ex) {			
			throw new Database2WebException ("Can't get value of cell (3)");
		}
	}
}
