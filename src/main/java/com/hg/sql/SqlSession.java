/*
 * A client session on a Database. It resolves schema names against the user's default and forwards
 * table operations to the database. It also runs SQL text statement by statement, keeping the last
 * result in result and resultType. handleRequest serves socket requests: execute, query,
 * fetch_rows and close_res. Result sets returned to a client are kept in resultSets under counter
 * ids until close_res removes them. Transaction control is coarse: beginAll and commitAll walk
 * every schema, and setAutoCommit and disconnect both discard pending table changes.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.core.DateUtils;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.jdbc.JdbcResponse;
import com.hg.jdbc.XmlRequest;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SqlSession
{
	public Database database;
	public HashMap variables=new HashMap();
	public Row currentRow;
	public UserAccount user;
	public String sessionName;
	public Object result;
 
	/**
	 * The TimedCache is created on first use and bound to this session; register returns the token
	 * that removeTask later takes.
	 */
	public String addTask(String function, Date expiredAt,long version)
	{
		if(functions==null)
			functions=new TimedCache(this);
		return functions.register(function, expiredAt,version);
	}
	public boolean removeTask(String token) 
	{
		// Reports true only when release returns a positive count; with no cache created yet it
		// returns false.
		if(functions!=null)
			return functions.release(token)>0;
		else return false;
	}

	/**
	 * Holds the type code of the last executed statement and is read by handleRequest. The value
	 * 9001 marks a RowSet result.
	 */
	public int resultType=-5;
	public TimedCache functions;

	public String connectTime=DateUtils.currentDateTime();
	
	/**
	 * An empty name maps to user.defaultSchema, the default schema. A null name throws a
	 * NullPointerException.
	 */
	public String resolveSchema(String schemaName)
	{
		String s=schemaName;
		if(s.equals(""))
			s=user.defaultSchema;
		return s;
	}

	public SqlSession()
	{

	}
	public SqlSession(Database db,UserAccount user)
	{
		database=db;
		this.user=user;
	}
    
    /**
     * An empty schemaName reaches the user's default schema through resolveSchema.
     */
    public Schema getSchema(String schemaName) throws AppException
    {
        String s=resolveSchema(schemaName);
        return database.getSchema(s);
    }
    
	public StoredProcedure getFunction(String schemaName,String functionName) throws AppException
	{
		return getSchema(schemaName).getFunction(functionName);
	}
	public RowSet queryRows(String schema,String table,String alias) throws AppException
	{
		String s=resolveSchema(schema);
		
		return database.queryRowsWhere(this,s,table,alias,"");
	}
	public RowSet queryRowsWhere(String schema,String table,String alias,String wh) throws AppException
	{
		String s=resolveSchema(schema);
		
		return database.queryRowsWhere(this,s,table,alias,wh);
	}
	public int insert(String schema, String table,HashMap r) throws
		AppException
	{
		String s=resolveSchema(schema);
		
		return database.insert(this,s,table,r);
	}
	
	/**
	 * Returns the number of rows passed in, not a count reported by the database.
	 */
	public int insertRows(String schema, String table, RowSet r) throws AppException
    {
        String s=resolveSchema(schema);
		
        database.insertRows(this,s,table,r);
        
        return r.size();
    }
	public int delete(String schema, String table,String where) throws
			AppException
	{
		String s=resolveSchema(schema);
		
		return database.delete(this,s,table,where);
	}
	public int update(String schema, String table,HashMap r,String whereClause) throws
		AppException
	{
		String s=resolveSchema(schema);
		
		return database.update(this,s,table,r,whereClause);
	}
	/**
	 * result must be a String holding an integer; any other object throws ClassCastException, and
	 * non-numeric text throws NumberFormatException.
	 */
	public int queryInt(String sql) throws AppException
	{
		executeSql(sql);
		return Integer.parseInt((String) result);
	}
	public void executeSql(String sql) throws AppException
	{
		long l=Calendar.getInstance().getTimeInMillis();
		// trial build: only runs within the fixed validity window
		if(l<1136044800000L || l>1167580800000L)
		{
			throw new AppException("测试版过期");
		}
		
		
		// Empty SQL returns an empty string result without touching the database.
		if(!(sql.length()>0))
		{
			result="";
			resultType=12;
			return;
		}
		// Statements run in order, and only the last one's result and resultType are kept.
		String[] statements =  SqlParser.split(sql);
		
		for(int i=0;i<statements.length;i++)
		{
			if(statements[i].length()==0)
				continue;
			// A pooled statement is reused as is; a new one is built and executed, and added to
			// the pool only when its type is 2.
			SqlStatement statement = database.getPooledStatement(statements[i]);
			if(statement!=null)
			{
				statement.execute(this);
			}
			else 
			{
				statement=new SqlStatement(statements[i]);
				statement.execute(this);
				if(statement.type==2)
     				database.pool.put(statements[i],statement);
			}
			result=statement.result;
			resultType=statement.resultType;
			// The statement's own reference is cleared so that a pooled statement does not hold
			// the last result between calls.
			statement.result=null;
		}
	}
	
	public RowSet queryRowSet(String sql) throws AppException
	{
		executeSql(sql);
		return (RowSet)result;
	}
    
    private boolean autoCommit=true;
    public boolean isAutoCommit()
    {
        return autoCommit;
    }
    /**
     * beginAll runs only while autoCommit is still true, so switching from true to false first
     * discards all pending table changes; later calls while false skip it.
     */
    public void setAutoCommit(boolean flag) throws AppException
    {
        if(autoCommit)
        {
            beginAll();
        }
        autoCommit=flag;
    }
    /**
     * Commits pending changes in every schema through Schema.refreshAll.
     */
    public void commitAll() throws AppException
    {
    	for(Iterator i=database.schemas.keySet().iterator();i.hasNext();)
    	{
			String s=(String)i.next();
			Schema db=(Schema)database.schemas.get(s);
			db.refreshAll(this);
		}
    }
    /**
     * Despite the name, this discards pending changes in every schema through Schema.openAll.
     */
    public void beginAll() throws AppException
    {
    	for(Iterator i=database.schemas.keySet().iterator();i.hasNext();)
    	{
			String s=(String)i.next();
			Schema db=(Schema)database.schemas.get(s);
			db.openAll(this);
		}
    }
    
   	public Object getSystemValue(String name) throws AppException
   	{
      // Every name yields "0".
      return "0";
   	}
    /**
     * Pending changes are discarded before the session is released, so anything not committed is
     * lost.
     */
    public void disconnect() throws AppException
    {
        beginAll();
        result=null;
        this.database.releaseSession(this);
    }
    
    /**
     * resultCounter supplies ids "1", "2" and onward for resultSets; entries stay until a
     * close_res request removes them.
     */
    private int resultCounter=0;
    private HashMap resultSets=new HashMap();
    
    public String host="127.0.0.1";
    
    public void handleRequest(XmlRequest req, Socket socket)
    {
       
        String action = req.command;
        JdbcResponse res=new JdbcResponse();
        try
        {
          
          if (action.equals("execute"))
          {
        	  String sql=req.getString("sql");
        		
              executeSql(sql);
              // A 9001 result is stored for later fetch_rows; any other result is sent as text,
              // and a null result fails through the catch below.
              if(resultType==9001)
              {
            	  res.putString("res_type",String.valueOf(9001));
            	  storeResultSet((RowSet)this.result,res);
              }
              else
              {
            	  res.putString("res_type",String.valueOf(resultType));
            	  res.putString("res",result.toString());
              }
          }
          else if(action.equals("query"))
          {
        	  String sql=req.getString("sql");
        	  RowSet rows=this.queryRowSet(sql);
        	  storeResultSet(rows,res);
          }
          else if(action.equals("fetch_rows"))
          {
        	 String rid=req.getString("resid");
        	 int offset=Integer.parseInt(req.getString("offset"));
        	 int count=Integer.parseInt(req.getString("count"));
        	 // An unknown resid gives null here, so src.fields throws and the request is answered
        	 // with success false.
        	 RowSet src=(RowSet)this.resultSets.get(rid);
        	 RowSet dst=new RowSet(src.fields);
        	 // The window is clipped to the set's size; offset 10 with count 5 on 12 rows returns
        	 // rows 10 and 11.
        	 for(int i=offset;i<offset+count && i<src.size();i++)
        	 {
        		 dst.add(src.get(i));	 
        	 }
        	 res.putRowSet("rowset", dst);
          }
          else if(action.equals("close_res"))
          {
        	  String rid=req.getString("resid");
        	  this.resultSets.remove(rid);
          }
          res.success=true;
        }
        catch (Exception e)
        {
          // Any failure is still answered, with success false and the exception message.
          res.success = false;
          res.errorMessage = e.getMessage();
        }
        Object output=null;
        try
        {
          
          DataOutputStream oo=new DataOutputStream(socket.getOutputStream());
          JdbcResponse.writeXml(oo, res.buildXml());
          oo.flush();          
        }
        catch (Exception e)
        {
          // If the reply cannot be written, the socket is closed, and an error while closing it is
          // ignored.
          try
          {
            socket.close();
          }
          catch (IOException e1)
          {
          }
        }
    }
    
    /**
     * Stores rows under the next counter id and replies with that id and the row count. It also
     * returns a metadata RowSet with one fname/ftype row per field, so the client can fetch the
     * rows themselves later.
     */
    private void storeResultSet(RowSet rows,JdbcResponse res) throws AppException
    {
    	resultCounter++;
    	resultSets.put(String.valueOf(this.resultCounter), rows);
    	
      ArrayList metaFields=new ArrayList();
      metaFields.add(new Field("fname",12));
      metaFields.add(new Field("ftype",-5));
      int n=rows.fields.size();
      RowSet meta=new RowSet(metaFields);
      for(int i=0;i<n;i++)
      {
    	  Field f=(Field)rows.fields.get(i);
    	  Row row=meta.add();
    	  row.set("fname",f.name);
    	  row.set("ftype",Long.valueOf(f.type));
      }
      res.putString("resid",String.valueOf(resultCounter));
      res.putString("count",String.valueOf(rows.size()));
      res.putRowSet("fields",meta);
    }
}
