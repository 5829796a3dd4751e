/*
 * Talks to a server in request and response pairs, opening one socket per call. send attaches the
 * connId and the command to each XmlRequest. It writes the request with writeUTF and reads a
 * response framed as a length followed by UTF-8 bytes. A query answer carries only its field list,
 * a row count and a resid. fetchRows then pulls pages by offset and count, and closeQuery frees
 * the resid on the server.
 */
package com.hg.jdbc;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Connection to a SqlServer: each call is one XmlRequest on a new socket, answered by one
 * JdbcResponse; the connid from conn is sent with every later request.
 */
public class RemoteConnection extends BaseConnection {
  private String host;
  private int port;
  private String connId = "";

  /**
   * Lets LocalConnection extend this class without opening a connection.
   */
  protected RemoteConnection() {
  }

  public RemoteConnection(String host, int port, String inst, String user, String pass)
      throws SQLException {
    this.host = host;
    this.port = port;
    XmlRequest req = new XmlRequest();
    req.putString("inst", inst);
    req.putString("user", user);
    req.putString("pass", pass);
    // The conn request goes out while connId is still "", because send copies the field before
    // this assignment.
    this.connId = send("conn", req).getString("connid");
  }

  private JdbcResponse send(String cmd, XmlRequest req) throws SQLException {
    req.connectionName = connId;
    req.command = cmd;
    try (Socket socket = new Socket(host, port)) {
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      out.writeUTF(req.toRequestXml());
      out.flush();
      JdbcResponse res = new JdbcResponse(JdbcResponse.readXml(new DataInputStream(socket.getInputStream())));
      // A reply whose success flag is not "true" becomes an SQLException carrying the server's
      // message.
      if (!res.success)
        throw new SQLException(res.errorMessage);
      return res;
    }
    catch (IOException | AppException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /**
   * Each row of the "fields" RowSet gives a column name (fname) and a type code (ftype), kept in
   * the same order as the rows.
   */
  private RemoteResultSet toResultSet(JdbcResponse res) throws SQLException {
    RowSet meta = res.getRowSet("fields");
    ArrayList fields = new ArrayList();
    try {
      for (int i = 0; i < meta.size(); i++) {
        Row row = meta.get(i);
        fields.add(new Field(row.getString("fname"), row.getInt("ftype")));
      }
    }
    catch (AppException e) {
      throw new SQLException(e.getMessage(), e);
    }
    return new RemoteResultSet(this, res.getString("resid"), fields, res.getInt("count"));
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    XmlRequest req = new XmlRequest();
    req.putString("sql", sql);
    return toResultSet(send("query", req));
  }

  public TypedValue execute(String sql) throws SQLException {
    XmlRequest req = new XmlRequest();
    req.putString("sql", sql);
    JdbcResponse res = send("execute", req);
    // 9001 marks a result set, and any other code comes with a plain text value under "res".
    int type = Integer.parseInt(res.getString("res_type"));
    if (type == 9001)
      return new TypedValue("res", type, toResultSet(res));
    return new TypedValue("res", type, res.getString("res"));
  }

  public int executeUpdate(String sql) throws SQLException {
    TypedValue ret = execute(sql);
    // A BIGINT result carries the update count as text; for example, "3" returns 3.
    if (ret.type == Types.BIGINT)
      return Integer.parseInt(ret.value.toString());
    if (ret.type == 9001)
      ((ResultSet) ret.value).close();
    return 0;
  }

  public RowSet fetchRows(String resId, int offset, int count) throws SQLException {
    XmlRequest req = new XmlRequest();
    req.putString("resid", resId);
    req.putString("offset", String.valueOf(offset));
    req.putString("count", String.valueOf(count));
    return send("fetch_rows", req).getRowSet("rowset");
  }

  public void closeQuery(String resId) throws SQLException {
    XmlRequest req = new XmlRequest();
    req.putString("resid", resId);
    send("close_res", req);
  }

  public void close() throws SQLException {
    if (!closed) {
      send("close_conn", new XmlRequest());
      // closed is set only after the server confirms close_conn.
      closed = true;
    }
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return new NetDatabaseMetaData(this);
  }
}
