/*
 * Dialog for creating a table in a schema, built on EditDialog. addFields builds a field-type
 * input with a length option and adds a name field to the form list. getSelectedField returns that
 * input's SQL text, and getObjectName returns the name entered.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TableDialog extends EditDialog {
	private static final long serialVersionUID = 1L;
	
	protected SchemaNode schema;
	protected FormField fieldInput;
		
	public TableDialog(SchemaNode schema, SqlExecutor executor){
		super();
		this.executor = executor;
		this.schema = schema;
		caption = "表";
		initialize();
	}

	public void addFields() {
		fieldInput = createFieldInput();
		// Only the name field is added to fields; fieldInput is kept separately.
		fields.add(new FormField("name","名称",new JTextField()));
	}
	
	protected String getObjectName(){
		return getValue("name");
	}
	
	private FormField createFieldInput(){
		LengthOptionPanel lengthPanel = null;
		try{
		    // If construction throws, the error is shown and the FormField is built with a null
		    // component.
		    lengthPanel = new LengthOptionPanel();
		}catch(AppException ae){
			JOptionPane.showMessageDialog(null,ae.getMessage(),"错误",JOptionPane.ERROR_MESSAGE);
		}
		FormField field = new FormField("field","字段",lengthPanel);
		field.width = 100;
		return field;
	}	

	public String getSelectedField(){
		return ((LengthOptionPanel)fieldInput.component).getSqlText();
	}

}
