/*
 * A JDBC-backed schema holding one lazily opened connection built from config. autoCreateTables
 * fills the inherited tables map from database metadata, defineTable issues CREATE TABLE with
 * types taken from the driver's type list, and execute returns either an update count or a RowSet
 * of strings. getConnection reopens the connection whenever it is missing or closed, and the other
 * methods reach it through getConnection, close excepted.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.DbConfig;
import com.hg.sql.Schema;
import com.hg.sql.Database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class JdbcDatabase extends Schema {

	public static int MODE_NORMAL = 1;

	public static int MODE_AUTO = 2;

	/**
	 * Reused across calls; close closes it but keeps the reference, and the next getConnection
	 * opens a new one.
	 */
	private Connection connection;

	public DbConfig config;

	public int loadMode;

	public String dbSchemaName;

	/**
	 * Cache from JDBC type number, as a string, to the driver's first listed type for it; built
	 * once by sqlType.
	 */
	private HashMap typeMap;

	private Logger logger;

	public JdbcDatabase() {
		logger = Logger.getLogger(org.apache.log4j.Logger.class);
		loadMode = MODE_NORMAL;
		dbSchemaName = "";
		mode = "JDBC";
	}

	public JdbcDatabase(String name, DbConfig config) throws AppException {
		this();
		this.schemaName = name;
		this.config = config;
	}

	private boolean isConnected() {
		try {
			if (connection == null || connection.isClosed())
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public Connection getConnection() throws AppException {
		if (!isConnected()) {
			try {
				// The driver class is loaded first so it can register with DriverManager before
				// the connect call.
				Class.forName(config.driver);
			} catch (ClassNotFoundException ex) {
				throw new AppException("驱动程序未找到:" + ex.getMessage());
			}
			try {
				connection = DriverManager.getConnection(config.url,
						config.user, config.password);
			} catch (SQLException ex) {
				throw new AppException("连接数据库失败:" + ex.getMessage());
			}
		}
		return connection;
	}

	/**
	 * Registers each table and view from the database metadata as a JdbcTable, with every column
	 * typed VARCHAR. For example, "cat.app" searches catalog "cat" and schema "app", and tables get
	 * the prefix "app.".
	 */
	public void autoCreateTables() throws AppException {
		logger.debug("自动创建模式:" + dbSchemaName);
		// a "catalog.schema" name is split into its two parts; dbSchemaName itself stays as set
		String catalog = null;
		String dbSchema = dbSchemaName == null ? "" : dbSchemaName;
		if (dbSchema.indexOf(".") >= 0) {
			catalog = dbSchema.substring(0, dbSchema.indexOf('.'));
			dbSchema = dbSchema.substring(dbSchema.indexOf('.') + 1);
		}
		String tablePrefix = dbSchema + ".";
		// With no schema part, null is passed to getTables so the schema does not narrow the
		// search, and table names get no prefix.
		if (dbSchema.equals("")) {
			dbSchema = null;
			tablePrefix = "";
		}
		try {
			DatabaseMetaData meta = this.getConnection().getMetaData();
			ResultSet rsTables = meta.getTables(catalog, dbSchema, null,
					new String[] { "TABLE", "VIEW" });
			while (rsTables.next()) {
				// The database's own name finds the columns and names the physical table; the
				// table is known here by its upper-cased name.
				String dbTable = rsTables.getString("TABLE_NAME");
				String tableName = dbTable.toUpperCase();
				logger.debug("构造表:" + tableName);
				ArrayList fields = new ArrayList();
				// Columns are looked up with the catalog and schema the table row reports, which
				// matches the table found even when catalog was null above.
				ResultSet rSet = meta.getColumns(rsTables.getString("TABLE_CAT"),
						rsTables.getString("TABLE_SCHEM"), dbTable, null);
				while (rSet.next()) {
					AliasField field = new AliasField(rSet
							.getString("COLUMN_NAME").toUpperCase(),
							Types.VARCHAR);
					fields.add(field);
				}
				rSet.close();
				JdbcTable table = new JdbcTable(tableName, this, tablePrefix
						+ dbTable, fields);
				this.tables.put(table.tableName, table);
			}
			rsTables.close();
		} catch (SQLException ex) {
			throw new AppException("自动构造数据集合失败:" + ex.getMessage());
		}
	}

	public void defineTable(Database p, String tableName,
			ArrayList fields) throws AppException {
		// a table already registered (with its DBTABLE) keeps its physical name and stays
		JdbcTable table = (JdbcTable) tables.get(tableName);
		StringBuffer buf = new StringBuffer();
		buf.append("create table ");
		buf.append(table == null ? tableName : table.dbTable).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0)
				buf.append(",");
			Field f = (Field) fields.get(i);
			buf.append(f.name).append(" ").append(sqlType(f));
		}
		buf.append(")");
		executeSql(buf.toString());
		if (table == null)
			new JdbcTable(tableName, this, fields);
		// Registration with the application database happens only when one is passed, and p must
		// then be an AppDatabase.
		if (p != null)
			((AppDatabase) p).addJdbcDataSet(tableName, this, fields);

	}

	private void executeSql(String sql) throws AppException {
		try {
			Statement statem = getConnection().createStatement();
			statem.execute(sql);
			statem.close();
		} catch (SQLException ex) {
			throw new AppException("执行SQL<" + sql + ">错误:" + ex.getMessage());
		}

	}

	// maps a field to the database's own type name, keyed by its JDBC type
	private String sqlType(Field f) {
		String type = "";
		// Any failure reading the type list is ignored; the map stays null or keeps what was read,
		// and types it lacks take the VARCHAR fallback.
		try {
			DatabaseMetaData meta = this.getConnection().getMetaData();
			// The type table is read once per instance. The first type of a DATA_TYPE, the
			// closest match, is kept; a length is kept only for types created with one.
			if (typeMap == null) {
				typeMap = new HashMap();
				ResultSet tr = meta.getTypeInfo();
				while (tr.next()) {
					Field rf = new Field();
					rf.name = tr.getString("TYPE_NAME");
					rf.type = tr.getInt("DATA_TYPE");
					String params = tr.getString("CREATE_PARAMS");
					if (params != null && params.length() > 0
							&& !params.toUpperCase().startsWith("SCALE"))
						rf.length = tr.getInt("PRECISION");
					if (!typeMap.containsKey(String.valueOf(rf.type)))
						typeMap.put(String.valueOf(rf.type), rf);
				}
				tr.close();
			}
		} catch (Exception e) {
		}
		// E.g. a driver VARCHAR of length 255 gives VARCHAR(255) for a field of length 0 or 300
		// and VARCHAR(50) for length 50; a type with no length is used bare, and an unlisted JDBC
		// type gives VARCHAR with the field's length.
		Field tf = typeMap == null ? null : (Field) typeMap.get(String.valueOf(f.type));
		if (tf != null) {
			String t = tf.name;
			if (tf.length > 0) {
				if (f.length == 0 || f.length > tf.length)
					t += "(" + tf.length + ")";
				else
					t += "(" + f.length + ")";
			}
			type = t;
		} else
			type = "VARCHAR(" + f.length + ")";
		return type;
	}

	public Object execute(String sql) throws AppException {
		Statement statem = null;
		RowSet rst;
		try {
			statem = this.getConnection().createStatement();
			statem.execute(sql);
			ResultSet rs = statem.getResultSet();
			// A statement with no result set, such as an update, returns its update count as a
			// String instead of a RowSet.
			if (rs == null) {
				int n = statem.getUpdateCount();
				statem.close();
				return String.valueOf(n);
			}
			ResultSetMetaData rsmd = rs.getMetaData();
			rst = new RowSet();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				Field f = new Field();
				f.name = rsmd.getColumnName(i);
				f.type = rsmd.getColumnType(i);
				f.length = rsmd.getColumnDisplaySize(i);
				rst.fields.add(f);
			}
			while (rs.next()) {
				Row r = new Row();
				for (int i = 1; i <= rst.fields.size(); i++) {
					Field f = (Field) rst.fields.get(i - 1);
					// Every value is read as text and SQL NULL becomes "", so callers cannot tell
					// NULL from an empty string.
					String v = rs.getString(f.name);
					if (v == null)
						v = "";
					r.set(f.name, v);
				}
				rst.add(r);
			}
			rs.close();
			statem.getUpdateCount();
			statem.close();
			return rst;
		} catch (SQLException ex) {
			throw new AppException("执行SQL错误:" + ex.getMessage());
		} finally {
			// Closing here covers the error path; closing an already closed JDBC Statement has no
			// effect.
			try {
				if (statem != null)
					statem.close();
			} catch (SQLException e) {
			}
		}
	}

	public void close() throws AppException {
		if (isConnected()) {
			try {
				connection.close();
			} catch (SQLException ex) {
				throw new AppException(ex.getMessage());
			}
		}

	}
}
