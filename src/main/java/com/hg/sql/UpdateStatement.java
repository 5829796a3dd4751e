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
	/**
	 * Splits "UPDATE [schema.]table SET a=expr, ... [WHERE cond]"; keywords must be upper case and
	 * surrounded by single spaces.
	 */
	public void parse() throws AppException {
		String sql1=this.sql.trim();
		if (sql1.startsWith("UPDATE ")){
			String sql2=sql1.substring("UPDATE ".length()).trim();
			if (sql2.length()>0){
				// A position greater than zero is required, so SET right after UPDATE counts as
				// missing.
				if (sql2.indexOf(" SET ")>0){
					String tableInfo=sql2.substring(0,sql2.indexOf(" SET "));
					//获取方案和表名
					if (tableInfo.indexOf(".")>0){
						this.schemaName=tableInfo.substring(0,tableInfo.indexOf("."));
						this.tableName=tableInfo.substring(tableInfo.indexOf(".")+1);
					} else{
						this.schemaName="";
						this.tableName=tableInfo;
					}
					//获取Set子句
					String setStatement=sql2.substring(sql2.indexOf(" SET ")+" SET ".length());
					int idx1=SqlParser.indexOfKeyword(setStatement," WHERE ",false);
					if (idx1>0){
						// The kept clause starts after "WHERE" and so keeps its leading space.
						whereClause=setStatement.substring(idx1+" WHERE".length());
						setStatement=setStatement.substring(0,idx1);
					} 
					//解析Set子句
					String[] assignments=SqlParser.splitTopLevel(setStatement, ',');
					this.assignments=new	HashMap();
					for (int i=0;i<assignments.length;i++){
						// Everything after the first '=' is the expression, so "a=b=c" assigns
						// "b=c" to a.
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
