package com.hg.sql;

import java.util.ArrayList;

/**
 * 字段列表语句
 */
public class ColumnListStatement extends SqlNode {
	/** 字段表达式列表 */
	private ArrayList items = new ArrayList();

	/**
	 * 构造方法
	 * @param sql SQL语句
	 */
	public ColumnListStatement(String sql) {
		this.sql = sql;
	}

	/**
	 * 解析字段列表语句
	 */
	public void parse()
	{
		// Splits the list on top-level commas, ignoring commas inside parentheses or quoted
		// strings.
		String temp = sql.trim();
		if(temp.length() > 0) {
			boolean quote = false; // 引号
			boolean afterQuote = false; // 连续两个单引号
			int level = 0; // 括号层次
			char ch;
			int start = 0, pos;
			for(pos = 0; pos < temp.length(); pos++) {
				// 处理字符串
				ch = temp.charAt(pos);
				// After a closing-looking quote, any non-quote character confirms the string has
				// ended; two quotes in a row stay inside it.
				if(ch != '\'' && afterQuote)
					quote = afterQuote = false;
				if(ch == '\'') {
					if(!quote)
						quote = true;
					else if(!afterQuote)
						afterQuote = true;
					else
						afterQuote = false;
				}
				// 处理表达式
				else if(!quote && ch == '(')
					level++;
				else if(!quote && ch == ')')
					level--;
				else if(!quote && level == 0 && ch == ',') {
					items.add(new SqlExpression(temp.substring(start, pos)));
					start = pos + 1;
				}
			}
			// the text after the last comma is the last item
			items.add(new SqlExpression(temp.substring(start)));
		}
		this.parsed = true;
	}
}
