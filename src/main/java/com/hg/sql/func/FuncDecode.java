/*
 * Implements DECODE: the first argument is compared as a string with each search value, and the
 * paired result is returned, with an optional trailing default.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.SqlExpression;

import java.util.HashMap;

public class FuncDecode extends Function {



  public FuncDecode() {
    this.minParam = 2;
  }

  protected Object calculate(HashMap args) throws AppException {
	Object res;
	int    pairsEnd=0;
    res="";
    
    // Arguments are the subject then search/result pairs, so an even count leaves a default over;
    // DECODE(x,'a',1,'b',2,0) has six, default F5, pairs at F1 and F3.
    if ((params.size() % 2) == 0) { //Yes there is DEFAULT
		this.resDataType = ((SqlExpression) params.get(params.size()-1)).resultType;
		res              = ParamUtils.get(args, "F"+(params.size()-1), "");
		pairsEnd=params.size()-1;
    } else { // No there is NO DEFAULT
    	pairsEnd=params.size();
    }
    
	String s = ParamUtils.get(args, "F0", "");
	for (int i=1;i<pairsEnd; i=i+2) {
		if (s.equals(ParamUtils.get(args, "F"+i, ""))) {
			this.resDataType = ((SqlExpression) params.get(i+1)).resultType;
			res              = ParamUtils.get(args, "F"+(i+1), (Object) "");
			break;
		}
	}
    return res;
  }

}
