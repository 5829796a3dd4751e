package com.hg.appdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hg.core.AppException;
import com.hg.db.RowSet;
import com.hg.sql.SqlSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The XML, TXT, BIN and RAM schema kinds, run as SQL on a session of a database in a temp folder.
 */
public class FileTablesTest extends TestDatabases {
	/**
	 * The folder for each schema is named after it, under the temp root.
	 */
	private void schema(String name, String type) throws AppException {
		run("create schema " + name + " type " + type + " path '" + new File(tmp.getRoot(), name).getPath() + "'");
	}

	/**
	 * Create, insert, update, delete, select, alter, restart and drop on one kind. RAM tables keep
	 * their definition but not their rows across the restart; the others keep a new PATH.
	 */
	private void job(String type) throws AppException {
		// Keeps every kind to the same steps, with RAM the only one losing rows on restart.
		schema("K", type);
		run("create table k.t (id integer, name varchar)");
		for (int i = 1; i <= 3; i++)
			assertEquals("1", run("insert into k.t (id, name) values (" + i + ", '" + (char) ('a' + i - 1) + "')"));
		assertEquals("1", run("update k.t set name = 'x' where id = 2"));
		assertEquals("1", run("delete from k.t where id = 3"));
		assertEquals("1:a,2:x", rows("select id, name from k.t"));

		run("alter table k.t add age integer");
		run("alter table k.t modify name to title");
		assertEquals("1", run("update k.t set age = 7 where id = 1"));
		// Id 2 never got an age, so it reads 0.
		assertEquals("1:a:7,2:x:0", rows("select id, title, age from k.t"));
		reopen();
		assertEquals(type.equals("RAM") ? "" : "1:a:7,2:x:0", rows("select id, title, age from k.t"));
		run("alter table k.t drop age");
		// Only ID and TITLE remain: two fields.
		assertEquals(1, ((RowSet) run("select * from k.t")).fields.size() - 1);

		if (!type.equals("RAM")) {
			String moved = new File(tmp.getRoot(), "K2").getPath();
			run("alter schema k path '" + moved + "'");
			reopen();
			// The catalogue table is chosen by kind: SYS.XML_DATASOURCE, SYS.TXT_DATASOURCE and so
			// on.
			assertEquals(moved, rows("select f_path from sys." + type + "_datasource where f_name = 'K'"));
		}

		run("drop table k.t");
		try {
			run("select * from k.t");
			fail("dropped table still read");
		} catch (AppException e) {
		}
		run("drop schema k");
		reopen();
		try {
			run("create table k.t (id integer)");
			fail("dropped schema still there");
		} catch (AppException e) {
		}
	}

	@Test
	public void xmlSchema() throws AppException {
		job("XML");
	}

	@Test
	public void txtSchema() throws AppException {
		job("TXT");
	}

	@Test
	public void binSchema() throws AppException {
		job("BIN");
	}

	@Test
	public void ramSchema() throws AppException {
		job("RAM");
	}

	@Test
	public void joinAcrossKinds() throws AppException {
		String[] types = { "XML", "TXT", "BIN", "RAM" };
		for (int i = 0; i < types.length; i++) {
			schema("S" + i, types[i]);
			run("create table s" + i + ".t (id integer, v" + i + " varchar)");
			run("insert into s" + i + ".t (id, v" + i + ") values (1, '" + types[i] + "')");
			// The second ids are 2, 3, 4 and 5, one per kind, so only id 1 joins across all four.
			run("insert into s" + i + ".t (id, v" + i + ") values (" + (i + 2) + ", 'other')");
		}
		assertEquals("XML:TXT:BIN:RAM", rows("select a.v0, b.v1, c.v2, d.v3 from s0.t a, s1.t b, s2.t c, s3.t d"
				+ " where a.id = b.id and b.id = c.id and c.id = d.id"));
	}

	/**
	 * Changes of a session without auto-commit stay its own until COMMIT; ROLLBACK drops them.
	 */
	@Test
	public void commitAndRollback() throws AppException {
		schema("K", "XML");
		run("create table k.t (id integer)");
		// A second session from the same manager, keeping auto-commit.
		SqlSession other = mgr.login("T", USER, PASSWORD);
		s.setAutoCommit(false);
		run("insert into k.t (id) values (1)");
		assertEquals("1", rows("select id from k.t"));
		// rows() always reads s, so s is swapped to read through the other session.
		SqlSession mine = s;
		s = other;
		assertEquals("", rows("select id from k.t"));
		s = mine;
		run("rollback");
		assertEquals("", rows("select id from k.t"));
		run("insert into k.t (id) values (2)");
		run("commit");
		s = other;
		assertEquals("2", rows("select id from k.t"));
		reopen();
		assertEquals("2", rows("select id from k.t"));
	}

