/*
 * Integration test that runs WebServer on a loopback port and sends the pages plain HTTP requests.
 * It checks HTML fragments in the replies and rows read straight from the databases. The
 * @BeforeClass setup writes the administrator file and builds an in-memory HSQLDB and a SQLite
 * file. It then starts the session thread and the server, and adds the test user and two
 * connections through the admin pages themselves. The tests rely on that setup: database 0 is the
 * HSQLDB shop and database 1 the SQLite file. The helpers send and read bytes as ISO-8859-1, so
 * each byte becomes exactly one char, and pull values out of pages with regular expressions.
 */
package com.zalvefen.database2web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvefen.database2web.db.DatabaseManager;
import com.zalvefen.webserver.session.SessionThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web pages through WebServer and Listener on a loopback port, joined as startGUI joins them.
 * The administrator adds the user alice and her connection to an HSQLDB database made here.
 */
public class WebTest {

	/**
	 * Shared by every test and by the server thread, created once in start.
	 */
	private static SessionManager sm;
	private static Properties props = new Properties();
	private static WebServer ws;
	private static int port;
	/**
	 * Direct connection to the same in-memory database the pages open, used to seed tables and to
	 * check rows without going through the pages.
	 */
	private static Connection shop;
	/**
	 * Direct manager on the SQLite file, used to create its table and to read rows back after
	 * edits.
	 */
	private static DatabaseManager forward;

