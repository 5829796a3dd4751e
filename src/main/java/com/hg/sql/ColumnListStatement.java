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
			boolean quote2 = false; // 连续两个单引号
			int level = 0; // 括号层次
			char ch;
			int p1 = 0, p2;
			for(p2 = 0; p2 < temp.length(); p2++) {
				// 处理字符串
				ch = temp.charAt(p2);
				// After a closing-looking quote, any non-quote character confirms the string has
				// ended; two quotes in a row stay inside it.
				if(ch != '\'' && quote2)
					quote = quote2 = false;
				if(ch == '\'') {
					if(!quote)
						quote = true;
					else if(!quote2)
						quote2 = true;
					else
						quote2 = false;
				}
				// 处理表达式
				else if(!quote && ch == '(')
					level++;
				else if(!quote && ch == ')')
					level--;
				else if(!quote && level == 0 && ch == ',') {
					items.add(new SqlExpression(temp.substring(p1, p2)));
					p1 = p2 + 1;
				}
			}
			// the text after the last comma is the last item
			items.add(new SqlExpression(temp.substring(p1)));
		}
		this.parsed = true;
	}
}