	/**
	 * An XML table maps columns to subnodes, row attributes (named after the column when no
	 * ATTRIBUTE is given) and subnode attributes, and keeps them through a restart.
	 */
	@Test
	public void xmlMapping() throws AppException {
		schema("K", "XML");
		run("create table k.t rowel 'item' tableel 'items' row_xpath 'data/items/item' (id integer format row_attribute,"
				+ " name varchar element n, lang varchar format ele_attribute element n attribute l)");
		run("insert into k.t (id, name, lang) values (5, 'five', 'en')");
		run("alter table k.t tableel 'things'");
		reopen();
		assertEquals("5:five:en", rows("select id, name, lang from k.t"));
		assertEquals("things", rows("select f_tab_el from sys.xml_dataset where f_name = 'T'"));
	}

	/**
	 * TXT tables: a row separator with \r (set by ALTER TABLE, kept escaped in the catalogue),
	 * text in another charset than ASCII, and ROWNO() counting from 1.
	 */
	@Test
	public void txtSeparatorsCharsetAndRowNumbers() throws AppException {
		schema("K", "TXT");
		run("create table k.t (id integer, name varchar)");
		// The Java escapes leave \r\n and \t as text in the SQL, which is how the catalogue keeps
		// them.
		run("alter table k.t rowsep '\\r\\n' fieldsep '\\t'");
		run("insert into k.t (id, name) values (1, 'a')");
		run("insert into k.t (id, name) values (2, '中文')");
		reopen();
		assertEquals("1:a,2:中文", rows("select id, name from k.t"));
		assertEquals("1", run("delete from k.t where rowno() = 1"));
		assertEquals("2:中文", rows("select id, name from k.t"));
	}

	/** INTEGER columns order and take MAX and MIN as numbers, not as text. */
	@Test
	public void integerColumnsOrderAsNumbers() throws AppException {
		run("create schema k type RAM");
		run("create table k.t (id integer)");
		// Ordered as text these would come out 10,25,3,9.
		int[] ids = { 10, 25, 3, 9 };
		for (int i = 0; i < ids.length; i++)
			run("insert into k.t (id) values (" + ids[i] + ")");
		assertEquals("3,9,10,25", rows("select id from k.t order by id"));
		assertEquals("25,10,9,3", rows("select id from k.t order by id desc"));
		assertEquals("25:3", rows("select max(id), min(id) from k.t"));
	}

	/** ALTER TABLE MODIFY renames a column and keeps its type, in memory and in the catalogue. */
	@Test
	public void renamedColumnKeepsItsType() throws AppException {
		schema("K", "XML");
		run("create table k.a (id integer, name varchar)");
		run("insert into k.a (id, name) values (100, 'a')");
		// The sum is taken before the rename; a column turned to text would no longer add the same
		// way.
		String sum = rows("select id + 1 from k.a");
		run("alter table k.a modify id to ident");
		assertEquals(sum, rows("select ident + 1 from k.a"));
		reopen();
		assertEquals(sum, rows("select ident + 1 from k.a"));
	}

	/** A TXT row separator that is not a line end leaves no line end in the last value. */
	@Test
	public void txtRowSeparatorOtherThanLineEnd() throws AppException {
		schema("K", "TXT");
		run("create table k.r rowsep '##' (id integer, name varchar)");
		run("insert into k.r (id, name) values (1, 'a')");
		run("insert into k.r (id, name) values (2, 'b')");
		assertEquals("1:a,2:b", rows("select id, name from k.r"));
		reopen();
		assertEquals("1:a,2:b", rows("select id, name from k.r"));
	}

	/**
	 * A TXT row that cannot be saved fails the insert; an insert into an XML file that does not
	 * read fails and leaves the file as it was.
	 */
	@Test
	public void failedReadsAndSavesAreReported() throws Exception {
		schema("K", "TXT");
		// The folder "no" does not exist, so the row cannot be saved.
		run("create table k.t file 'no/T.TXT' (id integer)");
		try {
			run("insert into k.t (id) values (1)");
			fail("unsaved row reported inserted");
		} catch (AppException e) {
		}
		schema("X", "XML");
		run("create table x.t (id integer)");
		File f = new File(tmp.getRoot(), "X/T.XML");
		// A cut-off XML file that cannot be read.
		Files.write(f.toPath(), "<data><table>".getBytes());
		try {
			run("insert into x.t (id) values (1)");
			fail("unreadable file overwritten");
		} catch (AppException e) {
		}
		assertEquals("<data><table>", new String(Files.readAllBytes(f.toPath())));
	}
}