	@BeforeClass
	public static void start() throws Exception {
		// Removes the hsql directory tree left by earlier runs before anything new is written.
		deleteAll(new File("hsql"));
		Properties root = new Properties();
		root.setProperty("username", "admin");
		// The password is stored as prefs.hashStr gives it, the same form editRootData writes, so
		// logging in with adminpw works.
		root.setProperty("password", prefs.hashStr("adminpw"));
		FileOutputStream fs = new FileOutputStream(prefs.userdataFile);
		root.store(fs, null);
		fs.close();

		shop = DriverManager.getConnection("jdbc:hsqldb:mem:shop", "alice", "secret");
		Statement st = shop.createStatement();
		st.execute("create table CUSTOMERS (ID integer primary key, NAME varchar(40), CREDIT integer)");
		st.execute("create table ORDERS (ID integer primary key, CUSTOMER_ID integer references CUSTOMERS(ID), ITEM varchar(40))");
		// Customer i gets the name Cust(1000-i) and credit i, so names run opposite to IDs. For
		// example, ID 1 is Cust999 and ID 120 is Cust880, which lets the sort checks tell the
		// orders apart.
		for (int i = 1; i <= 120; i++)
			st.execute("insert into CUSTOMERS values (" + i + ", 'Cust" + (1000 - i) + "', " + i + ")");
		st.execute("insert into ORDERS values (1, 1, 'Lamp')");
		st.execute("create table EVENTS (ID integer primary key, NAME varchar(40), HAPPENS timestamp, PRICE decimal(10,5), BIG bigint, DATA varbinary(8))");
		// One row each with a timestamp, a five-place decimal, 9007199254740993 (one more than
		// 2^53, which a double cannot hold exactly) and two binary bytes. The edit test uses it to
		// check that saving writes these back unchanged.
		st.execute("insert into EVENTS values (1, 'Launch', '2024-01-02 10:11:12', 1.23456, 9007199254740993, X'0102')");
		// SQLite, its driver only in jdbc/, gives forward-only cursors
		new File("forward.db").delete();
		forward = new DatabaseManager("org.sqlite.JDBC", "jdbc:sqlite:", "forward.db", "alice", "secret");
		forward.executeSQL("create table BIGS (ID integer primary key, NAME varchar(40), BIG bigint, PRICE decimal(10,5))");
		forward.executeSQL("insert into BIGS values (1, 'Lamp', 9007199254740993, 1.23456)");

		sm = new SessionManager();
		sm.createUserManager();
		new SessionThread(sm).start();
		// Binding port 0 makes the system pick a free port. That socket is closed again so the
		// server can bind the same port.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		ws = new WebServer(sm, props, port);
		ws.start();
		// Gives the server thread time to start listening before the first request.
		Thread.sleep(300);

		// the administrator adds alice and her connection through the pages
		String admin = login("admin", "adminpw");
		get("/showtables?session=" + admin + "&database=-1");
		// The showtables request with database=-1 just before opens the user settings, whose USERS
		// and CONNECTIONS tables are edited here. entry is the id that the listing embeds in its
		// links, and row=0 in the form stands for a new row.
		String entry = entry(get("/showentries?session=" + admin + "&table=USERS"));
		post("/updateentry", "session=" + admin + "&entry=" + entry + "&row=0&c1=alice&c2=secret&update=Save");
		entry = entry(get("/showentries?session=" + admin + "&table=CONNECTIONS"));
		// Pressing look up on column 2 instead of Save answers with a page holding a URL= target.
		// That target is followed next and lists USERS.USERNAME values as radio buttons.
		String page = post("/updateentry", "session=" + admin + "&entry=" + entry + "&row=0&c1=&c2=&c3=org.hsqldb.jdbcDriver"
			+ "&c4=jdbc:hsqldb:mem:&c5=shop&c6=UTF-8&submit_column_2=look+up&frc_column_2=USERNAME&frt_column_2=USERS");
		page = get(find(page, "URL=([^\"]+)"));
		assertTrue(page.contains("<input type=\"radio\" name=\"c2\" value=\"alice\">"));
		// refill carries the picked value back into the entry form's column 2.
		page = post("/showentry", "session=" + admin + "&refill=1&c2=alice");
		assertTrue(page.contains("name=\"c2\">alice</textarea>"));
		// Saving with column 2 filled stores the HSQLDB shop as the user's first connection,
		// database 0.
		post("/updateentry", "session=" + admin + "&entry=" + entry + "&row=0&c1=&c2=alice&c3=org.hsqldb.jdbcDriver"
			+ "&c4=jdbc:hsqldb:mem:&c5=shop&c6=UTF-8&update=Save");
		entry = entry(get("/showentries?session=" + admin + "&table=CONNECTIONS"));
		// The SQLite file becomes the second connection, database 1.
		post("/updateentry", "session=" + admin + "&entry=" + entry + "&row=0&c1=&c2=alice&c3=org.sqlite.JDBC"
			+ "&c4=jdbc:sqlite:&c5=forward.db&c6=UTF-8&update=Save");
	}

	@AfterClass
	public static void stop() throws Exception {
		props.setProperty("status", "exit");
		// Shuts down the server, then the sessions and the user manager, and finally the two
		// direct connections.
		ws.stopServer();
		sm.CloseAll();
		sm.closeUserManager();
		shop.close();
		forward.close();
	}

	@Test
	public void loginLogoutAndUnknownPath() throws Exception {
		assertTrue(get("/").contains("<frame src=\"/login\""));
		assertTrue(get("/nothing").contains("Function not defined!"));
		// A wrong password fails both for the administrator and for the normal user.
		assertTrue(post("/login", "user=admin&password=wrong").contains("Login failed! Please check your username and password."));
		assertTrue(post("/login", "user=alice&password=wrong").contains("Login failed!"));

		String admin = login("admin", "adminpw");
		assertTrue(get("/showdatabases?session=" + admin).contains("database=-1\"> User settings </a>"));
		String alice = login("alice", "secret");
		String page = get("/showdatabases?session=" + alice);
		assertTrue(page.contains("database=0\">shop</a>"));
		// Only the administrator's list carries the User settings entry.
		assertFalse(page.contains("User settings"));

		get("/login?session=" + alice);
		// The /login request with a session ends that session, so the next page reports it
		// expired.
		assertTrue(get("/showdatabases?session=" + alice).contains("Your session expired!"));
	}

