/*
 * Replaces ConnectionManager's private connectionStore through reflection with an XmlTable on a
 * temp file that reuses the old store's fields. It then takes one connection through its whole
 * life. ConnectionDialog saves it on that same store, and the manager lists it as rows and as tree
 * items, edits one cell and deletes the row. Boxes runs while the dialog saves, so the
 * confirmation box is recorded and closed instead of blocking the test thread.
 */
package com.hg.appdb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.appdb.XmlTable;
import com.hg.db.Field;
import com.hg.db.RowSet;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The saved connections: add through the dialog, then list, edit and delete through the grid's
 * code. The store is pointed at a temp file instead of conf/conn.xml.
 */
public class ConnectionManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addListEditDelete() throws Exception {
		ConnectionManager manager = new ConnectionManager();
		// The store is swapped before any query, so no row of the real file is read or written;
		// passing old.fields keeps the column layout the grid and dialog expect.
		java.lang.reflect.Field storeField = ConnectionManager.class.getDeclaredField("connectionStore");
		storeField.setAccessible(true);
		XmlTable old = (XmlTable) storeField.get(manager);
		XmlTable store = new XmlTable("conn", null, tmp.getRoot().getPath() + "/conn.xml", old.fields);
		storeField.set(manager, store);
		// Zero rows here shows the temp file starts empty, so every later count comes from this
		// test alone.
		assertEquals(0, manager.queryRows().size());

		GuiTestSupport.Boxes boxes = new GuiTestSupport.Boxes();
		try {
			ConnectionDialog dialog = new ConnectionDialog(store);
			dialog.setValue("NAME", "local");
			dialog.setValue("USER", "admin");
			dialog.setValue("PASSWORD", "pw");
			dialog.setValue("INST", "sample");
			dialog.saveConnection();
			assertEquals("[连接创建成功]", boxes.messages.toString());
		} finally {
			boxes.stop();
		}

		RowSet rows = manager.queryRows();
		assertEquals(1, rows.size());
		// TYPE is never set through the dialog, so LOC here is the value saveConnection stores on
		// its own.
		assertEquals("LOC", rows.get(0).getString("TYPE"));
		assertEquals("admin", rows.get(0).getString("USER"));
		ArrayList items = manager.getItems();
		assertEquals("local", ((ObjectNode) items.get(0)).getUserObject().toString());

		manager.updateCell(rows.get(0), new Field("INST"), "other");
		assertEquals("other", manager.queryRows().get(0).getString("INST"));
		// The row is fetched again rather than reusing rows.get(0), so the delete acts on the row
		// as it stands after the edit.
		manager.deleteRow(manager.queryRows().get(0));
		assertEquals(0, manager.queryRows().size());
		// The file still exists after the last row is deleted.
		assertTrue(new java.io.File(tmp.getRoot(), "conn.xml").exists());
	}
}
