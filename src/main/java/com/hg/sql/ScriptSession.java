/*
 * A session whose executeSql handles only database-level CREATE, DROP and ALTER statements,
 * passing each to the SqlEngine handler. The input is split into statements and run in order. Any
 * other statement throws AppException, and statements already run before it are not undone.
 */
package com.hg.sql;

import com.hg.core.AppException;

public class ScriptSession extends SqlSession
{

	protected SqlEngine handler;
	
	public ScriptSession()
	{
		
	}
	public ScriptSession(SqlEngine h)
	{
		handler=h;
	}
	
    
    public void executeSql(String sql) throws AppException
	{
		String[] statements =  SqlParser.split(sql);
		
		for(int i=0;i<statements.length;i++)
		{
		
			// Each statement is parsed here, and its type selects which delegate class the cast
			// below expects.
			SqlStatement s=new SqlStatement(statements[i]);
			s.parse();
			// Only objects of kind KEYWORD_DATABASE are accepted for each verb.
			if(s.type==SqlStatement.TYPE_CREATE)
			{
				CreateStatement cs=(CreateStatement)s.delegate;
				if(cs.objectType.equals(SqlObjectKinds.KEYWORD_DATABASE))
				{
					handler.createDatabase(cs.databaseName,cs.options);
				}
				else throw new AppException("不可识别的SQL语句");
			}
			else if(s.type==SqlStatement.TYPE_DROP)
			{
				DropStatement ds=(DropStatement)s.delegate;
				if(ds.objectType.equals(SqlObjectKinds.KEYWORD_DATABASE))
				{
					handler.dropDatabase(ds.databaseName);
				}
				else throw new AppException("不可识别的SQL语句");	
			}
			else if(s.type==SqlStatement.TYPE_ALTER)
			{
				AlterStatement as=(AlterStatement)s.delegate;
				if(as.objectType.equals(SqlObjectKinds.KEYWORD_DATABASE))
				{
					handler.alterDatabase(as.database,as.settings);
				}
				else throw new AppException("不可识别的SQL语句");	
			}
			else
			{
				throw new AppException("不可识别的SQL语句");
			}
		}	
	}
}
