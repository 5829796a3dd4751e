package com.hg.jdbc;

import com.hg.core.AppException;

/**
 * Server answer to conn and close_conn; hands its members on to JdbcResponse.
 */
public class ResponseMessage extends JdbcResponse {
  public String message;

  public void put(String name, String value) {
    putString(name, value);
  }

  public String toXml() throws AppException {
    // Copied just before building, so callers set message, not errorMessage. A null message is
    // written empty.
    errorMessage = message;
    return buildXml();
  }
}
