/*
 * Counts distinct combinations of one or more expressions over the current rowset, like
 * COUNT(DISTINCT a, b).
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.RowSet;
import com.hg.sql.SqlSession;
import com.hg.sql.SqlExpression;
import com.hg.sql.SelectColumnList;
import com.hg.sql.RowSetOps;
import com.hg.sql.NamedField;

import java.sql.Types;

public class FuncDisCount extends ScalarFunction {
  public FuncDisCount () {
    this.minParam = 1;
    this.defParams.add(new NamedField("ITEM", Types.DOUBLE));
  }

  /**
   * Rather than evaluating the arguments one by one, it rejoins their SQL text as a column list
   * such as "a,b", projects this.data onto it, removes duplicate rows and reports the row count
   * left as a BIGINT Long.
   */
  public void eval(SqlSession conn) throws AppException {
	  this.conn = conn;
	  StringBuffer columns = new StringBuffer();
	  for(int i=0;i<params.size();i++) {
		  if (i>0) columns.append(",");
		  columns.append(((SqlExpression) this.params.get(i)).sql);
	  }
	  SelectColumnList fields = new SelectColumnList(columns.toString());
	  fields.parse();
	  RowSet        res       = RowSetOps.project(this.conn, (RowSet) this.data, fields);

	  res = RowSetOps.distinct(res);
	  this.resDataType = Types.BIGINT;
	  this.result      = new Long(res.size());
  }
  
}
