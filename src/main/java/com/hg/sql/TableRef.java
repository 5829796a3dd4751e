package com.hg.sql;

import com.hg.core.AppException;

public class TableRef
{
	public SqlExpression table;
	public String alias;
	
	public TableRef()
	{
		
	}
	
	public TableRef(String exp,String a) throws AppException
	{
		table=new SqlExpression(exp);
		alias=a;
	}
	/**
	 * An empty alias falls back to the raw expression text. A null alias throws.
	 */
	public String getAlias()
	{
		if(alias.length()==0)
			return table.sql;
		return alias;
	}
}
