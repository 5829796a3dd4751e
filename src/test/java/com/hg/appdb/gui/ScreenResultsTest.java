/*
 * Runs the result screens over an in-memory H2 database. Its sys schema holds tables named and
 * shaped like the engine's system views, and schema S1 holds table T1 with two rows. Each test
 * builds one screen over a SqlExecutor on that connection and checks what it displays or writes
 * back: the table editor's tabs, the SQL panel's grid, chart and status, a schema-type grid's
 * filter, the chart fallback and print paging. Boxes, or a timer that works the same way, closes
 * any modal window a screen opens.
 */
package com.hg.appdb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Results as the screens handle them. The engine refuses every statement (trial check), so an H2
 * database holding tables shaped like the engine's system views answers instead.
 */
public class ScreenResultsTest {
	private SqlExecutor db;

	@Before
	public void open() throws Exception {
		// An unnamed mem URL gives a database private to this connection, so each test starts
		// fresh and the data goes when db.close closes the connection.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:");
		Statement st = conn.createStatement();
		st.execute("create schema sys");
		st.execute("create table sys.v_XML_table_column(schema_name varchar(20), table_name varchar(20), column_name varchar(20), data_type int)");
		// data_type holds java.sql.Types codes: 12 is VARCHAR and 4 is INTEGER, which is what the
		// column nodes are expected to show.
		st.execute("insert into sys.v_XML_table_column values ('S1','T1','A',12), ('S1','T1','B',4)");
		st.execute("create table sys.v_dic_column(schema_name varchar(20), table_name varchar(20), column_name varchar(20), column_comment varchar(20))");
		// This row gives the COLUMN_NAME column of the view the editor reads a comment, which
		// becomes the heading of the column grid.
		st.execute("insert into sys.v_dic_column values ('SYS','V_XML_TABLE_COLUMN','COLUMN_NAME','字段名')");
		st.execute("create table sys.v_trigger(schema_name varchar(20), trigger_name varchar(20), table_name varchar(20))");
		// TR2 belongs to T9, so a trigger list filtered to T1 must leave it out.
		st.execute("insert into sys.v_trigger values ('S1','TR1','T1'), ('S1','TR2','T9')");
		st.execute("create schema S1");
		st.execute("create table S1.T1(A varchar(10), B int)");
		st.execute("insert into S1.T1 values ('x',1), ('y',2)");
		st.close();
		db = new SqlExecutor(conn);
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void tableEditorTabs() throws Exception {
		TableEditor editor = new TableEditor(new SchemaNode("S1", "XML", db), "T1", db);
		JTabbedPane tabs = (JTabbedPane) editor.createPanel();

		// columns: only the name can be edited, since a rename is all the grid sends
		JTable columns = editor.columnTable;
		assertEquals("字段名", columns.getColumnName(2));
		// Column 2 is the name column; the next column must stay read-only.
		assertTrue(columns.getModel().isCellEditable(0, 2));
		assertFalse(columns.getModel().isCellEditable(0, 3));

		// triggers: the table's own only
		JTable triggers = GuiTestSupport.all(tabs.getComponentAt(1), JTable.class).get(0);
		assertEquals(1, triggers.getRowCount());
		assertEquals("TR1", triggers.getValueAt(0, 1));

		assertEquals(2, editor.table.getRowCount());
		// updateCell writes through to H2, and a separate query reads the value back as text.
		editor.updateCell(((RowSetTableModel) editor.table.getModel()).rowSet.get(0), new com.hg.db.Field("B"), "5");
		assertEquals("5", db.query("select B from S1.T1 where A = 'x'").get(0).getString("B"));

		// the column nodes read DATA_TYPE, stored as text, as a type code
		ArrayList items = editor.getItems();
		assertEquals("A (VARCHAR)", ((ObjectNode) items.get(0)).getUserObject().toString());
		assertEquals("B (INTEGER)", ((ObjectNode) items.get(1)).getUserObject().toString());
	}

	@Test
	public void sqlPanelGridChartAndCount() throws Exception {
		SqlQueryPanel panel = new SqlQueryPanel(db);
		Component view = panel.createPanel();
		// Ordering by A puts x before y, giving a text label followed by a number, the shape the
		// default bar chart takes.
		panel.sqlEditor.setText("select A, B from S1.T1 order by A");
		GuiTestSupport.button(view, "执行").doClick();
		ReadOnlyField status = GuiTestSupport.all(view, ReadOnlyField.class).get(0);
		// Only the prefix is compared, since the elapsed time that follows varies from run to run.
		assertTrue(status.getText(), status.getText().startsWith("查询到2条记录,耗时"));
		assertEquals(2, GuiTestSupport.all(panel.resultScroll, JTable.class).get(0).getRowCount());

		ResultChartPanel chart = panel.chartPanel;
		// The chart panel puts a new ChartPanel in its CENTER slot when the type changes, so
		// reading the slot before and after and using assertNotSame shows it was replaced.
		Component bar = ((BorderLayout) chart.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		assertTrue(((ChartPanel) bar).getChart().getPlot() instanceof CategoryPlot);
		chart.chartTypeBox.setSelectedIndex(0);
		Component pie = ((BorderLayout) chart.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		assertNotSame(bar, pie);
		assertTrue(((ChartPanel) pie).getChart().getPlot() instanceof PiePlot);

		// The text after -- is a line comment, so the statement stays an update of both rows.
		panel.sqlEditor.setText("update S1.T1 set B = 3 -- all");
		GuiTestSupport.button(view, "格式化").doClick();
		javax.swing.text.AttributeSet word = panel.sqlEditor.getStyledDocument().getCharacterElement(0).getAttributes();
		assertTrue(javax.swing.text.StyleConstants.isBold(word));
		// Offset 26 is the a of all inside the comment, which formatting must set in italics,
		// while offset 0 lies in the keyword update, set in bold.
		javax.swing.text.AttributeSet note = panel.sqlEditor.getStyledDocument().getCharacterElement(26).getAttributes();
		assertTrue(javax.swing.text.StyleConstants.isItalic(note));
		GuiTestSupport.button(view, "执行").doClick();
		// An update yields no result set, so lastResult is null and the status reports the two
		// changed rows instead.
		assertNull(db.lastResult);
		assertTrue(status.getText(), status.getText().startsWith("执行完成,影响2条记录"));
	}

	/** The 查询 button of a schema-type grid opens its filter dialog. */
	@Test
	public void schemaTypeGridOpensItsFilter() throws Exception {
		// Only this test's screen reads v_XML_schema and its column list from v_view_column, so
		// those tables are made here.
		db.execute("create table sys.v_XML_schema(schema_name varchar(20), file_path varchar(20))");
		db.execute("create table sys.v_view_column(schema_name varchar(20), view_name varchar(20), column_name varchar(20), data_type int)");
		db.execute("insert into sys.v_view_column values ('SYS','V_XML_SCHEMA','SCHEMA_NAME',12)");
		Component view = new SchemaTypeNode("XML", db).createPanel();
		final List<Window> opened = new ArrayList<Window>();
		// Each QueryConditionDialog is recorded on the first tick that sees it and disposed on a
		// later one, so a modal dialog has begun waiting before it closes.
		Timer closer = new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				// closed a tick after it is first seen, as GuiTestSupport.Boxes does
				if (w.isShowing() && w instanceof QueryConditionDialog && !opened.contains(w)) {
					opened.add(w);
				} else if (w.isShowing() && w instanceof QueryConditionDialog) {
					w.dispose();
				}
			}
		});
		closer.start();
		try {
			// Every JButton with the 查询 tooltip is clicked; if more than one opened a dialog,
			// opened would count more than one.
			for (JButton b : GuiTestSupport.all(view, JButton.class)) {
				if ("查询".equals(b.getToolTipText())) {
					b.doClick();
				}
			}
		} finally {
			closer.stop();
		}
		assertEquals(1, opened.size());
	}

