/*
 * Implements NEXTVAL: resolves an optional [schema.]sequence name and returns that sequence's next
 * value from the connection's schema.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 函数NEXTVAL([family.]SEQ_NAME),返回指定序列的下一个值
 */
public class FuncNextval extends Function {
    public FuncNextval() {
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("SEQ", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {
        resDataType = Types.VARCHAR;
        // Without an argument the sequence SYS.ID is used; names are upper-cased, so seq and SEQ
        // name the same sequence.
        String name = ParamUtils.get(vars, "SEQ", "SYS.ID").toUpperCase();
        String schema = "";
        // The split happens at the first dot only: A.B.C gives schema A and name B.C, and with no
        // dot the schema stays empty.
        if (name.indexOf(".") >= 0) {
            schema = name.substring(0, name.indexOf("."));
            name = name.substring(name.indexOf(".") + 1);
        }
        // An argument such as SYS. leaves an empty name and raises an exception.
        if (name.length() > 0)
            return conn.getSchema(schema).getSequence(name).nextValue();
        else throw new AppException("序列名称不能为空");
    }

}
