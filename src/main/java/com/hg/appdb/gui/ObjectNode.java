/*
 * Wraps a DataPanel as a tree node and loads its children lazily from the panel's getItems list. A
 * panel that is not selectable gets a placeholder child at construction, which lets the tree show
 * the node as expandable. ensureLoaded replaces the placeholder with the real children once. The
 * panel builds the component, popup menu and toolbar, and this node appends its own actions to the
 * last two.
 */
package com.hg.appdb.gui;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import com.hg.core.AppException;

/**
 * 所有对象的树节点显示和相关操作
 */
public class ObjectNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = -1820979361799035940L;
	private boolean loaded = false;

	public ObjectNode(DataPanel owner) {
		super(owner);

		if (owner.isSelectable() == false) {
			this.add(new DefaultMutableTreeNode());
		}
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void ensureLoaded() throws AppException {
		// The flag is set only after loadChildren returns, so a failed load throws and is tried
		// again on the next call.
		if (!this.loaded) {
			this.loadChildren();

			this.loaded = true;
		}
	}

	public void loadChildren() throws AppException {
		DataPanel owner = (DataPanel) this.getUserObject();
		// All existing children, the placeholder included, are removed first so a reload does not
		// duplicate entries. Each item must be a MutableTreeNode, or the cast fails.
		this.removeAllChildren();
		ArrayList list = owner.getItems();

		for (int i = 0; i < list.size(); i++) {
			this.add((MutableTreeNode) list.get(i));
		}
	}

	public Component getComponent() throws AppException {
		DataPanel owner = (DataPanel) this.getUserObject();

		return owner.createPanel();
	}

	public JPopupMenu createPopupMenu() throws AppException {
		DataPanel owner = (DataPanel) this.getUserObject();
		JPopupMenu popupMenu = owner.createPopupMenu();
		ArrayList actions = this.getActions();

		for (int i = 0; i < actions.size(); i++) {
			Action action = (Action) actions.get(i);

			popupMenu.add(action);
		}

		return popupMenu;
	}

	public JToolBar createToolBar() throws AppException {
		DataPanel owner = (DataPanel) this.getUserObject();
		JToolBar toolBar = owner.createToolBar();
		ArrayList actions = this.getActions();

		for (int i = 0; i < actions.size(); i++) {
			Action action = (Action) actions.get(i);

			toolBar.add(action);
		}

		return toolBar;
	}

	public ArrayList getActions() {
		return new ArrayList();
	}
}
