/*
 * Represents one schema in the navigation tree. getItems builds five children: tables, views,
 * procedures, triggers and sequences, each given this node and the shared connection. dropSchema
 * issues "drop schema TITLE" and reports the outcome in a message box. TableEditor reads the type
 * field to pick the metadata view for a table.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 模式编辑器
 *
 */
public class SchemaNode extends DataPanel {

	protected String type;

	public String name;

	public SchemaNode(String schema, String type, SqlExecutor client) {
		super();

		this.title = schema;
		this.type = type;
		this.database = client;
		
		// 导航节点不允许新建
		canCreate = false;
	}

	public Component createPanel() throws AppException {
		return new JPanel();
	}

	public ArrayList getItems() throws AppException {
		ArrayList result = new ArrayList();

		result.add(new ObjectNode(new SchemaTableList(this, database)));

		result.add(new ObjectNode(new ViewNode(this, database)));
		
		result.add(new ObjectNode(new ProcedureList(this, database)));

        result.add(new ObjectNode(new TriggerList(this, database)));

        result.add(new ObjectNode(new SequenceNode(this, database)));
        
		return result;
	}

	/**
	 * 删除模式
	 */
	public void dropSchema() {
		// For title S the statement is "drop schema S"; the node itself is not removed here.
		try {
			database.execute(new StringBuffer("drop schema ").append(title)
					.toString());
			JOptionPane.showMessageDialog(null, "模式" + title + "删除成功");
		} catch (Exception e) {
			// Any exception, not only database errors, is caught and its message shown.
			JOptionPane.showMessageDialog(null, e.getMessage(), "错误",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
