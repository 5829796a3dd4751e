/*
 * Extends the field editor panel with one extra LENGTH column, labelled 长度, and turns a filled
 * length into a parenthesized suffix for a column type clause. getSqlText wraps getSql so that
 * errors appear in a dialog instead of reaching the caller.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * 类型长度选项对话框
 * 
 * 显示长度输入框，获取输入后给出类型sql子句
 * 
 */
public class LengthOptionPanel extends FieldEditorPanel {
	private static final long serialVersionUID = 1L;
	
	public LengthOptionPanel() throws AppException {
		super();
	}

	protected HashMap getColumnComments() {
		HashMap comments = new HashMap();
		comments.put("LENGTH", "长度");
		return comments;
	}

	protected ArrayList getExtraFields() {
		ArrayList list = new ArrayList();
		list.add(new Field("LENGTH"));
		return list;
	}

	protected String getExtraSql(Row row) {
		// An empty or absent LENGTH yields an empty string, so the type gets no suffix; e.g.
		// LENGTH 20 gives "(20)".
		if (row.getString("LENGTH", "").length() > 0) {
			return new StringBuffer("(").append(
				row.getString("LENGTH", "")).append(")").toString();
		} else {
			return "";
		}
	}
	
	public String getSqlText() {
		try {
			return getSql();
		} catch (AppException e) {
			// The error is shown modally with no parent window, and the empty string returned
			// cannot be told apart from an empty clause.
			JOptionPane.showMessageDialog(null, e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
			return "";
		}
	}
}
