package com.hg.appdb.gui;

import com.hg.core.AppException;

import javax.swing.tree.DefaultTreeModel;

/**
 * 对象树的模型，根节点是保存的数据库连接
 */
public class SqlHubTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 1L;

	public SqlHubTreeModel() {
		super(new ObjectNode(new ConnectionManager()));
	}

	/**
	 * Loads the node's children again and tells the tree.
	 */
	public void reload(ObjectNode node) throws AppException {
		// Load first: nodeStructureChanged makes the tree read this node's children again.
		node.loadChildren();
		nodeStructureChanged(node);
	}
}
