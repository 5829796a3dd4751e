/*
 * Implements QUERY: runs a SELECT statement, or reads a whole table by name, and returns the
 * result as a row set.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数QUERY('SELECT 查询语句')或QUERY('表名'),执行一个SELECT查询
 */
public class FuncQuery extends Function {

    public FuncQuery() {
        minParam = 1;
        maxParam = 1;

        defParams.add(new NamedField("SQL", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {
        resDataType = 9001;
        String sql = (String) vars.get("SQL");
        // The prefix test ignores case and leading spaces; any other text, such as ORDERS, becomes
        // select * from ORDERS.
        if (sql.trim().toUpperCase().startsWith("SELECT ")) {
            return conn.queryRowSet(sql);
        } else {
            //作为表名处理
            return conn.queryRowSet("select * from " + sql);
        }
    }
}
