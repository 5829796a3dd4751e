/*
 * Turns one saved connection row into a navigation node. getItems closes any earlier connection
 * and opens a new one through DriverManager. On success it returns child nodes for seven schema
 * types, user data, the SYS schema and an SQL query panel, all sharing the same SqlExecutor.
 * connect chooses a local or network JDBC URL from the TYPE column. The connected flag and the
 * public connection field are the state these steps share.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Row;

import java.awt.Component;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * 数据库连接
 *
 */
public class ConnectionNode extends DataPanel {

	/**
	 * 连接参数
	 */
	private Row connectionInfo;

	/**
	 * 连接对象
	 */
	public SqlExecutor connection;
	
	private boolean connected = false;

public ConnectionNode(Row info) throws AppException
{
	super();
	
	// The NAME column becomes the node's title.
	this.title = info.getString("NAME");
	this.connectionInfo = new Row(info.fields, info.data);
	canCreate = false;

}

	public Component createPanel() throws AppException
	{
		return new JPanel();
	}

	public boolean isConnected()
	{
		return connected;
	}
	
	/**
	 * 打开数据库连接
	 * 
	 * @throws AppException
	 * 
	 */
	private void connect() throws AppException
	{
		// Only a TYPE of exactly "LOC" selects the local URL form "jdbc:hg:loc:INST"; any other
		// value, including another letter case, takes the network form.
		if (connectionInfo.getString("TYPE").equals("LOC"))
		{
			try
			{
				// Loading the driver class by name lets it register with DriverManager before
				// getConnection is called; a missing class becomes an AppException.
				Class.forName("com.hg.jdbc.HgLocDriver");
			}
			catch (ClassNotFoundException e)
			{
				throw new AppException("驱动程序未找到");
			}

			try
			{
				StringBuffer url = new StringBuffer("jdbc:hg:loc:");
				url.append(connectionInfo.getString("INST"));
				connection = new SqlExecutor(DriverManager.getConnection(url.toString(), connectionInfo.getString("USER"), connectionInfo.getString("PASSWORD")));
			}
			catch (SQLException e)
			{
				throw new AppException(new StringBuffer("与数据库连接失败:").append(e.getMessage()).toString());
			}
		}
		else
		{
			try
			{
				Class.forName("com.hg.jdbc.HgDriver");
			}
			catch (ClassNotFoundException e)
			{
				throw new AppException("驱动程序未找到");
			}

			try
			{
				StringBuffer url = new StringBuffer("jdbc:hg:net:@");
				// For HOST db1, PORT 5000 and INST main the URL is "jdbc:hg:net:@db1:5000:main".
				url.append(connectionInfo.getString("HOST")).append(":").append(connectionInfo.getString("PORT")).append(":").append(connectionInfo.getString("INST"));
				connection = new SqlExecutor(DriverManager.getConnection(url.toString(), connectionInfo.getString("USER"), connectionInfo.getString("PASSWORD")));
			}
			catch (SQLException e)
			{
				throw new AppException(new StringBuffer("与数据库连接失败:").append(e.getMessage()).toString());
			}
		}

		// Reached only when a connection was obtained, because each failure path throws first.
		connected = true;

	}

	/**
	 * 关闭连接
	 */
	public void disconnect()
	{
		// Also works before the first connect: with no executor, only the flag is cleared.
		if (connection != null)
		{
			connection.close();
		}

		connected = false;
	}

	public ArrayList getItems() throws AppException
	{
		// Every expansion reconnects, closing the old executor first; a connect failure propagates
		// as AppException and no children are returned.
		disconnect();
		connect();
		
		ArrayList result = new ArrayList();

		
		if (connected) {
			// Each schema type keyword gets its own SchemaTypeNode wrapped in an ObjectNode, all
			// using the new connection.
			result.add(new ObjectNode(new SchemaTypeNode("XML", connection)));
            result.add(new ObjectNode(new SchemaTypeNode("BIN", connection)));
            result.add(new ObjectNode(new SchemaTypeNode("TXT", connection)));
            result.add(new ObjectNode(new SchemaTypeNode("EXCEL", connection)));
            result.add(new ObjectNode(new SchemaTypeNode("JDBC", connection)));
            result.add(new ObjectNode(new SchemaTypeNode("RAM", connection)));
            result.add(new ObjectNode(new SchemaTypeNode("HTTP", connection)));
			
            result.add(new ObjectNode(new UserDataPanel(connection)));
            
			// "SYS" is passed as both the schema name and its type.
			result.add(new ObjectNode(new SchemaNode("SYS", "SYS", connection)));

            result.add(new ObjectNode(new SqlQueryPanel(connection)));
		}

		return result;
	}

	/**
	 * 获取菜单动作
	 */
	public ArrayList createActions() {
		return super.createActions();
	}
	
}
