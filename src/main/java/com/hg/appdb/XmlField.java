package com.hg.appdb;

import com.hg.db.Field;

/**
 * A field mapped to XML, where element holds the expression that locates the data.
 */
public class XmlField extends Field {
	public static final int KIND_ELEMENT = 1;
	public static final int KIND_ROW_ATTRIBUTE = 2;
	public static final int KIND_ELE_ATTRIBUTE = 3;

	public int kind = KIND_ELEMENT;

	public String element = "";
	public String attribute = "";

	/**
	 * This constructor leaves the superclass name unset and assigns name directly.
	 */
	public XmlField(String name, String expression) {
		this.name = name;
		this.element = expression;
	}

	public XmlField(String name) {
		super(name);
		this.element = name;
		this.attribute = name;
	}

	/**
	 * The element and the attribute default to the field name, as when the catalogue is read.
	 */
	public XmlField(String name, int type) {
		super(name, type);
		this.element = name;
		this.attribute = name;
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
