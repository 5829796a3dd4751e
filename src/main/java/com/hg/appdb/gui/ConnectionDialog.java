/*
 * Modal form for entering a new database connection. The constructor fills the field list via
 * initFields, lays out the field panel and the confirm/cancel buttons, then sizes and centers the
 * dialog. On confirm, every form value is copied into a map under its field name and inserted into
 * the config table. The dialog hides only when that succeeds.
 */
package com.hg.appdb.gui;

import com.hg.sql.Table;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ConnectionDialog extends FieldDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Destination of the insert done in saveConnection, supplied by the constructor.
	 */
	private Table config;
	
	/**
	 * The field names match the store's column names, since saveConnection copies each value under its
	 * field name.
	 */
	public void initFields(){
		fields.add(new FormField("NAME","名称",new JTextField()));
		JComboBox typeCombo = new JComboBox();
		// The TYPE value is one of these KeyValue codes, LOC or NET.
		typeCombo.addItem(new KeyValue("LOC","本地"));
		typeCombo.addItem(new KeyValue("NET","网络"));
		fields.add(new FormField("TYPE","类型",typeCombo));
		fields.add(new FormField("USER","用户",new JTextField()));
		fields.add(new FormField("PASSWORD","口令",new JPasswordField()));
		fields.add(new FormField("INST","数据库",new JTextField()));
		fields.add(new FormField("HOST","服务器",new JTextField()));
		fields.add(new FormField("PORT","端口",new JTextField()));
	}
	
	public void sizeDialog(){
		setSize(380,230);
	}
	
	protected JPanel createButtonPanel(){
		JPanel buttonPanel = new JPanel();
		AbstractButton confirmButton = new JButton("确定",IconLoader.loadIcon("ok"));
		// ActionHandler holds the dialog as target, so the anonymous handler casts it back to
		// reach saveConnection.
		confirmButton.addActionListener(new ActionHandler(this){
			public void actionPerformed(ActionEvent e){
				((ConnectionDialog)target).saveConnection();
			}
		});
		AbstractButton cancelButton = new JButton("取消",IconLoader.loadIcon("cancel"));
		cancelButton.addActionListener(new ActionHandler(this){
			public void actionPerformed(ActionEvent e){
				((ConnectionDialog)target).hide();
			}});
		buttonPanel.add(confirmButton);
		buttonPanel.add(cancelButton);
		return buttonPanel;
	}
	
	public ConnectionDialog(Table config){		
		this.config = config;
		
		// Must run before createFieldPanel, because the panel is built from the fields list filled
		// here.
		initFields();
		
		getContentPane().add(createFieldPanel(),BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(),BorderLayout.SOUTH);
		sizeDialog();
		center();
		setTitle("新建数据库连接");
		setModal(true);
	}
	
	protected void saveConnection(){
		try{
			HashMap record = new HashMap();
			// Builds one map entry per form field, in form order.
			for(int i=0;i<fields.size();i++){				
				FormField f = (FormField)fields.get(i);
				record.put(f.name,getValue(f.name));
			}
			config.insert(null,record);
			
			showMessage("连接创建成功");
			hide();
		}catch(Exception e){
			showError(e.getMessage());
		}
	}

}
