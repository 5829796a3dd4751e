/*
 * Database metadata whose only change from BaseDatabaseMetaData is the driver name it reports.
 */
package com.hg.jdbc;

import java.sql.SQLException;

public class LocDatabaseMetaData extends BaseDatabaseMetaData {
  public LocDatabaseMetaData(BaseConnection connection) {
    super(connection);
  }


  public String getDriverName() throws SQLException {
    return "HG LOC DRIVER";
  }
}
