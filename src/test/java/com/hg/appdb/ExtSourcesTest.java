package com.hg.appdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hg.core.AppException;
import com.hg.db.RowSet;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

import org.junit.Test;

/**
 * The EXCEL, JDBC (H2) and HTTP (JDK HttpServer on 127.0.0.1) schema kinds, run as SQL on a
 * session of a database in a temp folder.
 */
public class ExtSourcesTest extends TestDatabases {
	/**
	 * Same shape as rows(): rows joined by ",", columns by ":"; an SQL NULL appends as "null".
	 */
	private static String h2(Connection c, String sql) throws Exception {
		ResultSet r = c.createStatement().executeQuery(sql);
		StringBuffer buf = new StringBuffer();
		while (r.next()) {
			if (buf.length() > 0)
				buf.append(",");
			for (int j = 1; j <= r.getMetaData().getColumnCount(); j++)
				buf.append(j > 1 ? ":" : "").append(r.getString(j));
		}
		return buf.toString();
	}

	/**
	 * A table on the second sheet of a workbook, its data from row 1 and column 1: the other sheet
	 * and the header row stay through writes, and ALTER TABLE takes the names CREATE TABLE takes.
	 */
	@Test
	public void excelSchema() throws Exception {
		File dir = tmp.newFolder("E");
		File xls = new File(dir, "T.XLS");
		// Sheet 0 holds a cell that must survive writes. Sheet 1 has header ID at column 1, row 0,
		// and data from row 1, column 1 (jxl takes column, then row).
		WritableWorkbook wb = Workbook.createWorkbook(xls);
		wb.createSheet("other", 0).addCell(new Label(0, 0, "keep"));
		wb.createSheet("data", 1).addCell(new Label(1, 0, "ID"));
		wb.getSheet(1).addCell(new Label(1, 1, "1"));
		wb.getSheet(1).addCell(new Label(2, 1, "a"));
		wb.write();
		wb.close();

		run("create schema e type excel path '" + dir.getPath() + "'");
		// SHEETINDEX, BEGINROW and BEGINCOLUMN match the layout written above.
		run("create table e.t file 'T.XLS' sheetindex 1 beginrow 1 begincolumn 1 (id integer, name varchar)");
		assertEquals("1:a", rows("select id, name from e.t"));
		assertEquals("1", run("insert into e.t (id, name) values (2, 'b')"));
		assertEquals("1", run("insert into e.t (id, name) values (3, 'c')"));
		assertEquals("1", run("update e.t set name = 'x' where id = 2"));
		assertEquals("1", run("delete from e.t where id = 3"));
		assertEquals("1:a,2:x", rows("select id, name from e.t"));

		Workbook w = Workbook.getWorkbook(xls);
		assertEquals(2, w.getNumberOfSheets());
		assertEquals("keep", w.getSheet(0).getCell(0, 0).getContents());
		Sheet data = w.getSheet(1);
		assertEquals("ID", data.getCell(1, 0).getContents());
		// Row 2, column 2 is the name of id 2 after the update; the deleted id 3 leaves no row.
		assertEquals("x", data.getCell(2, 2).getContents());
		w.close();

		reopen();
		assertEquals("1:a,2:x", rows("select id, name from e.t"));
		// BEGINROW 2 skips the row holding id 1.
		run("alter table e.t beginrow 2");
		reopen();
		assertEquals("2:x", rows("select id, name from e.t"));
	}

	/**
	 * A catalogue-defined JDBC schema: CREATE TABLE makes the DBTABLE in H2 with types that take
	 * no length, the rows reach H2 and come back, and after a restart each column is there once.
	 */
	@Test
	public void jdbcSchema() throws Exception {
		String url = "jdbc:h2:mem:ext1;DB_CLOSE_DELAY=-1";
		// This connection reads TX straight from H2. DB_CLOSE_DELAY=-1 keeps the in-memory
		// database for the whole JVM, so finally drops all objects.
		Connection c = DriverManager.getConnection(url, "sa", "");
		try {
			run("create schema j type jdbc driver 'org.h2.Driver' url '" + url + "' user 'sa' password '' loadtype catalog");
			run("create table j.t dbtable 'TX' (id integer, name varchar(20), amount double, born date)");
			// The doubled quote reaches H2 as a single one: a'b.
			assertEquals("1", run("insert into j.t (id, name, amount, born) values (1, 'a''b', 1.5, '2020-01-02')"));
			assertEquals("1", run("insert into j.t (id, name, amount) values (2, 'b', 2)"));
			assertEquals("1", run("insert into j.t (id, name) values (3, 'c')"));
			assertEquals("1", run("update j.t set name = 'x', amount = amount + 1 where id = 2"));
			assertEquals("1", run("delete from j.t where id = 3"));
			// Amount 2 plus 1 comes back as the double 3.0; the born value never given reads null
			// in H2.
			assertEquals("1:a'b:1.5,2:x:3.0", rows("select id, name, amount from j.t"));
			assertEquals("1:a'b:1.5:2020-01-02,2:x:3.0:null", h2(c, "select id, name, amount, born from tx order by id"));

			reopen();
			// After a restart each of the four columns appears once.
			assertEquals(4, ((RowSet) run("select * from j.t")).fields.size());
			assertEquals("2:x", rows("select id, name from j.t where amount > 2"));
			assertEquals("1", run("delete from j.t where id = 2"));
			assertEquals("1", h2(c, "select count(*) from tx"));
		} finally {
			c.createStatement().execute("drop all objects");
			c.close();
		}
	}

