/*
 * Creates a JDBC schema, with the type fixed to "JDBC" by the constructor. To the inherited fields
 * the form adds driver, URL, user, password, database schema and a load-mode choice. buildSql puts
 * each text value inside single quotes in one create-schema statement of type jdbc. The load mode
 * goes last and unquoted.
 */
package com.hg.appdb.gui;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 新建JDBC架构
 * 
 * 
 */
public class JdbcSchemaDialog extends SchemaDialog {

	private static final long serialVersionUID = 1L;

	public JdbcSchemaDialog(SqlExecutor database) {
		super("JDBC", database);
	}

	public void setupSize() {
		this.setSize(380, 240);
	}
	
	public void addFields() {
		super.addFields();
		JComboBox<Object> schemaCombo = new JComboBox<>();
		schemaCombo.setEditable(true);
		
		fields.add(new FormField("driver", "驱动", new JTextField()));
		fields.add(new FormField("url", "URL", new JTextField()));
		fields.add(new FormField("user", "用户", new JTextField()));
		fields.add(new FormField("password", "口令", new JPasswordField()));
		fields.add(new FormField("dbschema", "模式", new JTextField()));
		// Load mode offers two KeyValue entries, AUTO and DEFINE; the value getValue returns for
		// the chosen entry follows the loadtype keyword without quotes.
		JComboBox loadtypeCombo = new JComboBox<>();
		loadtypeCombo.addItem(new KeyValue("AUTO", "自动"));
		loadtypeCombo.addItem(new KeyValue("DEFINE", "定义"));
		fields.add(new FormField("loadtype", "装载方式", loadtypeCombo));
	}

	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("create schema ");
		sql.append(getValue("name"));
		sql.append(" type jdbc ");
		sql.append(" driver '").append(getValue("driver")).append("' ");
		sql.append(" url '").append(getValue("url")).append("' ");
		sql.append(" user '").append(getValue("user")).append("' ");
		sql.append(" password '").append(getValue("password")).append("' ");
		sql.append(" dbschema '").append(getValue("dbschema")).append("' ");
		sql.append(" loadtype ").append(getValue("loadtype"));

		return sql.toString();
	}

}
