package com.hg.sql;

import com.hg.db.Field;

/**
 * 命名字段
 */
public class NamedField extends Field {
	/**
	 * 构造方法
	 * @param name 字段名称
	 * @param type 字段类型
	 */
	public NamedField(String name, int type) {
		// Adds nothing to Field beyond this constructor.
		super(name, type);
	}
}
