/*
 * Parses a DELETE statement's text into schema, table and WHERE parts. The text constructor stores
 * the statement in the inherited sql field. parse must run before the getters return anything but
 * their initial values (null, null and ""), and it sets the inherited parsed flag.
 */
package com.hg.sql;

import com.hg.core.AppException;

public class DeleteStatement extends SqlNode{

    private String schema;
    private String table;
    private String where = "";

    public DeleteStatement(){

    }
    
    public DeleteStatement(String sql){
        super.sql = sql;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }
    
    /**
     * Keywords match case-sensitively, each followed by one space. For "DELETE FROM s.t WHERE a=1"
     * the rest becomes "s.t WHERE a=1", where becomes " a=1" (the offset skips six of the seven
     * characters, keeping a space), schema "s" and table "t". The name is split at the first dot
     * only.
     */
    public void parse() throws AppException{
        String sql = this.sql.trim();

        if(sql.startsWith("DELETE ")) {
            sql = sql.substring(7).trim();
            //去掉可选语句
            if(sql.startsWith("FROM ")) {
                sql = sql.substring(5).trim();
            }
            
            if(!(sql.length() > 0)) {
                throw new AppException("表名无效");
            }
            
            //分析where子句
            if(sql.indexOf(" WHERE ") > 0) {
                where = sql.substring(sql.indexOf(" WHERE ") + 6);
                sql = sql.substring( 0, sql.indexOf(" WHERE "));
            }
            
            //表模式
            if(sql.indexOf(".") > 0) {
                schema = sql.substring(0, sql.indexOf("."));
                table = sql.substring(sql.indexOf(".")+1);
            }else {
                schema = "";
                table = sql;
            }
        }
        
        parsed = true;
    }
    
    public String getWhere(){
        return where;
    }
}
