/*
 * Pairs a parsed SqlExpression with an alias; getAlias falls back to the expression's sql text
 * when the alias is empty.
 */
package com.hg.sql;

import com.hg.core.AppException;

public class SelectItem
{
	public SqlExpression expression;
	public String alias;
	
	public SelectItem()
	{
		
	}
	
	public SelectItem(String exp,String a) throws AppException
	{
		expression=new SqlExpression(exp);
		alias=a;
	}
	public String getAlias()
	{
		if(alias.length()==0)
			return expression.sql;
		return alias;
	}
}