	@Test
	public void tablesInfoRowsSortAndPaging() throws Exception {
		String s = login("alice", "secret");
		String page = get("/showtables?session=" + s + "&database=0");
		assertTrue(page.contains("table=CUSTOMERS\">CUSTOMERS</a>"));
		assertTrue(page.contains("table=ORDERS\">ORDERS</a>"));
		page = get("/info?session=" + s);
		assertTrue(page.contains("<td>Database:</td><td>HSQL Database Engine</td>"));
		// The count of 3 covers CUSTOMERS, ORDERS and EVENTS.
		assertTrue(page.contains("<td>Number of tables:</td><td>3</td>"));

		page = get("/showentries?session=" + s + "&table=CUSTOMERS");
		// A page holds 50 rows, so 120 rows make three pages.
		assertTrue(page.contains("rows 1-50 of 120"));
		assertTrue(page.contains("<td>1</td><td align=right>1</td><td >Cust999</td>"));
		page = get("/showentries?session=" + s + "&table=CUSTOMERS&sort=2");
		// sort=2 orders by NAME. Cust880, the smallest name, belongs to ID 120, so it comes first.
		assertTrue(page.contains("<td>1</td><td align=right>120</td><td >Cust880</td>"));
		page = get("/showentries?session=" + s + "&table=CUSTOMERS&startRow=101");
		// startRow=101 shows the last 20 rows, and the link to the previous page starts at row 51.
		assertTrue(page.contains("rows 101-120 of 120"));
		assertTrue(page.contains("<td>120</td><td align=right>1</td><td >Cust999</td>"));
		assertTrue(page.contains("startRow=51\""));
	}

	@Test
	public void insertEditAndDelete() throws Exception {
		String s = login("alice", "secret");
		get("/showtables?session=" + s + "&database=0");
		String entry = entry(get("/showentries?session=" + s + "&table=ORDERS"));
		assertTrue(get("/showentry?session=" + s + "&entry=" + entry + "&row=1").contains("name=\"c3\">Lamp</textarea>"));
		// row=0 inserts a new row with ID 2.
		post("/updateentry", "session=" + s + "&entry=" + entry + "&row=0&c1=2&c2=1&c3=Desk&update=Save");
		assertEquals("Desk", value("select ITEM from ORDERS where ID=2"));

		entry = entry(get("/showentries?session=" + s + "&table=ORDERS"));
		String page = post("/updateentry", "session=" + s + "&entry=" + entry + "&row=2&c1=abc&c2=1&c3=Chair&update=Save");
		// A non-numeric ID is answered with an error naming the bad text, and nothing is written
		// until the corrected post that follows.
		assertTrue(page.contains("Number in wrong format! (abc)"));
		entry = entry(get("/showentries?session=" + s + "&table=ORDERS"));
		post("/updateentry", "session=" + s + "&entry=" + entry + "&row=2&c1=2&c2=1&c3=Chair&update=Save");
		assertEquals("Chair", value("select ITEM from ORDERS where ID=2"));

		entry = entry(get("/showentries?session=" + s + "&table=ORDERS"));
		page = get("/deleteentry?session=" + s + "&entry=" + entry + "&row=2");
		// Without ok the page only asks for confirmation, and the row is still there.
		assertTrue(page.contains("Delete row 2 of ORDERS?"));
		assertEquals("Chair", value("select ITEM from ORDERS where ID=2"));
		get("/deleteentry?session=" + s + "&entry=" + entry + "&row=2&ok");
		// Once ok is sent, the query finds no row and value returns null.
		assertEquals(null, value("select ITEM from ORDERS where ID=2"));
	}

