/*
 * Lists a schema's sequences from sys.v_sequence, with canCreate switched off.
 */
package com.hg.appdb.gui;

/**
 * 模式下的序列列表
 */
public class SequenceNode extends SchemaObjectList {

	public SequenceNode(SchemaNode schema, SqlExecutor database) {
		super(schema, database, "序列", "sequence");
		canCreate = false;
	}
}
