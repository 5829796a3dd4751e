/*
 * Builds the main window on the event thread and adds a node for a LOC connection row under the
 * loaded root. Expanding that node is what connects. The node must then hold ten schema-type
 * children, with the first and last checked by label. Selecting the first child runs its query,
 * and the trial refusal of that query must appear in a box that Boxes records. Closing through
 * MainFrame.closeConnections on the root must leave the connection closed.
 */
package com.hg.appdb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Opens a LOC connection by expanding its node in the main window's tree, selects a schema type
 * (whose query meets the trial check), and closes the connection as on exit.
 */
public class LocConnectionTest {
	@Test
	public void openFromTree() throws Exception {
		// One-element arrays carry the frame and node out of the event-thread lambda, which can
		// capture only effectively final locals.
		final MainFrame[] frame = new MainFrame[1];
		final ObjectNode[] node = new ObjectNode[1];
		final ConnectionNode conn = new ConnectionNode(GuiTestSupport.locRow("local"));
		GuiTestSupport.Boxes boxes = new GuiTestSupport.Boxes();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					frame[0] = new MainFrame();
					ObjectNode root = (ObjectNode) frame[0].model.getRoot();
					root.ensureLoaded();
					node[0] = new ObjectNode(conn);
					frame[0].model.insertNodeInto(node[0], root, root.getChildCount());
					frame[0].tree.expandPath(new TreePath(node[0].getPath()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The recorded box messages are the failure text, so an error shown while connecting
			// appears in the report.
			assertTrue(boxes.messages.toString(), conn.isConnected());
			assertEquals(10, node[0].getChildCount());
			assertEquals("XML模式", node[0].getChildAt(0).toString());
			assertEquals("SQL命令", node[0].getChildAt(9).toString());

			SwingUtilities.invokeAndWait(() -> frame[0].tree.setSelectionPath(new TreePath(((ObjectNode) node[0].getChildAt(0)).getPath())));
			// The refusal arrives as a box rather than an exception, so it is checked in the
			// recorded messages.
			assertTrue(boxes.messages.toString(), boxes.messages.contains(GuiTestSupport.TRIAL));

			MainFrame.closeConnections((ObjectNode) frame[0].model.getRoot(), true);
			assertFalse(conn.isConnected());
		} finally {
			boxes.stop();
			// frame[0] stays null when the constructor threw inside invokeAndWait.
			if (frame[0] != null) {
				frame[0].dispose();
			}
		}
	}
}
