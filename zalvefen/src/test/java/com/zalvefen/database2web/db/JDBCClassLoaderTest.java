/*
 * Checks that DatabaseManager loads a driver from the jar folder. Class.forName cannot find Derby,
 * yet a manager built on it creates a table and lists it. An unknown driver class makes the
 * constructor throw Database2WebException.
 */
package com.zalvefen.database2web.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalvefen.database2web.Database2WebException;
import com.zalvefen.database2web.objects.Tables;

import org.junit.Test;

/**
 * The Derby driver jar lies only in jdbc/ of the working directory (target/testrun), not on the class path.
 */
public class JDBCClassLoaderTest {

	@Test
	public void driverJarInJdbcFolderConnectsAndListsTables() throws Exception {
		try {
			// This must fail first; otherwise the connection below would not prove that the jar
			// folder was used.
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			fail("the driver must not be on the class path");
		} catch (ClassNotFoundException expected) {
		}
		DatabaseManager dm = new DatabaseManager("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:", "shop;create=true", "app", "app");
		dm.executeSQL("create table customers (id integer primary key, name varchar(20))");
		Tables tables = dm.getTables();
		assertEquals(1, tables.size());
		// Derby keeps the unquoted lower-case name in upper case.
		assertEquals("CUSTOMERS", tables.get(0));
		dm.close();
	}

	@Test(expected = Database2WebException.class)
	public void unknownDriverIsRefused() throws Exception {
		new DatabaseManager("org.example.NoDriver", "jdbc:none:", "x", "a", "b");
	}
}
