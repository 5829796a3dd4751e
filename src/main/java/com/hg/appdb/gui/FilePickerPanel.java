/*
 * Text field with a "..." button that opens a chooser set to directories; an approved choice
 * writes its path into the field, which getPath and setPath read and write.
 */
package com.hg.appdb.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 文件目录选择：输入框加一个打开选择窗口的按钮
 */
public class FilePickerPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTextField pathField = new JTextField();

	/**
	 * Protected so subclasses can change the selection mode and filter after this constructor set
	 * directories only.
	 */
	protected JFileChooser chooser = new JFileChooser();

	public FilePickerPanel() {
		super(new BorderLayout());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		JButton button = new JButton("...");
		button.addActionListener(new ActionHandler(this) {
			public void actionPerformed(ActionEvent e) {
				((FilePickerPanel) target).choose();
			}
		});
		add(pathField, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}

	private void choose() {
		// Cancelling the chooser leaves the field's text as it was.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			setPath(chooser.getSelectedFile().getPath());
		}
	}

	public String getPath() {
		return pathField.getText();
	}

	public void setPath(String path) {
		pathField.setText(path);
	}
}
