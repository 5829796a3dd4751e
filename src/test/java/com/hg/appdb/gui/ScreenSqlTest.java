/*
 * Runs one screen at a time over a LOC connection from GuiTestSupport.locExecutor, so every
 * statement text a screen sends lands in sent while the engine refuses it with the trial message.
 * gridRefused builds a grid panel and expects an AppException. dialogRefused confirms a dialog and
 * expects its error box, which Boxes records. Both then compare the last sent statement with the
 * exact SQL the screen should build, spacing included.
 */
package com.hg.appdb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hg.core.AppException;
import com.hg.db.Row;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One case per screen family on a LOC connection: the SQL the screen builds, and the trial
 * check's refusal shown the way the screen shows errors (grids throw to the main window, dialogs
 * and the SQL panel open their error box).
 */
public class ScreenSqlTest {
	/**
	 * sent grows over the whole test; the helpers only compare its last entry.
	 */
	private List<String> sent = new ArrayList<String>();
	private SqlExecutor db;
	private GuiTestSupport.Boxes boxes;
	private SchemaNode schema;

	@Before
	public void open() throws Exception {
		db = GuiTestSupport.locExecutor(sent);
		boxes = new GuiTestSupport.Boxes();
		// Schema S1 of type XML is shared by the screens that need a schema; nothing creates it on
		// the engine, since every statement is refused anyway.
		schema = new SchemaNode("S1", "XML", db);
	}

	@After
	public void close() {
		boxes.stop();
		db.close();
	}

