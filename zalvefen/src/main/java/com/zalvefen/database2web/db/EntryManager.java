package com.zalvefen.database2web.db;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.objects.Password;
import com.zalvefen.database2web.objects.Table;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Manages the SQL entries on behalf of the Table object.
 * The SQL entries are stored in a Table object, the EntryManager object allows to retrieve or set database values.
 * Note that case sensitivity of table names or column names might depend on the DBMS type being used.
 */

public class EntryManager {
	
	private Table myTable = null;
	private String encoding = "";
	private String ID = null;
	
	/**
	 * Creates an EntryManager on the basis of a Table object and a character encoding.
	 * @param t Table object with the table or query
	 * @param encoding The character encoding used for text values
	 */

	public EntryManager(Table t, String encoding) throws Database2WebException {
		if (t == null) {
			throw new Database2WebException("Can't create EntryManager. Table is null!");
		}
		myTable = t;
		this.encoding = encoding;
		createID();
	}


	/**
	 * Creates an EntryManager on the basis of a Table object.
	 * The encoding ISO-8859-1 is used.
	 * @param t Table object with the table or query
	 */

	public EntryManager(Table t) throws Database2WebException {

		if (t == null) {
			throw new Database2WebException("Can't create EntryManager. Table is null!");
		}
		myTable = t;
		encoding = "ISO-8859-1";
		createID();
	}


	/**
	 * Creates a unique ID from the object's hashcode and the call time.
	 */

	private void createID() {

		ID = "" + this.hashCode() + System.currentTimeMillis();
	}


	/**
	 * Returns the Table object managed by this EntryManager.
	 * @return The Table object
	 */

	public synchronized Table getTable() {

		return myTable;
	}


	/**
	 * Deletes a row from a table or query.
	 * @param r The row number
	 */

	public synchronized void deleteRow(int r) throws Database2WebException {
		try {
			myTable.absolute(r);
			myTable.deleteRow();
		} catch(SQLException ex) {
			throw new Database2WebException(ex.getMessage());
		}
	}


	/**
	 * Returns the value of a table or query cell.
	 * The value is returned as a String.
	 * @param r Row number
	 * @param c Column number
	 * @return The cell value as a String object
	 */

	public synchronized String getValue(int r, int c) throws Database2WebException {
		return myTable.getValue(r,c);
	}


	/**
	 * Inserts a row into a table.
	 * @param cols A map with column names or column indices and their corresponding values
	 */

	public synchronized void insertValue(Properties cols) throws Database2WebException {

		try {
			Enumeration keys = cols.keys();
			int column;
			myTable.moveToInsertRow();
			while(keys.hasMoreElements()) {
				Object key = keys.nextElement();
				if (key instanceof Integer) {
					column = ((Integer)key).intValue();
				} else {
					column = myTable.getColumnNumber(key.toString());
				}
				Object value = String2Object(cols.get(key).toString(),column);
				setValue(column,value);
			}
			myTable.insertRow();
		} catch(SQLException ex) {
			throw new Database2WebException("Can't insert row! " + ex.getMessage());
		}
	}


	/**
	 * Sets the values of a table or query row.
	 * Columns not contained in the map are written back with their current values.
	 * @param r Row number
	 * @param cols A map with column names or column indices and their corresponding values
	 */

	public synchronized void setValue(int r, Properties cols) throws Database2WebException {
		
		try {
			Enumeration keys = cols.keys();
			int column;
			Vector changedCols = new Vector();
			myTable.absolute(r);
			while(keys.hasMoreElements()) {
				Object key = keys.nextElement();
				if (key instanceof Integer) {
					column = ((Integer)key).intValue();
				} else {
					column = myTable.getColumnNumber(key.toString());
				}
				
				Object value = String2Object(cols.get(key).toString(),column);
				setValue(column,value);
				changedCols.add(myTable.getColumnName(column));
			}
			int nc = myTable.getNumberOfColums();
			for (int i=1; i<=nc; ++i) {
				if (!changedCols.contains(myTable.getColumnName(i))) {
					Object value = myTable.getObject(i);
					setValue(i,value);
				}
			}
			myTable.updateRow();
		} catch(SQLException ex) {
			throw new Database2WebException("Can't set value of cell (" + r + "). " + ex.getMessage());
		} catch(ClassCastException ex) {
			ex.printStackTrace();
			throw new Database2WebException("Can't set value of cell (parameter type mismatch)");
		}
	}
	
	
	/**
	 * Sets an object value to one column.
	 * @param column Column to set
	 * @param value Value to set
	 */
	
	private void setValue(int column, Object value) throws Database2WebException {
		try {
			if (value instanceof String && !myTable.columnIsAutoIncrement(column) && !myTable.columnIsReadOnly(column)) {
				String v = (String)value;
				v = new String(v.getBytes("ISO8859_1"),encoding);
				StringReader sr = new StringReader(v);
				myTable.updateCharacterStream(column,sr,v.length());
			} else {
				if (!myTable.columnIsAutoIncrement(column) && !myTable.columnIsReadOnly(column)) {
					myTable.updateObject(column,value);
				}
			}
		} catch(SQLException ex) {
			throw new Database2WebException("Can't set value of cell. " + ex.getMessage());
		} catch(UnsupportedEncodingException ex) {
			throw new Database2WebException("Can't map column type! " + ex.getMessage());
		}
	}

	
	/**
	 * Transforms a String to the correct object type.
	 * @param value The String to transform
	 * @param col The column to determine the type
	 * @return The object with the correctly assigned type
	 */

