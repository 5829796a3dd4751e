/*
 * Modal message box built on FieldDialog. The constructor adds one text-area field keyed msg and
 * lays out the field panel above an OK button, then sizes, centers and titles itself. showText
 * creates one shared instance on first use, sets the message and shows it; because the dialog is
 * modal, show blocks until OK hides it.
 */
package com.hg.appdb.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 消息对话框
 * 
 */
public class MessageDialog extends FieldDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Adds a single text-area field keyed "msg", which showText fills in.
	 */
	public void addMessageRow() {
		TextAreaPanel field = new TextAreaPanel();
		FormField f = new FormField("msg", "", field);
		f.width = 100;
		fields.add(f);
	}
	
	public void applySize() {
		setSize(380, 230);
	}
	
	protected JPanel createButtonPanel() {
		JPanel panel = new JPanel();
		AbstractButton button = new JButton("确定", IconLoader.loadIcon("ok"));
		button.addActionListener(new ActionHandler(this) {
			public void actionPerformed(ActionEvent e) {
				((MessageDialog)target).hide();
			}
		});
		panel.add(button);
		return panel;
	}
	
	public MessageDialog() {
		super();
		addMessageRow();
		getContentPane().add(createFieldPanel(), "Center");
		getContentPane().add(createButtonPanel(), "South");
		applySize();
		center();
		setTitle("消息");
		setModal(true);
	}

	/**
	 * Shared by every showText call and reused after hiding, so each new message replaces the
	 * previous text in the same window.
	 */
	private static MessageDialog instance = null;
	
	public static void showText(String msg) {
		if (MessageDialog.instance == null) {
			MessageDialog.instance = new MessageDialog();
		}
		MessageDialog.instance.setValue("msg", msg);
		MessageDialog.instance.show();
	}
}