	/** A result that is not a chart's shape still shows its grid, with no error box. */
	@Test
	public void sqlPanelChartsWhatItCan() throws Exception {
		GuiTestSupport.Boxes boxes = new GuiTestSupport.Boxes();
		try {
			SqlQueryPanel panel = new SqlQueryPanel(db);
			Component view = panel.createPanel();
			// A single text column, and the number column placed before the text column; each must
			// still fill the grid with both rows and draw a category chart.
			String[] queries = { "select A from S1.T1", "select B, A from S1.T1" };
			for (String sql : queries) {
				panel.sqlEditor.setText(sql);
				GuiTestSupport.button(view, "执行").doClick();
				assertEquals(2, GuiTestSupport.all(panel.resultScroll, JTable.class).get(0).getRowCount());
				Component chart = ((BorderLayout) panel.chartPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
				assertTrue(((ChartPanel) chart).getChart().getPlot() instanceof CategoryPlot);
			}
			// No recorded box means neither query showed an error.
			assertEquals("[]", boxes.messages.toString());
		} finally {
			boxes.stop();
		}
	}

	/** A page takes as many rows as their height fits; the row margin lies inside that height. */
	@Test
	public void printerPagesByRowHeight() throws Exception {
		PageFormat page = new PageFormat();
		// A 1x1 image supplies a Graphics for font metrics and for print without a printer; each
		// print call gets its own copy from g.create().
		Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
		// The row count is the imageable height minus one font line, divided by the row height and
		// truncated; for example, 648, 15 and 16 give (648-15)/16 = 39.5, so 39 rows.
		JTable table = new JTable(new DefaultTableModel(0, 1));
		((DefaultTableModel) table.getModel()).setRowCount((int) ((page.getImageableHeight() - g.getFontMetrics().getHeight()) / table.getRowHeight()));
		GuiTestSupport.Boxes boxes = new GuiTestSupport.Boxes();
		TablePrinter printer;
		try {
			printer = new TablePrinter(table); // no printer here: its box is closed and nothing prints
		} finally {
			boxes.stop();
		}
		// All the rows fit on page 0, so page 1 must not exist; adding the row margin to each
		// row's height would push the last row onto a second page.
		assertEquals(Printable.PAGE_EXISTS, printer.print(g.create(), page, 0));
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(g.create(), page, 1));
	}
}
