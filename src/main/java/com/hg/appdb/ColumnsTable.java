package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.RowSetOps;
import com.hg.sql.SqlSession;
import com.hg.sql.TableModel2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * V_JDBC_TABLE_COLUMN: the columns of every table of every JDBC schema, with their type code and
 * the column expression in the outside database.
 */
public class ColumnsTable extends TableModel2 {

	protected AppDatabase manager;

	public ColumnsTable(AppDatabase mng) {
		manager = mng;
		fields.add(new Field("SCHEMA_NAME", 12));
		fields.add(new Field("TABLE_NAME", 12));
		fields.add(new Field("COLUMN_NAME", 12));
		fields.add(new Field("DATA_TYPE", 4));
		fields.add(new Field("FIELD_EXP", 12));
	}

	protected ArrayList jdbcTables() {
		ArrayList list = new ArrayList();
		for (Iterator i = manager.statements.values().iterator(); i.hasNext();) {
			Object schema = i.next();
			if (schema instanceof JdbcDatabase) {
				for (Iterator j = ((JdbcDatabase) schema).tables.values().iterator(); j.hasNext();) {
					Object t = j.next();
					if (t instanceof JdbcTable) {
						list.add(t);
					}
				}
			}
		}
		return list;
	}

	protected RowSet selectRows(SqlSession session, String alias, String exp)
			throws AppException {
		RowSet rst = new RowSet(prefixedFields(alias));
		for (Iterator i = jdbcTables().iterator(); i.hasNext();) {
			JdbcTable t = (JdbcTable) i.next();
			for (int k = 0; k < t.fields.size(); k++) {
				Field f = (Field) t.fields.get(k);
				String fieldExp = f.name;
				if (f instanceof AliasField && ((AliasField) f).alias != null
						&& ((AliasField) f).alias.length() > 0) {
					fieldExp = ((AliasField) f).alias;
				}
				Row r = new Row();
				r.set(((Field) rst.fields.get(0)).name, t.schema.schemaName);
				r.set(((Field) rst.fields.get(1)).name, t.tableName);
				r.set(((Field) rst.fields.get(2)).name, f.name);
				r.set(((Field) rst.fields.get(3)).name, String.valueOf(f.type));
				r.set(((Field) rst.fields.get(4)).name, fieldExp);
				rst.add(r);
			}
		}
		return RowSetOps.filter(null, rst, exp);
	}
}
