/*
 * Holds one named schema's tables, views, sequences and stored procedures in name-keyed maps.
 * Lookups go through getTable, getSequence and getFunction, each of which throws AppException on
 * an unknown name. The row operations resolve a Table through getTable and delegate to it.
 * refreshAll and openAll walk only the tables map, asking each table to commit or discard its
 * pending changes for the given session.
 */
package com.hg.sql;

import com.hg.appdb.SequenceGenerator;
import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Schema
{
	public String schemaName;
	public String mode="base";
	public HashMap getTables() {
		return tables;
	}
  /**
   * Tables are checked before views, so a view that shares a table's name is never returned.
   */
  public Table getTable(String tableName) throws AppException
  {
	  Table table=(Table)getTables().get(tableName);
	  if (table == null) {
		 table = (Table) this.views.get(tableName);
	  }	  

      if (table == null)
      {
        throw new AppException("模式" + this.schemaName +
                               "中不存在表或视图" + tableName);
      }
      return table;
  }
  
  public SequenceGenerator getSequence(String name) throws AppException
  {
	  SequenceGenerator sequence=(SequenceGenerator)this.sequences.get(name);
	  if (sequence == null)
      {
        throw new AppException("模式" + this.schemaName +
                               "中不存在序列" + name);
      }
      return sequence;
  }
  
	public void addTable(Table table)
	{
		tables.put(table.tableName,table);
	}
	/**
	 * Builds a Table but does not put it into tables.
	 */
	public void defineTable(Database db, String tableName, ArrayList fields) throws AppException
	{
		Table dm=new Table(tableName,this,fields);
	}
	
	/**
	 * All four maps are keyed by object name as given, with no case folding, so lookups must use
	 * the same spelling.
	 */
	public HashMap tables=new HashMap();
	public HashMap views=new HashMap();
	public HashMap sequences=new HashMap();
	public HashMap functionMap=new HashMap();
	
	public boolean initialized=false;
	
	public StoredProcedure getFunction(String name) throws AppException
	{
		// A name mapped to null is treated the same as an absent name.
		if(this.functionMap.get(name)!=null)
		{
			return (StoredProcedure)functionMap.get(name);
		}
		throw new AppException("不可识别的函数"+name);
	}
    
    public void removeTable(String name)
    {
        getTables().remove(name);
    }
    
	public Schema()
	{
		schemaName="";
	}
	
	public Schema(String name)
	{
		schemaName=name;
	}
	/**
	 * An empty where string is passed on to selectMerged, so every row is selected.
	 */
	public RowSet queryRows(SqlSession session,String name,String alias) throws AppException
	{
		return queryRowsWhere(session,name,alias,"");
	}
	
	public RowSet queryRowsWhere(SqlSession session,String name,String alias,String where) throws AppException
	{
		Table table=getTable(name);
		return table.selectMerged(session,alias,where);
	}
	/**
	 * getTable runs first, so an unknown table name raises AppException before any data is
	 * touched.
	 */
	public int insert(SqlSession session, String tableName, HashMap data) throws AppException
	{
		Table table=getTable(tableName);
		
		return table.insert(session,data);
	}
	
	public void insertRows(SqlSession session, String tableName, RowSet rows) throws AppException
    {
        Table table=getTable(tableName);
        table.insertBatch(session,rows);
    }

	public int delete(SqlSession session, String tableName,String wh) throws AppException
	{
		Table table=getTable(tableName);
		
		return table.delete(session,wh);
	}
    

	public int update(SqlSession session, String tableName, HashMap data, String wh) throws AppException
	{
		Table table=getTable(tableName);
		
		return table.update(session,data,wh);
	}
	
    
	public void onInit(String application)
	{
		
	}

	
	/**
	 * Commits each table's pending changes for this session, in HashMap key order; an AppException
	 * from one table stops the loop, leaving later tables uncommitted.
	 */
	public void refreshAll(SqlSession session) throws AppException
	{
		for(Iterator i=tables.keySet().iterator();i.hasNext();)
    	{
			String s=(String)i.next();
			Table t=(Table)tables.get(s);
			t.commitPending(session);
    	}
		
		
	}

	/**
	 * The counterpart of refreshAll: each table drops its pending changes instead of committing
	 * them.
	 */
	public void openAll(SqlSession session) throws AppException
	{
		for(Iterator i=tables.keySet().iterator();i.hasNext();)
    	{
			String s=(String)i.next();
			Table t=(Table)tables.get(s);
			t.discardPending(session);
    	}
	}
}
