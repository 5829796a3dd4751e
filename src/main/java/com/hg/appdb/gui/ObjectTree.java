/*
 * JTree over a SqlHubTreeModel that forwards view and node-toolbar changes to its MainFrame and
 * shows an optional popup menu at given coordinates.
 */
package com.hg.appdb.gui;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;

/**
 * 对象树
 * 
 * <p>显示数据库对象，如模式、文件夹、表等</p>
 * 
 */
public class ObjectTree extends JTree {
	private static final long serialVersionUID = 6565872652796411990L;

	public MainFrame frame;

	private JPopupMenu popupMenu;

	public ObjectTree(MainFrame frame, SqlHubTreeModel model) {
		super(model);
		this.frame = frame;
	}

	public void showView(Component comp) {
		frame.setViewComp(comp);
	}

	public void setPopupMenu(JPopupMenu menu) {
		popupMenu = menu;
		// The tree becomes the menu's invoker; until a menu is set, showPopupAt does nothing.
		popupMenu.setInvoker(this);
	}

	public void setNodeToolbar(JToolBar bar) {
		frame.setNodeToolbar(bar);
	}

	public void showPopupAt(int x, int y) {
		if (popupMenu != null) {
			popupMenu.show(this, x, y);
		}
	}
}
