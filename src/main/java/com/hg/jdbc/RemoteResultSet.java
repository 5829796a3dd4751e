package com.hg.jdbc;

import com.hg.db.Field;
import com.hg.db.RowSet;
import com.hg.core.AppException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Scrollable result set that loads rows from the connection in pages of fetchSize as the cursor
 * moves past the loaded rows.
 */
public class RemoteResultSet extends BaseResultSet {
	private int fetchSize=100;
  protected int rowCount=0;
  protected RowSet rows;
  private RemoteConnection connection;
  private String resultId;
  protected boolean closed=false;
  protected int rowIndex=-1;
  private int fetchDirection=ResultSet.FETCH_UNKNOWN;
  private int resultType=ResultSet.TYPE_SCROLL_INSENSITIVE;
  public Statement statement;

	public RemoteResultSet(){}

	public RemoteResultSet(RemoteConnection connection, String resultId,
	  ArrayList fields, int rowCount) {
	this.connection = connection;
	this.resultId = resultId;
	// rowCount is the server-side total, which can exceed the rows loaded so far.
	this.rowCount = rowCount;
    this.rows=new RowSet(fields);
	}

  // Loads pages in order until the row at index is held; a row outside the result loads nothing.
  private void load(int index)throws SQLException{
    while (index>=this.rows.size() && this.rows.size()<this.rowCount)
      fetchMoreRows();
  }

  private void fetchMoreRows()throws SQLException{
		// The next page starts at the number of rows already loaded, so pages are appended in
		// order.
		RowSet page=connection.fetchRows(resultId,this.rows.size(),fetchSize);
    for(int i=0;i<page.size();i++)
		  try {
		    this.rows.add(page.get(i));
    } catch (AppException e) {
      throw new SQLException(e.getMessage());
	  }
	}

	public boolean next() throws SQLException {
    // Bounded by the total count, not the loaded rows; for example, with rowCount 250 and
    // fetchSize 100, the rows load at indexes 0, 100 and 200.
    if (this.rowIndex<this.rowCount-1){
      this.rowIndex++;
      if (this.rowIndex>=this.rows.size())
        fetchMoreRows();
      return true;
    }else{
      // past the last row the cursor stands after it
      if (this.rowCount>0)
        this.rowIndex=this.rowCount;
      return false;
    }
}

public void close() throws SQLException {
    if (!this.closed){
      // Tells the connection to release the query; repeated calls do nothing.
      connection.closeQuery(resultId);
      this.closed=true;
    }
}

public ResultSetMetaData getMetaData() throws SQLException {
  return new FieldMetaData(this.rows.fields);
}

/**
 * JDBC columns are 1-based and the row set is 0-based, so the index is reduced by one.
 */
public Object getObject(int columnIndex) throws SQLException {
  load(this.rowIndex);
  try {
    return this.rows.getCellValue(this.rowIndex,columnIndex-1);
  } catch (AppException ex) {
    throw new SQLException(ex.getMessage());
  }
}

public Object getObject(String columnName) throws SQLException {
  int column=findColumn(columnName);
  if (column>0)
    return getObject(column);
  load(this.rowIndex);
  try {
    return this.rows.get(this.rowIndex).get(columnName);
  } catch (AppException ex) {
    throw new SQLException(ex.getMessage());
  }
}

/**
 * Returns 0 when no field matches; otherwise the first field whose name, or label (the name less
 * its table), equals columnName without regard to case, 1-based.
 */
public int findColumn(String columnName) throws SQLException {
  for (int i=0;i<this.rows.fields.size();i++) {
    Field field=(Field)this.rows.fields.get(i);
    if (field.name.equalsIgnoreCase(columnName) || field.getShortName().equalsIgnoreCase(columnName))
      return i+1;
  }
  return 0;
}

public boolean isBeforeFirst() throws SQLException {
  if (this.rowIndex==-1)
    return true;
  else
  return false;
}

public boolean isAfterLast() throws SQLException {
  if (this.rowIndex==this.rowCount)
    return true;
  else
  return false;
}

public boolean isFirst() throws SQLException {
  if (this.rowIndex==0)
    return true;
  else
  return false;
}

public boolean isLast() throws SQLException {
  if (this.rowCount>0 && this.rowIndex==this.rowCount-1)
    return true;
  else
  return false;
}

public void beforeFirst() throws SQLException {
  this.rowIndex=-1;
}

public void afterLast() throws SQLException {
  this.rowIndex=this.rowCount;
}

public boolean first() throws SQLException {
  if (this.rowCount>0){
    this.rowIndex=0;
  return true;
}else
  return false;
}

public boolean last() throws SQLException {
  if (this.rowCount>0){
    this.rowIndex=this.rowCount-1;
  return true;
}else
  return false;
}

public boolean previous() throws SQLException {
  if (this.rowIndex>0){
    this.rowIndex--;
    return true;
  }else{
    // from the first row the cursor moves before it
    this.rowIndex=-1;
    return false;
  }
}

/**
 * Returns the 1-based row number, or 0 when the cursor is before the first or after the last row.
 */
public int getRow() throws SQLException {
  return this.rowIndex>=0 && this.rowIndex<this.rowCount ? this.rowIndex+1 : 0;
}

/**
 * Rows are 1-based and a negative row counts back from the end; the cursor stops before the first
 * or after the last row. Pages load when a value is read.
 */
public boolean absolute(int row) throws SQLException {
  int index=row>=0?row-1:this.rowCount+row;
  this.rowIndex=Math.max(-1,Math.min(index,this.rowCount));
  return this.rowIndex>=0 && this.rowIndex<this.rowCount;
}

public boolean relative(int row) throws SQLException {
  return absolute(Math.max(this.rowIndex+1+row,0));
}

public void setFetchDirection(int direction) throws SQLException {
  this.fetchDirection=direction;
}

public int getFetchDirection() throws SQLException {
  return this.fetchDirection;
}

/**
 * Zero or negative sizes are ignored so each page fetch asks for at least one row.
 */
public void setFetchSize(int rows) throws SQLException {
  if (rows>0)
    this.fetchSize=rows;
}

public int getFetchSize() throws SQLException {
  return this.fetchSize;
}

public int getType() throws SQLException {
  return this.resultType;
}

public int getConcurrency() throws SQLException {
  return ResultSet.CONCUR_READ_ONLY;
}

  public Statement getStatement() throws SQLException {
    return this.statement;
  }
}
