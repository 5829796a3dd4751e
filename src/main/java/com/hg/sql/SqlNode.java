package com.hg.sql;

import com.hg.core.AppException;

// base of every parsed statement, clause and expression
public class SqlNode {
	public String sql;
	public boolean parsed;
	public Object result;
	// result type: java.sql.Types code, 9000 Row, 9001 RowSet; statements: -5 count, 12 text
	public int resultType;
	// 3 single value, 4 one value per row
	public int resultStyle;
	// a Row (rowMode 1) or a RowSet (rowMode 2)
	public Object currentRow;
	/**
	 * Defaults to 1, so currentRow holds a Row.
	 */
	public int rowMode = 1;
	protected Object parsedValue;

	public SqlNode() {
	}

	public SqlNode(String sql) {
		this.sql = sql;
	}

	public void parse() throws AppException {
		parsed = true;
	}

	/**
	 * Parses lazily on first execute, so subclasses call super.execute before reading what parse
	 * filled in.
	 */
	public void execute(SqlSession session) throws AppException {
		if (!parsed)
			parse();
	}
}