	private void gridRefused(DataPanel panel, String sql) {
		try {
			panel.createPanel();
			fail("the trial check lets " + sql + " pass");
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(GuiTestSupport.TRIAL));
		}
		// Compared after the catch, so the statement checked is the one the refusal came from.
		assertEquals(sql, sent.get(sent.size() - 1));
	}

	private void dialogRefused(EditDialog dialog, String sql) {
		dialog.confirm();
		assertEquals(sql, sent.get(sent.size() - 1));
		assertTrue(boxes.messages.toString(), boxes.messages.toString().contains(GuiTestSupport.TRIAL));
		// Clearing lets the next dialogRefused find its own message rather than one left by an
		// earlier dialog.
		boxes.messages.clear();
	}

	@Test
	public void schemasAndUsers() throws Exception {
		// The double space before order by is part of the text the screen builds and is compared
		// exactly.
		gridRefused(new SchemaTypeNode("XML", db), "select * from sys.v_XML_schema  order by schema_name");
		FileSchemaDialog file = new FileSchemaDialog("XML", db);
		file.initialize();
		file.setValue("name", "S1");
		file.setValue("path", "C:\\data");
		// The backslash in the entered path is sent as a forward slash.
		dialogRefused(file, "create schema S1 type XML path 'C:/data'");
		HttpSchemaDialog http = new HttpSchemaDialog(db);
		http.initialize();
		http.setValue("name", "H1");
		http.setValue("url", "http://127.0.0.1/x");
		dialogRefused(http, "create schema H1 type http url 'http://127.0.0.1/x'");
		JdbcSchemaDialog jdbc = new JdbcSchemaDialog(db);
		jdbc.initialize();
		assertTrue(jdbc.findField("password").component instanceof javax.swing.JPasswordField);
		jdbc.setValue("name", "J1");
		jdbc.setValue("password", "pw");
		// buildSql is called directly rather than through confirm, so nothing is sent and the
		// password is only checked inside the text.
		assertTrue(jdbc.buildSql().contains(" password 'pw' "));
		gridRefused(new UserDataPanel(db), "select user_name, schema_name from sys.v_user order by user_name");
	}

	@Test
	public void queryFilter() throws Exception {
		ArrayList fields = new ArrayList();
		fields.add(new com.hg.db.Field("USER_NAME"));
		fields.add(new com.hg.db.Field("SCHEMA_NAME"));
		QueryConditionDialog dialog = new QueryConditionDialog(db, "sys.v_user", fields, new java.util.HashMap());
		// Building the dialog already sends the value-list query for the first field, capped at
		// 100 values by rowno().
		assertEquals("select distinct USER_NAME from sys.v_user where rowno() <= 100 order by USER_NAME", sent.get(sent.size() - 1));
		JTable grid = GuiTestSupport.all(dialog.getContentPane(), JTable.class).get(0);
		// Column 2 holds the value; its quote is doubled in the clause, so o'k becomes 'o''k'.
		grid.getModel().setValueAt("o'k", 0, 2);
		assertEquals("USER_NAME = 'o''k'", dialog.buildWhereClause());
		// picking another field reloads the value list for it
		grid.editCellAt(0, 0);
		((javax.swing.JComboBox) grid.getEditorComponent()).setSelectedIndex(1);
		assertEquals("select distinct SCHEMA_NAME from sys.v_user where rowno() <= 100 order by SCHEMA_NAME", sent.get(sent.size() - 1));
	}

	@Test
	public void proceduresAndTriggers() throws Exception {
		ProcedureList procs = new ProcedureList(schema, db);
		gridRefused(procs, "select * from sys.v_procedure where schema_name='S1' order by proc_name");
		// getFields sends its own column query and is refused too; the error is dropped because
		// only the statement sent is checked.
		try {
			procs.getFields();
		} catch (AppException e) {
		}
		assertEquals("select column_name, data_type from sys.v_view_column where schema_name='SYS' and view_name = 'V_PROCEDURE' and column_name <> 'SCHEMA_NAME'",
			sent.get(sent.size() - 1));
		gridRefused(new TriggerList(schema, db), "select * from sys.v_trigger where schema_name='S1'  order by trigger_name");
		TriggerDialog dialog = new TriggerDialog(schema, "T1", db);
		dialog.initialize();
		dialog.setValue("name", "TR1");
		dialog.setValue("javaclass", "a.B");
		dialogRefused(dialog, "create trigger S1.TR1 for T1 as javaclass 'a.B'");
	}

	@Test
	public void views() throws Exception {
		gridRefused(new ViewNode(schema, db), "select * from sys.v_view where schema_name='S1' order by view_name");
		gridRefused(new ViewDataPanel(schema, "V1", db), "select * from S1.V1");
	}

	@Test
	public void tablesAndColumns() throws Exception {
		gridRefused(new SchemaTableList(schema, db), "select * from sys.v_XML_table where schema_name='S1' order by table_name");
		AddColumnDialog column = new AddColumnDialog("S1", "T1", db);
		column.initialize();
		column.setValue("name", "C1");
		column.setValue("element", "c");
		dialogRefused(column, "alter table S1.T1 add C1 VARCHAR format ELEMENT element 'c'");
		AddJdbcFieldDialog jdbcColumn = new AddJdbcFieldDialog("S1", "T1", db);
		jdbcColumn.initialize();
		jdbcColumn.setValue("name", "C2");
		jdbcColumn.setValue("field_exp", "a+b");
		dialogRefused(jdbcColumn, "alter table S1.T1 add C2 VARCHAR field_exp 'a+b'");

		ArrayList cols = new ArrayList();
		cols.add(new com.hg.db.Field("A"));
		cols.add(new com.hg.db.Field("B"));
		RecordInsertDialog insert = new RecordInsertDialog("S1", "T1", cols, db);
		Row row = new Row();
		row.set("A", "1");
		row.set("B", "it's");
		try {
			// copy builds and sends an insert for the row; each value is quoted as text, and it's
			// becomes 'it''s'.
			insert.copy(row);
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage().contains(GuiTestSupport.TRIAL));
		}
		assertEquals("insert into S1.T1 (A,B) values ('1','it''s')", sent.get(sent.size() - 1));
	}

	@Test
	public void createTable() throws Exception {
		ExcelImportDialog excel = new ExcelImportDialog(schema, db);
		excel.setValue("name", "T1");
		excel.setValue("file", "/tmp/my book.xls");
		// The import dialogs are confirmed without initialize; with no columns given, each
		// statement still carries a single P1 VARCHAR column and a trailing space.
		dialogRefused(excel, "create table S1.T1 file '/tmp/my book.xls' sheetindex 0 beginrow 0 begincolumn 0 (P1 VARCHAR) ");
		XmlImportDialog xml = new XmlImportDialog(schema, db);
		xml.setValue("name", "T2");
		dialogRefused(xml, "create table S1.T2 tableel 'table' rowel 'row' row_xpath 'data/table/row' (P1 VARCHAR) ");
		CreateTableDialog plain = new CreateTableDialog(schema, db);
		plain.setValue("name", "T3");
		dialogRefused(plain, "create table S1.T3 (P1 VARCHAR) ");
	}

	@Test
	public void sqlPanel() throws Exception {
		SqlQueryPanel panel = new SqlQueryPanel(db);
		panel.createPanel();
		panel.sqlEditor.setText("select * from sys.v_user");
		// createPanel's result was not kept, so the splitPane's parent stands in as the root to
		// search for the toolbar button.
		GuiTestSupport.button(panel.splitPane.getParent(), "执行").doClick();
		assertEquals("select * from sys.v_user", sent.get(sent.size() - 1));
		assertTrue(boxes.messages.toString(), boxes.messages.toString().contains(GuiTestSupport.TRIAL));
		SaveAsDialog save = new SaveAsDialog(db);
		save.setObjectKind("VIEW");
		save.setValue("name", "S1.V1");
		// sqlBody is set directly, so the view's body does not depend on the editor's text.
		save.sqlBody = "select * from S1.T1";
		dialogRefused(save, "create view S1.V1 as select * from S1.T1");
	}
}
