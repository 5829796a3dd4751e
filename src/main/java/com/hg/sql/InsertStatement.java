/*
 * Parses an INSERT statement in one of two modes. A VALUES list is evaluated during parse into a
 * map from names to values; a trailing SELECT is kept as a subquery. Without a column list, values
 * are keyed "F0", "F1" and so on, until setFields supplies the table's fields and rekeys the map
 * by field name. The caller must do that before reading getValues. querySubquery runs the subquery
 * and renames its columns to the target fields.
 */
package com.hg.sql;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.db.Field;
import com.hg.db.RowSet;

import java.util.ArrayList;
import java.util.HashMap;

public class InsertStatement extends SqlStatement {
	//type: 1-values mode  2-select mode

	public static final int VALUES_MODE=1;
	public static final int SELECT_MODE=2;
	private String schema="";
	private String table;
	private HashMap values;
	private ArrayList fields;
	private SelectStatement subquery;
	
	public InsertStatement() {}
	
	public InsertStatement(String s) {
		sql=s;
	}
	
	@Override
	public void parse() throws AppException {
		String rest=sql.trim();
		// Expects uppercase "INSERT "; the INTO keyword is optional.
		if (rest.startsWith("INSERT ")) {
			rest=rest.substring(7).trim();
			if (rest.startsWith("INTO ")) {
				rest=rest.substring(5).trim();
			}
		} else {
			throw new AppException("SQL语句错误");
		}
		// The table name is everything before the first space, so a space must separate it from a
		// column list.
		if (rest.indexOf(" ")>0) {
			String qualifiedName=rest.substring(0,rest.indexOf(" ")).trim();
			if (qualifiedName.indexOf(".")>0) {
				schema=qualifiedName.substring(0,qualifiedName.indexOf("."));
				table=qualifiedName.substring(qualifiedName.indexOf(".")+1);
			} else {
				schema="";
				table=qualifiedName;
			}
			rest=rest.substring(rest.indexOf(" ")).trim();
		} else {
			throw new AppException("无效的表名称");
		}
		if (rest.startsWith("(")) {
			if (rest.indexOf(")")>0) {
				String fieldstr=rest.substring(0,rest.indexOf(")")+1);
				fieldstr=fieldstr.substring(1, fieldstr.length()-1);
				String[] fieldnames=fieldstr.split(",");
				fields=new ArrayList();
				for (int i=0;i<fieldnames.length;i++) {
					// Each listed column becomes a Field with type code 12.
					Field fd=new Field(fieldnames[i].trim(),12);
					fields.add(fd);
				}
				rest=rest.substring(rest.indexOf(")")+1).trim();
			} else {
				throw new AppException("无效的字段列表结尾");
			}
		}
		// Without VALUES, any text that does not contain "SELECT" is read as a values list, as in
		// "INSERT INTO T (1,2)".
		if (rest.startsWith("VALUES") || rest.indexOf("SELECT")<0) {
			type=1;
			values=new HashMap();
			if (rest.startsWith("VALUES")) {
				rest=rest.substring(6);
			}
			if (rest.length()>0) {
				// Drops the opening "(" here and the last character below as ")": "(1,'a')"
				// becomes "1,'a'".
				rest=rest.trim().substring(1);
				if (rest.indexOf(")")>0) {
					rest=rest.substring(0,rest.length()-1);
				} else {
					throw new AppException("无效的值列表结尾");
				}
			} else {
				throw new AppException("插入值列表不能为空");
			}
			SelectColumnList sclist=new SelectColumnList(rest);
			sclist.parse();
			if (fields!=null) {
				if (fields.size()==sclist.columns.size()) {
					for (int i=0;i<fields.size();i++) {
						Field fd=(Field)fields.get(i);
						SelectItem tf=(SelectItem)sclist.columns.get(i);
						// Values are evaluated during parse with no session, so each one must be
						// computable without it.
						tf.expression.execute(null);
						if (fd.type==-5) {
							try {
								Convert.toInt(tf.expression.result);
							} catch (Exception ex) {
								throw new AppException("字段"+fd.name+"对应的值类型不是整型");
							}
						} else if (fd.type==8){
							try {
								Convert.toInt(tf.expression.result);
							} catch (Exception ex) {
								throw new AppException("字段"+fd.name+"对应的值类型不是浮点型");
							}
						}
						values.put(fd.name, tf.expression.result);
					}
				} else {
					throw new AppException("目标字段数量与值字段数量不相等");
				}
			} else {
				for (int i=0;i<sclist.columns.size();i++) {
					SelectItem tf=(SelectItem)sclist.columns.get(i);
					tf.expression.execute(null);
					// Positional keys are used until setFields gives the values field names.
					values.put("F"+i, tf.expression.result);
				}
			}
		} else {
			type=2; //select mode
			subquery=new SelectStatement(rest);
		}
		parsed=true;
	}

	public String getSchema() {
		return schema;
	}
	public String getTable() {
		return table;
	}
	public HashMap getValues() {
		return values;
	}
	public RowSet querySubquery(SqlSession session) throws AppException {
		RowSet rs=null;
		try {
			subquery.execute(session);
			rs=(RowSet)subquery.result;
			subquery.result=null;
		} catch (Exception ex) {
			throw new AppException("子查询执行失败");
		}
		// The result columns are renamed to fields, so fields must already be set.
		return RowSetOps.renameFields(rs, fields);
	}

	/**
	 * The map is rekeyed only when no column list was parsed and the statement is in values mode.
	 * With table fields [ID, NAME], {F0:1, F1:'x'} becomes {ID:1, NAME:'x'}. Values beyond the
	 * number of fields are dropped.
	 */
	public void setFields(ArrayList fields) {
		if (this.fields==null) {
			if (type==1) {
				HashMap vals=new HashMap();
				for (int i=0;i<values.size();i++) {
					if (i<fields.size()) {
						Field f=(Field)fields.get(i);
						String k="F"+i;
						vals.put(f.name, values.get(k));
					}
				}
				this.values=vals;
			}
		}
		this.fields=fields;
	}

	public ArrayList getFields() {
		return fields;
	}
	
}
