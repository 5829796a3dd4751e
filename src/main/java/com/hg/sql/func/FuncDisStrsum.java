package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.sql.SqlExpression;
import com.hg.sql.SqlNode;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * Concatenates the distinct values of a per-row expression into one string, optionally joined by a
 * separator expression, keeping the order in which values first appear.
 */
public class FuncDisStrsum extends ScalarFunction {
  
  /**
   * Each kept value is wrapped in these markers inside the check buffer, so a search for "a"
   * cannot match inside an earlier "ab".
   */
  static private String markerStart=  "$SEP<<$";
  static private String markerEnd=    "$>>SEP$";
  
  public FuncDisStrsum () {
    this.minParam = 1;
    this.maxParam = 2;
    
    this.defParams.add(new NamedField("str", Types.VARCHAR));
    this.defParams.add(new NamedField("sep", Types.VARCHAR));
  }

  protected Object calculate(HashMap args) throws AppException {
	  StringBuffer  res         = new StringBuffer();
	  StringBuffer  check       = new StringBuffer();
	  SqlNode    subParam    = (SqlExpression) this.params.get(0);
	  SqlNode    subParamSep = null;
	  if (params.size()>1) subParamSep=(SqlExpression) this.params.get(1);
	  
	  if (subParam.resultStyle != 3) {
		  Object[] subResult    = ((Object[]) subParam.result);
		  Object[] subResultSep = null;
		  if (subParamSep!=null) subResultSep=((Object[]) subParamSep.result);
		  for(int i=0;i<subResult.length;i++) {
			  if (check.indexOf(markerStart+subResult[i]+markerEnd)<0) { 
				  // The separator comes from the same position i as the value and is skipped for
				  // the first element and when empty; values a,b,a,c with separator "," give
				  // "a,b,c".
				  if ((subResultSep!=null)&&(i>0)&&(((String) subResultSep[i]).length()>0)) res.append(subResultSep[i]);
				  res.append(subResult[i]); 
				  check.append(markerStart+subResult[i]+markerEnd); 
			  }
		  }
		  
	  } else { // It is a scalar anyway
		  res.append(subParam.result);
	  }
	  
	  this.resDataType = Types.VARCHAR;
	  return res.toString();
  }

}