	private synchronized Object String2Object(String value, int col) throws Database2WebException {

		try {
			if (value.equals("")) {
			return null;
			}
	
			if (myTable.columnIsText(col)) {
				return value;
			}
	
			if (myTable.getResultSetMetaData().getColumnType(col) == Types.TIMESTAMP) {
				DateFormat df = DateFormat.getDateTimeInstance();
				Date dt = null;
				try {
					dt = df.parse(value);
				} catch(ParseException ex) {
					throw new Database2WebException("Date/Time in wrong format! ("+value+")");
				}
				return new Timestamp(dt.getTime());
			}
	
			if (myTable.getResultSetMetaData().getColumnType(col) == Types.DATE) {
				DateFormat df = DateFormat.getDateInstance();
				try {
					return new java.sql.Date(df.parse(value).getTime());
				} catch(ParseException ex) {
					throw new Database2WebException("Date/Time in wrong format! ("+value+")");
				}
			}
	
			if (myTable.columnIsNumber(col)) {
				NumberFormat nf = NumberFormat.getInstance();
				Number n = null;
				try {
					n =  nf.parse(value);
				} catch(ParseException ex) {
					throw new Database2WebException("Number in wrong format! ("+value+")");
				}
				try {
					if (myTable.getResultSetMetaData().getColumnClassName(col).equals("java.lang.Short")) {
						return new Integer(n.intValue());
					} else if (myTable.getResultSetMetaData().getColumnClassName(col).equals("java.math.BigDecimal")) {
						return new BigDecimal(n.doubleValue());
					}
				} catch(SQLException ex) {
					return new Double(n.doubleValue());
				}
				value = n.toString();
			}

			if (myTable.columnIsPassword(col)) {
				return new Password(value);
			}

			// Other types are built through the static valueOf(String) method of the column class
			Class type = Class.forName(myTable.getResultSetMetaData().getColumnClassName(col));
			Class[] paramsTypes = {String.class};
			Object[] params = {value};
			return type.getMethod("valueOf",paramsTypes).invoke(null,params);
		} catch(IllegalAccessException ex) {
			throw new Database2WebException("Can't map column "+col+" type! 1 ("+ex.getMessage()+")");
		} catch(IllegalArgumentException ex) {
			throw new Database2WebException("Can't map column "+col+" type! 2 ("+ex.getMessage()+")");
		} catch(InvocationTargetException ex) {
			throw new Database2WebException("Can't map column "+col+" type! 3 ("+ex.getMessage()+")");
		} catch(ClassNotFoundException ex) {
			throw new Database2WebException("Can't map column "+col+" type! 4 ("+ex.getMessage()+")");
		} catch(SecurityException ex) {
			throw new Database2WebException("Can't map column "+col+" type! 5 ("+ex.getMessage()+")");
		} catch(NoSuchMethodException ex) {
			throw new Database2WebException("Can't map column "+col+" type! 6 ("+ex.getMessage()+")");
		} catch(SQLException ex) {
			throw new Database2WebException(ex.getMessage());
		}
	}


	/**
	 * Returns the table or query entries as a String, starting with a row of column names.
	 * The content format is as follows:
	 * <PRE>
	 * RowStart ColStart col1 ColEnd ColStart col2 ColEnd ColStart col3 ColEnd RowEnd
	 * RowStart ColStart col1 ColEnd ColStart col2 ColEnd ColStart col3 ColEnd RowEnd
	 * ...</PRE>
	 * @param RowStart String to place in front of the row content (e.g. "&lt;TR&gt;")
	 * @param RowEnd String to place after the row content (e.g. "&lt;/TR&gt;")
	 * @param ColStart String to place in front of the column content (e.g. "&lt;TD&gt;")
	 * @param ColEnd String to place after the column content (e.g. "&lt;/TD&gt;")
	 * @return A String containing the table or query content
	 */

	public synchronized String showEntries(String RowStart, String RowEnd, String ColStart,	String ColEnd) throws Database2WebException {

		String result = "";
		try {
			int nc = myTable.getNumberOfColums();

			result += RowStart;
			for (int c=1; c<=nc; ++c) {
				result += (ColStart + myTable.getResultSetMetaData().getColumnName(c) + ColEnd);
			}
			result += RowEnd;
			for (int r=1; r<=myTable.getNumberOfRows(); ++r) {
				result += RowStart;
				for (int c=1; c<=nc; ++c) {
					result += (ColStart + getValue(r,c).replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("\"","&quot;") + ColEnd);
				}
				result += RowEnd;
			}
		} catch(Database2WebException ex) {
			throw new Database2WebException("Can't create table output!");
		} catch(SQLException ex) {
			throw new Database2WebException("Can't create table output!");
		}
		return result;
	}


	/**
	 * Returns the unique ID String of the EntryManager.
	 * The ID is created from the object's hashcode and the creation time.
	 * @return The unique ID String
	 */

	public String getID() {

		return ID;
	}


}
