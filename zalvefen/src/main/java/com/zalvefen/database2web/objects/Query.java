package com.zalvefen.database2web.objects;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.db.DatabaseManager;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Properties;

public class Query {

	/**
	 * Options that will be used as criteria definition
	 */
	public static final int OP_contains = 1;

	public static final int OP_begins = 2;

	public static final int OP_ends = 3;

	public static final int OP_null = 4;

	public static final int OP_gt = 5;

	public static final int OP_lt = 6;

	public static final int OP_gteq = 7;

	public static final int OP_lteq = 8;

	public static final int OP_equals = 9;

	public static final int PREFIX_not = 10;

	public static final int BOOL_and = 1010;

	public static final int BOOL_or = 1020;

	/**
	 * Query fields
	 */
	private Properties filter = new Properties();

	private Table myTable;

	private int connector;

	private String  SQL = "";


	/**
	 * Initializes a query object
	 * 
	 * @param table
	 *            Table that will be queried.
	 * @param connector
	 *            Connector that will be used for logical operation between
	 *            fields.
	 */
	public Query(Table table, int connector) {
		myTable = table;
		this.connector = connector;
	}

	/**
	 * Initializes a query object
	 * 
	 * @param table
	 *            Table that will be queried.
	 * @param connectorStr
	 *            Connector that will be used for logical operation between
	 *            fields.
	 */
	public Query(Table table, String connectorStr) {
		myTable = table;
		this.connector = Integer.parseInt(connectorStr);
	}

	/**
	 * Adds a new field to query.
	 * 
	 * @param col
	 *            Column number
	 * @param value
	 *            Value that will be used in criteria
	 * @throws Database2WebException
	 *             If there is any error in creating query it will throw this
	 *             exception
	 */
	public void addField(int col, String prefixStr, String opStr, String value) throws Database2WebException {
		int prefix = Integer.parseInt(prefixStr);
		int op = Integer.parseInt(opStr);
		addField(col, prefix, op, value);
	}

	/**
	 * Adds a new field to query.
	 * 
	 * @param col
	 *            Column number
	 * @param value
	 *            Value that will be used in criteria
	 * @throws Database2WebException
	 *             If there is any error in creating query it will throw this
	 *             exception
	 */
	public void addField(int col, int prefix, int op, String value) throws Database2WebException {
		if (!value.equals("") || op == OP_null) {
			String valueStr;
			String SQLcmd = "";
			SQLcmd += myTable.getColumnName(col);
			valueStr = value;
			if (op != OP_null) { // the null check takes no value; others are formatted by column type
				if (myTable.columnIsNumber(col)) {
					value = Table.Number2Str(value);
					if (!isNumeric(value)) {
						throw (new Database2WebException("Criteria error!"));
					}
					valueStr = value;
				}
				if (myTable.columnIsDate(col)) {
					value = DatabaseManager.quoteText(Table.Date2Str(value));
					valueStr = "'" + value + "'";
				}
				if (myTable.columnIsText(col)) {
					value = DatabaseManager.quoteText(value);
					valueStr = "'" + value + "'";
				}
			}
			switch (op) {
				case OP_contains:
					SQLcmd += " like '%" + value + "%'";
					break;
				case OP_begins:
					SQLcmd += " like '" + value + "%'";
					break;
				case OP_ends:
					SQLcmd += " like '%" + value + "'";
					break;
				case OP_null:
					if (myTable.columnIsText(col)) { // text columns also match empty strings
						SQLcmd = "(" + SQLcmd + " is null OR " + myTable.getColumnName(col) + "='')";
					}
					else {
						SQLcmd += " is null";
					}
					break;
				case OP_gt:
					SQLcmd += " > " + valueStr;
					break;
				case OP_lt:
					SQLcmd += " < " + valueStr;
					break;
				case OP_gteq:
					SQLcmd += " >= " + valueStr;
					break;
				case OP_lteq:
					SQLcmd += " <= " + valueStr;
					break;
				case OP_equals:
					SQLcmd += " = " + valueStr;
					break;
				default:
					throw (new Database2WebException("Criteria error!"));
			}
			if (prefix == PREFIX_not) {
				SQLcmd = "not " + SQLcmd;
			}
			filter.setProperty(Integer.toString(col), SQLcmd);
		}
	}

	private static boolean isNumeric(String value) {
		if (value == null) {
			return false;
		}
		try {
			new BigDecimal(value.trim());
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns the criteria for the filter that applied to SQL query this one is
	 * not a SQL query
	 */
	public String getCriteria() {
		Enumeration colNums = filter.keys();
		String SQL = "";
		String connectorStr = " AND ";
		if (this.connector == BOOL_or) {
			connectorStr = " OR ";
		}
		while (colNums.hasMoreElements()) {
			String colStr = (String)colNums.nextElement();
			if (!SQL.equals("")) {
				SQL += connectorStr;
			}
			SQL += filter.getProperty(colStr);
		}
		return SQL;
	}

	/**
	 * Creates SQL query using the fields added before.
	 */
	public String createSQLQuery() {
		String SQL = getCriteria();
		if (!SQL.trim().equals("")) {
			if (myTable.isMySQL()) {
				return "select * from " + myTable.getName() + " where " + SQL;
			}
			else {
				return "select * from " + myTable.getName() + " as T where " + SQL;
			}
		}
		else {
			return ("select * from " + myTable.getName());
		}
	}

}
