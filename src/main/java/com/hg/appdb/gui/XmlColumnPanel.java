/*
 * Extends the length-option column editor with three XML column settings: FORMAT, ELEMENT and
 * ATTRIBUTE. getExtraFields adds them to the editing table's fields, and getColumnComments gives
 * their headers. The constructor puts a format drop-down on one table column. getExtraSql appends
 * each non-empty setting to the column's SQL text.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.sql.SqlParser;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * XML表的字段输入：长度之外还有格式、元素和属性
 */
public class XmlColumnPanel extends LengthOptionPanel {
	private static final long serialVersionUID = 1L;

	public XmlColumnPanel() throws AppException {
		super();
		JComboBox formatBox = new JComboBox();
		formatBox.addItem(new KeyValue("ELEMENT", "元素"));
		formatBox.addItem(new KeyValue("ROW_ATTRIBUTE", "记录属性"));
		formatBox.addItem(new KeyValue("ELE_ATTRIBUTE", "元素属性"));
		// Column indexes are 0-based, so this sets the editor of the fourth table column to the
		// drop-down, whose items pair a format keyword with its label.
		table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(formatBox));
	}

	protected HashMap getColumnComments() {
		HashMap comments = super.getColumnComments();
		comments.put("FORMAT", "格式");
		comments.put("ELEMENT", "元素");
		comments.put("ATTRIBUTE", "属性");
		return comments;
	}

	protected ArrayList getExtraFields() {
		ArrayList list = super.getExtraFields();
		list.add(new Field("FORMAT"));
		list.add(new Field("ELEMENT"));
		list.add(new Field("ATTRIBUTE"));
		return list;
	}

	/**
	 * "(len) format F element 'E' attribute 'A'", each part only when given.
	 */
	protected String getExtraSql(Row row) {
		// Starts from the superclass text and adds each part in a fixed order. For example, FORMAT
		// ELEMENT, ELEMENT item and an empty ATTRIBUTE give the super text, then " format ELEMENT
		// element " and the SqlParser.toSqlValue form of item. FORMAT is written as it stands,
		// while ELEMENT and ATTRIBUTE go through toSqlValue.
		StringBuffer sql = new StringBuffer(super.getExtraSql(row));
		if (row.getString("FORMAT", "").length() > 0) {
			sql.append(" format ").append(row.getString("FORMAT"));
		}
		if (row.getString("ELEMENT", "").length() > 0) {
			sql.append(" element ").append(SqlParser.toSqlValue(row.getString("ELEMENT")));
		}
		if (row.getString("ATTRIBUTE", "").length() > 0) {
			sql.append(" attribute ").append(SqlParser.toSqlValue(row.getString("ATTRIBUTE")));
		}
		return sql.toString();
	}
}
