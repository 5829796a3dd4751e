package com.hg.sql;

/**
 * Value kept as a string together with its type and style tags.
 */
public class TypedValue {
	public String dataType;
	public String dataStyle;
	public String value;
	public TypedValue(String dataType, String dataStyle, String value) {
		this.dataType = dataType;
		this.dataStyle = dataStyle;
		this.value = value;
	}
}
