/*
 * Offers a fixed list of seven column types, each item pairing the SQL type name as its key with a
 * Chinese display label.
 */
package com.hg.appdb.gui;

import javax.swing.JComboBox;

/**
 * 数据类型下拉框，选项的key是SQL中的类型名
 */
public class DataTypeComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	public DataTypeComboBox() {
		addItem(new KeyValue("VARCHAR", "字符串"));
		addItem(new KeyValue("INTEGER", "整数"));
		addItem(new KeyValue("BIGINT", "长整数"));
		addItem(new KeyValue("NUMERIC", "数值"));
		addItem(new KeyValue("DOUBLE", "浮点数"));
		addItem(new KeyValue("DATE", "日期"));
		addItem(new KeyValue("BOOLEAN", "布尔"));
	}
}
