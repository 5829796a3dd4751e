/*
 * Lists a schema's views under the label 视图 with kind "view", switches creation off, and opens
 * each named view in a ViewDataPanel.
 */
package com.hg.appdb.gui;

/**
 * 模式下的视图列表，视图由SQL命令面板的"存为视图"创建
 */
public class ViewNode extends SchemaObjectList {

	public ViewNode(SchemaNode schema, SqlExecutor database) {
		super(schema, database, "视图", "view");
		canCreate = false;
	}

	protected DataPanel createItem(String name) {
		return new ViewDataPanel(schema, name, database);
	}
}
