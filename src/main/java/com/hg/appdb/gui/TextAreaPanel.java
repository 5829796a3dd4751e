/*
 * Wraps a text area in a scroll pane and passes getText and setText straight through to it.
 */
package com.hg.appdb.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 带滚动条的多行文本输入框
 */
public class TextAreaPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTextArea textArea = new JTextArea();

	public TextAreaPanel() {
		super(new BorderLayout());
		// The scroll pane fills the centre, so the area grows with the panel.
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	public String getText() {
		return textArea.getText();
	}

	public void setText(String text) {
		textArea.setText(text);
	}
}
