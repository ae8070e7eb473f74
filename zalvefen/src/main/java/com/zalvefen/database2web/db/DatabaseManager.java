package com.zalvefen.database2web.db;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.objects.ForeignKeys;
import com.zalvefen.database2web.objects.Table;
import com.zalvefen.database2web.objects.Tables;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 * The DatabaseManager class provides methods to connect and to close a database connection.
 * It also provides table related information such as table names and foreign keys.
 * Additionally it provides methods to execute SQL statements.
 */

public class DatabaseManager {

	private Connection conn = null;
	private String dsn = "";


	/**
	 * Creates a DatabaseManager object and connects to the database
	 * given by the driver, the URL and the data source name.
	 */
	
	public DatabaseManager(String driver, String url, String dsn, String user, String password) throws Database2WebException {
		conn = connect2DB(driver, url + dsn, user, password);
		if (conn == null) {
			throw new Database2WebException("Can't connect to database "+url+":"+dsn);
		}
		this.dsn = dsn;
	}


	/**
	 * Returns the connection itself.
	 * @return Connection object
	 */

	public Connection getConnection() {

		return conn;
	}


	/**
	 * Returns the data source name (DSN).
	 * @return DSN String
	 */

	public String getDatabaseName() {

		return dsn;
	}

	/**
	 * Returns the data source name, shortened to its last 20 characters prefixed by "...".
	 * @return The short DSN String
	 */

	public String getDatabaseShortName() {

		int strindex = dsn.length() - 20;
		if (strindex>0) {
			return "..."+dsn.substring(strindex);
		} else {
			return dsn;
		}
	}


	/**
	 * Executes the given SQL statement.
	 * The method does not return anything.
	 * @param SQL The SQL statement to execute
	 */

	public void executeSQL(String SQL) throws SQLException {

		Statement st = conn.createStatement();
		try {
			st.executeUpdate(SQL);
		} finally {
			st.close();
		}
	}


	/**
	 * Quotes a text String.
	 * The single quote sign will be replaced by two single quotes in the passed text.
	 * @param SQL_text The SQL text to quote
	 * @return The quoted SQL text
	 */

	public static String quoteText(String SQL_text) {

		return SQL_text.replaceAll("'", "''");
	}


	/**
	 * Returns the tables of the database in form of a Tables object.
	 * Only tables and views are included.
	 * @return A Tables object with the table/view names
	 */

	public Tables getTables() throws Database2WebException {

		Tables list = new Tables();

		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			ResultSet rs = dbmd.getTables(null,null,null,null);
			while (rs.next()) {
				String type = rs.getString("TABLE_TYPE");
				if ("TABLE".equals(type) || "VIEW".equals(type)) {
					list.add(rs.getString("TABLE_NAME"));
				}
			}
			rs.close();
		} catch(SQLException ex) {
			throw new Database2WebException(ex.getMessage());
		}

