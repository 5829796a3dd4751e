/*
 * Combo box item whose list shows only the label, while key holds the SQL value.
 */
package com.hg.appdb.gui;

/**
 * 下拉框的选项：key是写入SQL的值，value是显示的标签
 */
public class KeyValue {
	public String key;

	public String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
