package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.core.ParamUtils;
import com.hg.db.RowSet;
import com.hg.sql.Condition;
import com.hg.sql.SqlExpression;
import com.hg.sql.SqlParser;

import java.util.ArrayList;
import java.util.HashMap;

/*
CASE WHEN condition1 THEN result1 WHEN condition2 THEN result2 ... ELSE 最后一个参数
*/
public class FuncCase extends Function {
  public FuncCase() {
    minParam = 2;
  }

  /**
   * The parameters come in condition/result pairs. An odd count means the last one is the ELSE
   * value, and without it an empty string is returned.
   */
  protected Object calculate(HashMap p) throws AppException {
    int pairsEnd = 0;
    String elseValue = "";
    Object value = null;
    ArrayList conditions = new ArrayList();

    pairsEnd = params.size();
    if (params.size() % 2 == 1) {
      resDataType = ((SqlExpression) params.get(params.size() - 1)).resultType;
      elseValue = ParamUtils.get(p, "F" + (params.size() - 1), "");
      pairsEnd = params.size() - 1;
    }
    // Each condition text is parsed into a Condition, and that Condition is matched against the
    // current row.
    for (int i = 0; i < pairsEnd; i += 2) {
      conditions.add(new Condition(SqlParser.parse(ParamUtils.get(p, "F" + i, ""))[0]));
    }
    for (int i = 0; i < conditions.size(); ++i) {
      Condition condition = (Condition) conditions.get(i);
      // When dataStyle is 2, the current row is the one at rowIndex in the RowSet; otherwise
      // the data itself is the row.
      if (dataStyle == 2) {
        condition.currentRow = ( (RowSet) data).get(rowIndex);
      } else {
        condition.currentRow = data;
      }
      // The first matching condition wins; condition i/2 takes its result from parameter i*2+1.
      if (condition.matches(null)) {
        resDataType = ((SqlExpression) params.get(i * 2 + 1)).resultType;
        value = ParamUtils.get(p, "F" + (i * 2 + 1), (Object) "");
        return value;
      }
    }
    return elseValue;
  }
}