		return list;
	}


	/**
	 * Returns the foreign keys imported by the given table.
	 * Errors while reading the keys are ignored.
	 * @param table The table name
	 * @return A ForeignKeys object with the foreign keys of the table
	 */

	public ForeignKeys getForeignKeys(String table) {

		ForeignKeys fk = new ForeignKeys();

		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			ResultSet rsx = dbmd.getImportedKeys(null,null,table);
			if (rsx != null) {
				while (rsx.next()) {
					fk.addKey(rsx.getString("FKCOLUMN_NAME"),rsx.getString("PKTABLE_NAME"),rsx.getString("PKCOLUMN_NAME"));
				}
				rsx.close();
			}

		} catch(SQLException ex) {
		}

		return fk;

	}


	/**
	 * Returns the table data in form of a Table object.
	 * @param table The table/view name
	 * @param sort The column to sort the view in order of
	 * @return A Table object
	 */

	public Table getTable(String table, int sort) throws Database2WebException {

		checkTableName(table);
		return getQuery(table,"select * from " + table, sort);
	}

	/**
	 * Returns the table data in form of a Table object.
	 * The data is not sorted.
	 * @param table The table/view name
	 * @return A Table object
	 */

	public Table getTable(String table) throws Database2WebException {

		checkTableName(table);
		return getQuery(table,"select * from " + table,0);
	}


	/**
	 * Checks that the given name is one of the tables or views of the database.
	 * @param table The table/view name
	 */

	private void checkTableName(String table) throws Database2WebException {

		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			ResultSet rs = dbmd.getTables(null,null,null,null);
			try {
				while (rs.next()) {
					String type = rs.getString("TABLE_TYPE");
					String name = rs.getString("TABLE_NAME");
					if (("TABLE".equals(type) || "VIEW".equals(type)) && name != null && name.equalsIgnoreCase(table)) {
						return;
					}
				}
			} finally {
				rs.close();
			}
		} catch(SQLException ex) {
			throw new Database2WebException(ex.getMessage());
		}
		throw new Database2WebException("Unknown table " + table);
	}

	/**
	 * Returns the SQL query result data in form of a Table object.
	 * The data is not sorted.
	 * @param table The table name
	 * @param SQL The query as SQL statement
	 * @return A Table object
	 */

	public Table getQuery(String table,String SQL) throws Database2WebException {

		return getQuery(table,SQL,0);
	}


	/**
	 * Returns the SQL query result data in form of a Table object.
	 * @param table The table name
	 * @param SQL The query as SQL statement
	 * @param sort The column to sort the view in order of
	 * @return Table object
	 */

	public Table getQuery(String table,String SQL, int sort) throws Database2WebException {

		try {
			int NumberOfRows = getNumberOfRowsQuery(SQL);
			String sortStr = "";
			if (sort>0) {
				sortStr = " order by "+sort;
			}
			Statement stmt;
			try {
				stmt = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			} catch(SQLException sqlex) {
				stmt = conn.createStatement();
			}
			ResultSet rs = stmt.executeQuery(SQL+sortStr);

			if (rs != null) {
				return new Table(table,rs,NumberOfRows);
			} else {
				throw new Database2WebException("Can't get entries! (1)");
			}
		} catch(SQLException ex) {
			throw new Database2WebException(ex.getMessage());
		} catch(Database2WebException ex) {
			throw new Database2WebException(ex.getMessage());
		}

	}


	/**
	 * Returns the number of rows of a SQL query result.
	 * The first "*" inside the passed SQL string is replaced by "count(*)", so the statement returns only the row count instead of the full table.
	 * @param SQL The query as SQL statement
	 * @return The number of rows
	 */

	private int getNumberOfRowsQuery(String SQL) throws Database2WebException {

		SQL = SQL.replaceFirst("\\*", "count(\\*)");
		try {
			Statement stmt = conn.createStatement();
			try {
				ResultSet rs = stmt.executeQuery(SQL);
				if (rs != null) {
					if (rs.next()) {
						return rs.getInt(1);
					}
				}
			} finally {
				stmt.close();
			}
			throw new Database2WebException("Can't count entries! (1)");
		} catch(SQLException ex) {
			throw new Database2WebException(ex.getMessage());
		}
	}


	/**
	 * Closes the open connections to the database.
	 */

	public void close() {

		if (conn != null) {
			try {
				conn.clearWarnings();
				conn.close();
			} catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Connects to a database using the passed parameters.
	 * If the driver class can't be found, it is loaded from the "jdbc/" directory.
	 * @param driver The driver name
	 * @param url The database URL
	 * @param user The user to connect
	 * @param password The password to use
	 * @return The database connection
	 */
	
	private Connection connect2DB(String driver, String url, String user, String password) throws Database2WebException {

		Driver myDriver = null;

		try {
			Class.forName(driver);
		} catch(ClassNotFoundException ex) {
			try {
				Class cl = new JDBCClassLoader("jdbc/").loadClass(driver);
				myDriver = (Driver)cl.newInstance();
			} catch(Exception ex2) {
				throw new Database2WebException(ex2.getMessage());
			}
		}

		try {
			Properties props = new Properties();
			props.put("user",user);
			props.put("password",password);
			Connection connection;
			if (myDriver != null) {
				connection = myDriver.connect(url,props);
			} else {
				connection = DriverManager.getConnection(url,props);
			}
			printWarnings(connection.getWarnings());
			connection.clearWarnings();

			return connection;

		} catch(Exception ex) {
			throw new Database2WebException(ex.getMessage());
		}
	}


	/**
	 * Shows all warning messages of a SQLWarning chain.
	 * Warning messages are sent to the standard output stream.
	 * The parameter can be null to pass the method.
	 * @param sqw SQLWarning object which may contain further warnings, can be null
	 */

	private void printWarnings(SQLWarning sqw) {

		while (sqw != null) {
			System.out.println("Warning: " + sqw.toString());
			sqw = sqw.getNextWarning();
		}
	}


}
