package com.hg.jdbc;

import com.hg.db.RowSet;

import java.sql.SQLException;

/**
 * Result set over rows already held in memory, so next never fetches from the connection.
 */
public class MemoryResultSet extends RemoteResultSet {

  public MemoryResultSet(RowSet rows) {
    this.rows = rows;
    // rowCount is the size at construction; later changes to the row set do not update it.
    super.rowCount = this.rows.size();
  }

  public void close() throws SQLException {
    // Closing twice is a no-op; rows is nulled, so next after close fails.
    if (!closed) {
      try {
        this.rows.clear();
      }
      catch (Exception e) {
        throw new SQLException(e.getMessage());
      }
      this.rows = null;
      closed = true;
    }
  }

  public boolean next() throws SQLException {
    // Stops at the last loaded row: with 3 rows, rowIndex moves -1, 0, 1, 2, then next returns
    // false and the cursor stands after the last row.
    if (rowIndex < rows.size() -1) {
      rowIndex++;
    return true;
  }
  else {
    if (rowCount > 0)
      rowIndex = rowCount;
    return false;
  }
  }

}
