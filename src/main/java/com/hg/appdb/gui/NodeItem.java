/*
 * Selectable tree node item holding a title, a label and a database executor; it renders as "title
 * (label)" and supplies an empty panel as its view.
 */
package com.hg.appdb.gui;

import java.awt.Component;

import javax.swing.JPanel;

import com.hg.core.AppException;

/**
 * 工作空间树节点项
 * 
 */
public class NodeItem extends DataPanel {

	public String description;

	// 标签，显示在标题后的括号中
	public String label;

	public NodeItem(String title, String label, SqlExecutor db) {
		this.title = title;
		database = db;
		selectable = true;
		this.label = label;
	}

	public String toString() {
		// A null title becomes "null" rather than failing; e.g. title Tables with label 3 gives
		// "Tables (3)".
		return new StringBuffer(String.valueOf(title)).append(" (").append(label).append(")")
			.toString();
	}

	public Component createPanel() throws AppException {
		return new JPanel();
	}
}
