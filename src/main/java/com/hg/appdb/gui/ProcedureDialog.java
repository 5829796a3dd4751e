/*
 * Collects a stored procedure's name, language, return type, body and parameters. buildSql joins
 * them in a fixed order: "create procedure SCHEMA.NAME <params> return R type T as <source>". The
 * parameter list comes from a FieldEditorPanel that produces its own SQL fragment through getSql.
 * The body and parameter fields are both given width 50.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * 新建存储过程
 * 
 * 
 */
public class ProcedureDialog extends EditDialog {

   	private static final long serialVersionUID = 1L;
   	
   	protected SchemaNode schema;
   	
   	private FieldEditorPanel parameters;
   	
	public ProcedureDialog(SchemaNode schema, SqlExecutor database) {
	    super(database);
	    
		this.schema = schema;
		caption = "存储过程";
	}

	public void setupSize() {
   		this.setSize(380, 400);
   	}

	public void addFields() {
		fields.add(new FormField("name", "名称", new JTextField()));
		
		JComboBox<Object> typeCombo = new JComboBox<>();
		// Only two languages are offered, SQL and JAVA; the chosen one follows the type keyword.
		typeCombo.addItem("SQL");
		typeCombo.addItem("JAVA");
		fields.add(new FormField("type", "类型", typeCombo));
		
		JComboBox returnBox = new DataTypeComboBox();
		// The return chooser is the data type list plus one extra entry, ROWSET, for a result set.
		returnBox.addItem(new KeyValue("ROWSET", "数据集"));
		fields.add(new FormField("return", "返回类型", returnBox));
		
		FormField source = new FormField("source", "内容", new TextAreaPanel());
		source.width = 50;
		fields.add(source);
		
		// If the parameter panel cannot be built, the error is shown in a dialog and the form is
		// still assembled.
		try {
		    parameters = new FieldEditorPanel();
		} catch (AppException e) {
		    JOptionPane.showMessageDialog(null, e.getMessage(), "错误",
		        JOptionPane.ERROR_MESSAGE);
		}
		FormField paramPanel = new FormField("param", "参数", parameters);
		paramPanel.width = 50;
		fields.add(paramPanel);
	}

	public String buildSql() throws AppException {
		StringBuffer sql = new StringBuffer("create procedure ");
		sql.append(schema).append(".");
		
		sql.append(getValue("name"));

	    // A parameter error goes to confirm, which shows it and creates nothing.
	    sql.append(parameters.getSql());
		
	    sql.append(" return ").append(getValue("return"));
	    
		sql.append(" type ").append(getValue("type"));
		
		// The body alone goes through getSqlValue; the other parts are inserted with getValue.
		sql.append(" as ").append(getSqlValue("source"));

		return sql.toString();
	}

	protected String getObjectName() {
		return getValue("name");
	}
	
}