	/**
	 * LOADTYPE AUTO on a database that keeps names in lower case: the tables and their columns
	 * are found, and a second load (ALTER SCHEMA) and a restart keep the DBSCHEMA given.
	 */
	@Test
	public void jdbcAutoSchema() throws Exception {
		// DATABASE_TO_LOWER keeps H2 names in lower case, while the table is still reached as A.T.
		String url = "jdbc:h2:mem:ext2;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
		Connection c = DriverManager.getConnection(url, "sa", "");
		try {
			c.createStatement().execute("create table t (id int, name varchar(10))");
			c.createStatement().execute("insert into t values (1, 'a')");
			run("create schema a type jdbc driver 'org.h2.Driver' url '" + url + "' user 'sa' password ''"
					+ " dbschema 'ext2.public' loadtype auto");
			assertEquals("1:a", rows("select id, name from a.t"));
			assertEquals("1", run("insert into a.t (id, name) values (2, 'b')"));
			assertEquals("1:a,2:b", h2(c, "select id, name from t order by id"));

			run("alter schema a loadtype auto");
			JdbcDatabase db = (JdbcDatabase) s.database.getSchema("A");
			assertEquals("ext2.public", db.dbSchemaName);
			// The H2 table name stays lower case, qualified by the schema part of DBSCHEMA.
			assertEquals("public.t", ((JdbcTable) db.getTable("T")).dbTable);
			reopen();
			assertEquals("2:b", rows("select id, name from a.t where id = 2"));
		} finally {
			c.createStatement().execute("drop all objects");
			c.close();
		}
	}

	private HttpServer serve(final byte[] page) throws Exception {
		// Port 0 lets the system pick a free port; the tests read it back with getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
			// The length is the byte count of the encoded page, not the character count.
			ex.sendResponseHeaders(200, page.length);
			OutputStream out = ex.getResponseBody();
			out.write(page);
			out.close();
		});
		server.start();
		return server;
	}

	/**
	 * A page in GBK read as a table by ROW_XPATH, CHILD_URL and per-column element and attribute;
	 * the table takes no writes, and one without ROW_XPATH reads as empty.
	 */
	@Test
	public void httpSchema() throws Exception {
		String html = "<html><head><title>t</title></head><body><table>\n"
				+ "<tr><td>1</td><td title=\"甲\">北京</td></tr>\n"
				+ "<tr><td>2</td><td title=\"乙\">上海</td></tr>\n"
				+ "</table></body></html>\n";
		// The page is sent as GBK bytes and the header names GBK, so the city names only match if
		// the charset is honoured.
		HttpServer server = serve(html.getBytes("GBK"));
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			run("create schema h type http url '" + url + "'");
			run("create table h.p child_url 'page.html' row_xpath '//tr' (id integer element 'td[1]',"
					+ " city varchar element 'td[2]', tag varchar format ele_attribute element 'td[2]' attribute 'title')");
			assertEquals("1:北京:甲,2:上海:乙", rows("select id, city, tag from h.p"));
			assertEquals("2:上海", rows("select id, city from h.p where id = 2"));
			try {
				run("insert into h.p (id) values (3)");
				fail("HTTP table took a row");
			} catch (AppException e) {
				assertTrue(e.getMessage().contains("只读"));
			}
			// A table without ROW_XPATH; after the restart it reads as empty.
			run("create table h.q (id integer)");
			reopen();
			assertEquals("1:北京:甲,2:上海:乙", rows("select id, city, tag from h.p"));
			assertEquals("", rows("select id from h.q"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * An https:// URL is fetched as given (here it fails, as the server speaks plain HTTP).
	 */
	@Test
	public void httpsUrlKeepsItsScheme() throws Exception {
		HttpServer server = serve("<html><body/></html>".getBytes("GBK"));
		try {
			run("create schema h type http url 'https://127.0.0.1:" + server.getAddress().getPort() + "'");
			run("create table h.p row_xpath '//tr' (id integer)");
			run("select id from h.p");
			fail("plain HTTP answered https");
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("URL:https://127.0.0.1"));
			assertFalse(e.getMessage(), e.getMessage().contains("http://https"));
		} finally {
			server.stop(0);
		}
	}
}
