/*
 * Uses an anonymous DataPanel whose items come from a list of names and whose createRow shows a
 * message box and then adds a name. The test shows the panel's node and clicks the 新建 toolbar
 * button. It then expects the box message and exactly one child, T0. That count holds only if the
 * node reloads its children after createRow returns.
 */
package com.hg.appdb.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The node toolbar's 新建 reloads the node's children once the create dialog has closed.
 */
public class MainFrameTest {
	@Test
	public void reloadAfterCreate() throws Exception {
		final ArrayList<String> names = new ArrayList<String>();
		final DataPanel panel = new DataPanel() {
			// Items are rebuilt from names on each call, so a reload reflects every name added
			// since.
			public ArrayList getItems() {
				ArrayList list = new ArrayList();
				for (String name : names) {
					list.add(new ObjectNode(new EmptyNode(name, null)));
				}
				return list;
			}

			protected void createRow() {
				// The modal box blocks createRow until Boxes closes it a tick later; only then is
				// the name added.
				JOptionPane.showMessageDialog(null, "新建");
				// names.size() is read before the add, so the first call adds T0.
				names.add("T" + names.size());
			}
		};
		final MainFrame[] frame = new MainFrame[1];
		final ObjectNode node = new ObjectNode(panel);
		GuiTestSupport.Boxes boxes = new GuiTestSupport.Boxes();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					frame[0] = new MainFrame();
					ObjectNode root = (ObjectNode) frame[0].model.getRoot();
					frame[0].model.insertNodeInto(node, root, root.getChildCount());
					// Loaded while names is empty, so the node starts with no children; a count of
					// one afterwards can only come from a reload.
					node.ensureLoaded();
					frame[0].showNode(node);
					GuiTestSupport.button(frame[0].getContentPane(), "新建").doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals("[新建]", boxes.messages.toString());
			assertEquals(1, node.getChildCount());
			assertEquals("T0", node.getChildAt(0).toString());
		} finally {
			boxes.stop();
			if (frame[0] != null) {
				frame[0].dispose();
			}
		}
	}
}
