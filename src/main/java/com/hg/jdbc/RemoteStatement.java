/*
 * A Statement that hands SQL text to its RemoteConnection and adapts the replies. Result sets
 * returned by executeQuery and execute get this object as their statement, so getStatement leads
 * back here. execute reads the reply's type code: 9001 brings a result set, Types.BIGINT an update
 * count, anything else neither.
 */
package com.hg.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class RemoteStatement extends BaseJdbcStatement{
	public RemoteStatement(){}
  public RemoteStatement(BaseConnection connection){
  super(connection);
}

public ResultSet executeQuery(String sql)throws SQLException{
  RemoteResultSet rs=(RemoteResultSet)((RemoteConnection)connection).executeQuery(sql);
  rs.statement=this;
  return rs;
}

public int executeUpdate(String sql)throws SQLException{
  return connection.executeUpdate(sql);
}

public boolean execute(String sql)throws SQLException{
  TypedValue ret=((RemoteConnection)connection).execute(sql);
  if (ret.type==9001){
      this.resultSet=(RemoteResultSet)ret.value;
      ((RemoteResultSet)this.resultSet).statement=this;
      this.moreResultsIndex=0;
      this.updateCount=-1;
  }
  else
  if (ret.type==Types.BIGINT){
    this.resultSet=null;
    // The count is parsed from the reply value's text; a value of 3 gives updateCount 3.
    this.updateCount=Integer.parseInt(ret.value.toString());
  }
  else{
    this.resultSet=null;
    this.updateCount=-1;
  }
  return ret.type==9001;
}

}
