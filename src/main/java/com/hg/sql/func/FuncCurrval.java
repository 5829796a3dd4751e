/*
 * Returns the current value of a named sequence, found through the session's schema lookup, with
 * the result typed VARCHAR; with no argument it reads SYS.ID.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 返回序列最后申请的ID
 * CURRVAL('schema.seqname')
 * CURRVAL() <--即CURRVAL('SYS.ID')
 */

public class FuncCurrval extends Function {
    public FuncCurrval() {
        minParam = 0;
        maxParam = 1;
        defParams.add(new NamedField("SEQ", Types.VARCHAR));
    }

    protected Object calculate(HashMap paramMap) throws AppException {
        this.resDataType = Types.VARCHAR;
        String seq = ParamUtils.get(paramMap, "SEQ", "SYS.ID").toUpperCase();
        String schemaName = "";
        // 'hr.order_seq' gives schema HR and sequence ORDER_SEQ. A name without a dot leaves the
        // schema name empty, and 'HR.' leaves the sequence name empty, which throws.
        if (seq.indexOf(".") >= 0) {
            schemaName = seq.substring(0, seq.indexOf("."));
            seq = seq.substring(seq.indexOf(".") + 1);
        }
        if (seq.length() > 0) {
            return conn.getSchema(schemaName).getSequence(seq).currentValue();
        } else {
            throw new AppException("\u5e8f\u5217\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
        }
    }
}
