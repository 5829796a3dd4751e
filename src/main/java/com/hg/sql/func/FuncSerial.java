/*
 * Implements SERIAL: generates a one-column row set F1 that counts from start to to by step,
 * either as numbers or as strings wrapped in a prefix and postfix.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 函数SERIAL(start,to[,step]),生成序列行集
 */
public class FuncSerial extends Function {

    public FuncSerial() {
        minParam = 1;
        maxParam = 5;

        defParams.add(new NamedField("start", Types.BIGINT));
        defParams.add(new NamedField("to", Types.BIGINT));
        defParams.add(new NamedField("step", Types.BIGINT));
        defParams.add(new NamedField("prefix", Types.VARCHAR));
        defParams.add(new NamedField("postfix", Types.VARCHAR));
    }

    protected Object calculate(HashMap vars) throws AppException {

        int start = ParamUtils.get(vars, "start", 0);
        // With only start given, to defaults to 0, so a positive start yields no rows.
        int to = ParamUtils.get(vars, "to", 0);

        int step = ParamUtils.get(vars, "step", 1);
        // A zero or negative step becomes 1, so the loop always moves upward toward to.
        if (step <= 0) step = 1;

        String prefix = ParamUtils.get(vars, "prefix", "");
        String postfix = ParamUtils.get(vars, "postfix", "");

        ArrayList fields = new ArrayList();
        int mode = 0;
        // Mode 1 stores plain numbers as Long in a BIGINT column; any prefix or postfix switches
        // F1 to VARCHAR text.
        if (prefix.length() == 0 && postfix.length() == 0) {
            fields.add(new Field("F1", Types.BIGINT));
            mode = 1;
        } else {
            fields.add(new Field("F1", Types.VARCHAR)); //类型有所不同,因为加了前缀
        }
        RowSet ret = new RowSet(fields);

        // The range is inclusive and only ascends: SERIAL(1,10,3) gives 1, 4, 7, 10, with prefix A
        // it gives A1, A4, A7, A10, and a start greater than to gives an empty row set.
        if (start <= to) {
            for (int i = start; i <= to; i += step) {
                Row r = ret.add();
                if (mode != 0)
                    r.set("F1", new Long(i));
                else
                    r.set("F1", prefix + i + postfix);
            }
        }

        resDataType = 9001;

        return ret;
    }

}