	@Test
	public void editKeepsTimesDecimalsBigNumbersAndColumnsOffTheForm() throws Exception {
		String s = login("alice", "secret");
		get("/showtables?session=" + s + "&database=0");
		String entry = entry(get("/showentries?session=" + s + "&table=EVENTS"));
		// Columns 1, 3, 4 and 5 are sent back exactly as the form shows them, only NAME changes,
		// and DATA is not sent at all. The checks below prove the timestamp, the decimal, the big
		// number and the bytes all keep their stored values.
		post("/updateentry", sameValues(get("/showentry?session=" + s + "&entry=" + entry + "&row=1"), new int[] {1, 3, 4, 5})
			+ "&session=" + s + "&entry=" + entry + "&row=1&c2=Launch+party&update=Save");
		assertEquals("Launch party", value("select NAME from EVENTS"));
		assertEquals("2024-01-02 10:11:12.000000", value("select HAPPENS from EVENTS"));
		assertEquals("1.23456", value("select PRICE from EVENTS"));
		assertEquals("9007199254740993", value("select BIG from EVENTS"));
		assertEquals("0102", value("select DATA from EVENTS"));
	}

	@Test
	public void forwardOnlyCursorEditsAndInserts() throws Exception {
		String s = login("alice", "secret");
		get("/showtables?session=" + s + "&database=1");
		String entry = entry(get("/showentries?session=" + s + "&table=BIGS"));
		// The same round trip on SQLite, whose cursors only move forward. Here column 3 is BIG and
		// column 4 is PRICE.
		post("/updateentry", sameValues(get("/showentry?session=" + s + "&entry=" + entry + "&row=1"), new int[] {1, 3, 4})
			+ "&session=" + s + "&entry=" + entry + "&row=1&c2=Lamp+2&update=Save");
		entry = entry(get("/showentries?session=" + s + "&table=BIGS"));
		post("/updateentry", "session=" + s + "&entry=" + entry + "&row=0&c1=2&c2=Desk&c3=5&c4=2.5&update=Save");
		ResultSet rs = forward.getConnection().createStatement().executeQuery("select * from BIGS order by ID");
		assertTrue(rs.next());
		// Read through the SQLite connection itself, not through the pages.
		assertEquals("Lamp 2 9007199254740993 1.23456", rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
		assertTrue(rs.next());
		assertEquals("Desk 5 2.5", rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
		rs.close();
	}

	@Test
	public void filterWithLookUpAndShowAll() throws Exception {
		String s = login("alice", "secret");
		get("/showtables?session=" + s + "&database=0");
		get("/showentries?session=" + s + "&table=ORDERS");
		assertTrue(get("/showfilter?session=" + s).contains("name=\"submit_column_2\" value=\"look up\""));
		// Pressing look up on column 2 of the search form answers with a URL= target. That target
		// lists CUSTOMERS.ID values as radio buttons.
		String page = post("/search", "session=" + s + "&connector=1010&c2=&col2_op=9&col2_prefix=0&c3=&col3_op=1&col3_prefix=0"
			+ "&submit_column_2=look+up&frc_column_2=ID&frt_column_2=CUSTOMERS");
		page = get(find(page, "URL=([^\"]+)"));
		assertTrue(page.contains("<form action=\"/showfilter\""));
		assertTrue(page.contains("<input type=\"radio\" name=\"c2\" value=\"1\">"));
		// refill puts the picked value back into the filter form.
		assertTrue(post("/showfilter", "session=" + s + "&refill=1&c2=1").contains("name=\"c2\" value=\"1\""));

		get("/showentries?session=" + s + "&table=CUSTOMERS");
		post("/search", "session=" + s + "&connector=1020&c1=&col1_op=9&col1_prefix=0&c2=Cust99&col2_op=2&col2_prefix=0&c3=3&col3_op=9&col3_prefix=0&update=Search");
		page = get("/showentries?session=" + s + "&table=CUSTOMERS");
		// Once a search is stored for the table, its listing is marked filtered with 10 rows. The
		// showall link then brings back all 120 rows.
		assertTrue(page.contains("(filtered)"));
		assertTrue(page.contains("rows 1-10 of 10"));
		page = get(find(page, "<a href=\"([^\"]+&showall)\""));
		assertTrue(page.contains("rows 1-50 of 120"));
		assertFalse(page.contains("(filtered)"));

		// a UTF-8 form's non-ASCII value finds its row
		shop.createStatement().execute("insert into ORDERS values (9, 1, 'M\u00fcnchen')");
		get("/showentries?session=" + s + "&table=ORDERS");
		// %C3%BC is ü in UTF-8, the encoding this session chose at login.
		post("/search", "session=" + s + "&connector=1010&c1=&col1_op=9&col1_prefix=0&c2=&col2_op=9&col2_prefix=0&c3=%C3%BCnch&col3_op=1&col3_prefix=0&update=Search");
		page = get("/showentries?session=" + s + "&table=ORDERS");
		assertTrue(page.contains("rows 1-1 of 1"));
		// The reply is read as ISO-8859-1, so the two UTF-8 bytes of ü show up as two chars.
		assertTrue(page.contains("M\u00c3\u00bcnchen"));
	}

	@Test
	public void pagesInTheEncodingOfAnISO88591Session() throws Exception {
		// Unlike login(), no encoding is sent here, so the form's %FC, which is ü as one byte in
		// ISO-8859-1, is stored and shown back as a single char.
		String admin = find(post("/login", "user=admin&password=adminpw"), "session=([0-9]+)");
		get("/showtables?session=" + admin + "&database=-1");
		String entry = entry(get("/showentries?session=" + admin + "&table=USERS"));
		post("/updateentry", "session=" + admin + "&entry=" + entry + "&row=0&c1=j%FCrgen&c2=pw&update=Save");
		assertTrue(get("/showentries?session=" + admin + "&table=USERS").contains(">j\u00fcrgen<"));
	}

	private static String login(String user, String password) throws Exception {
		// Every test session asks for UTF-8 pages. The session id is the digits after the first
		// session= in the reply.
		return find(post("/login", "user=" + user + "&password=" + password + "&encoding=UTF-8"), "session=([0-9]+)");
	}

	// the form's values of these columns, sent back as they are
	private static String sameValues(String form, int[] columns) throws Exception {
		String body = "";
		for (int i = 0; i < columns.length; i++)
			body += "&c" + columns[i] + "=" + URLEncoder.encode(find(form, "name=\"c" + columns[i] + "\" value=\"([^\"]*)\""), "ISO-8859-1");
		// Every part begins with &, so the first char is cut off. For example, columns {1, 3} give
		// "c1=..&c3=..".
		return body.substring(1);
	}

	private static String entry(String page) {
		return find(page, "entry=([0-9]+)");
	}

	private static String find(String page, String regex) {
		Matcher m = Pattern.compile(regex).matcher(page);
		// When nothing matches, the test fails with the regex and the whole page in the message.
		// Otherwise the result is group 1 of the first match.
		assertTrue(regex + " in " + page, m.find());
		return m.group(1);
	}

	private static String value(String sql) throws Exception {
		ResultSet rs = shop.createStatement().executeQuery(sql);
		// Returns null when the query finds no row.
		return rs.next() ? rs.getString(1) : null;
	}

	private static String get(String path) throws Exception {
		return post(path, null);
	}

	private static String post(String path, String body) throws Exception {
		// Each request opens its own connection, and a null body makes it a GET.
		HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + port + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body's bytes are ISO-8859-1, so text in other encodings has to arrive already
			// percent-escaped.
			c.getOutputStream().write(body.getBytes("ISO-8859-1"));
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			out.write(b, 0, n);
		in.close();
		// Decoding as ISO-8859-1 maps each byte to one char, so multi-byte UTF-8 text appears as
		// several chars.
		return out.toString("ISO-8859-1");
	}

	private static void deleteAll(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion
		// while the delete below still runs.
		File[] files = f.listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++)
				deleteAll(files[i]);
		f.delete();
	}
}
