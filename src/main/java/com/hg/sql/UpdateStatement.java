/*
 * Splits an UPDATE statement held in sql into schema name, table name, a map from column name to
 * SqlExpression, and a where clause; parse() fills these and the getters read them afterwards.
 */
package com.hg.sql;

import com.hg.core.AppException;

import java.util.HashMap;

public class UpdateStatement extends SqlStatement {
	private String schemaName;
	private String tableName;
	private HashMap assignments;
	private String whereClause="";
	public UpdateStatement(){}
	public UpdateStatement(String sql){
		this.sql=sql;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public String getTableName() {
		return tableName;
	}
	public HashMap getAssignments() {
		return assignments;
	}
	public String getWhereClause() {
		return whereClause;
	}
	public void parse() throws AppException {
		String text=this.sql.trim();
		// Only text starting with "UPDATE " (case-sensitive) is parsed; anything else returns with
		// nothing set. "UPDATE s.t SET a=1, b=2 WHERE c=3" gives schema "s", table "t", keys a and
		// b, and a where clause holding the text after WHERE; with no WHERE it stays "". Each SET
		// part must contain "=", and its key is the trimmed text before the first one.
		if (text.startsWith("UPDATE ")){
			String rest=text.substring("UPDATE ".length()).trim();
			if (rest.length()>0){
				if (rest.indexOf(" SET ")>0){
					String tableInfo=rest.substring(0,rest.indexOf(" SET "));
					//获取方案和表名
					if (tableInfo.indexOf(".")>0){
						this.schemaName=tableInfo.substring(0,tableInfo.indexOf("."));
						this.tableName=tableInfo.substring(tableInfo.indexOf(".")+1);
					} else{
						this.schemaName="";
						this.tableName=tableInfo;
					}
					//获取Set子句
					String setStatement=rest.substring(rest.indexOf(" SET ")+" SET ".length());
					int wherePos=SqlParser.indexOfKeyword(setStatement," WHERE ",false);
					if (wherePos>0){
						whereClause=setStatement.substring(wherePos+" WHERE".length());
						setStatement=setStatement.substring(0,wherePos);
					} 
					//解析Set子句
					String[] assignments=SqlParser.splitTopLevel(setStatement, ',');
					this.assignments=new	HashMap();
					for (int i=0;i<assignments.length;i++){
						SqlExpression expr=new SqlExpression(assignments[i].substring(assignments[i].indexOf("=")+1));
						this.assignments.put(assignments[i].substring(0,assignments[i].indexOf("=")).trim(),expr);
					}
				} else{
					throw new AppException("缺少SET表达式");
				}
			} else{
				throw new AppException("表名无效");
			}
		}
	}
}
