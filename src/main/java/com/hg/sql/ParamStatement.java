/*
 * Runs one SQL string on a SqlSession, binding named parameters through a Row built once from
 * fields and then reused. Each call fills the row from the map, exposes it as the session's
 * current row only during execution, and may reduce a result set to its first cell.
 */
package com.hg.sql;

import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.core.AppException;
import com.hg.core.ParamUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ParamStatement {
    String sql;
    private Row row;

    public int expectedType = 12;
    public ArrayList fields = new ArrayList(); //各参数名及参数类型

    public ParamStatement(String sql) throws AppException{
        this.sql = sql;
    }

    public Object execute(SqlSession session, HashMap prms) throws AppException {
        // Built on the first call only, so fields added afterwards are never in the row.
        if (row == null) {
            row = new Row();
            for (int i = 0; i < fields.size(); i++) {
                NamedField field = (NamedField)fields.get(i);
                row.fields.add(new Field(field.name, field.type));
            }
        }
        for (int i = 0; i < fields.size(); i++) {
            NamedField field = (NamedField)fields.get(i);
            // Absent names get an empty string, so no value carries over from the previous call.
            row.set(field.name, ParamUtils.get(prms, field.name, (Object) ""));
        }
        session.currentRow = row;
        try {
              session.executeSql(sql);
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        } finally {
            // Cleared even when execution fails.
            session.currentRow = null;
        }

        // 9001: 结果为结果集
        if (session.resultType == 9001
            && expectedType != 9001) { //期望返回的类型不是取结果集
            RowSet resultSet = (RowSet) session.result;
            if (resultSet.size() > 0) {
                return resultSet.getCellValue(0, 0);
            } else {
                return"";
            }
        } else {
            return session.result;
        }
    }

}
