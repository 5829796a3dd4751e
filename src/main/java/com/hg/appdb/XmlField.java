package com.hg.appdb;

import com.hg.db.Field;

/**
 * A field mapped to XML, where value holds the expression that locates the data.
 */
public class XmlField extends Field {
	public static final int KIND_ELEMENT = 1;
	public static final int KIND_ROW_ATTRIBUTE = 2;
	public static final int KIND_ELE_ATTRIBUTE = 3;

	public int kind = KIND_ELEMENT;

	public String value = "";
	public String rowXpath = "";

	/**
	 * This constructor leaves the superclass name unset and assigns name directly.
	 */
	public XmlField(String name, String expression) {
		this.name = name;
		this.value = expression;
	}

	public XmlField(String name) {
		super(name);
		this.value = name;
		this.rowXpath = name;
	}

	/**
	 * The element and the attribute default to the field name, as when the catalogue is read.
	 */
	public XmlField(String name, int type) {
		super(name, type);
		this.value = name;
		this.rowXpath = name;
	}

	/**
	 * Any unknown text falls back to an element.
	 */
	public static int parseKind(String str) {
		if (str.equals("ROW_ATTRIBUTE"))
			return KIND_ROW_ATTRIBUTE;
		if (str.equals("ELE_ATTRIBUTE"))
			return KIND_ELE_ATTRIBUTE;
		return KIND_ELEMENT;
	}
}
