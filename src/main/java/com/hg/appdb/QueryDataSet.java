/*
 * Serves a table whose rows come from running another named query, sourceName, through the session
 * rather than from storage of its own.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.RowSet;
import com.hg.sql.RowSetOps;
import com.hg.sql.Schema;
import com.hg.sql.SqlSession;
import com.hg.sql.Table;

import java.util.ArrayList;

public class QueryDataSet extends Table {
   public String sourceName="";
   public QueryDataSet(String tableName,Schema schema,String sourceName, ArrayList fields){
	   this.tableName=tableName;
	   this.schema=schema;
	   this.sourceName=sourceName;
	   this.fields=fields;
   }
   /**
    * The sql filter is applied before aliseName is added, so conditions see the rows as the source
    * query returns them. An empty string skips its step.
    */
   public RowSet selectMerged(SqlSession session,String aliseName, String sql) throws AppException{
      RowSet rs= session.queryRowSet(sourceName); 
      if(sql.length()>0){
         rs=RowSetOps.filter(session,rs,sql);
      }
      if(aliseName.length()>0){
         rs.addAlias(aliseName);
      }
      return rs;
   }   
}
