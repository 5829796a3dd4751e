/*
 * Turns its argument list into a one-column rowset, with one row per argument holding that
 * argument's evaluated result in column F1.
 */
package com.hg.sql.func;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.RowSet;
import com.hg.sql.SqlNode;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncEnum extends Function {
  public FuncEnum () {
  }

  protected Object calculate(HashMap args) throws AppException {
	  ArrayList cols=new ArrayList();
	  cols.add(new Field("F1", Types.VARCHAR));
	  RowSet res=new RowSet(cols);
	  
	  for (int i=0;i<this.params.size();i++) {
	     res.add().set("F1", ((SqlNode)this.params.get(i)).result);
	  }
	  
	  // 9001 is the same type code that FuncInvert and FuncMap declare for their rowset
	  // parameters.
	  this.resDataType = 9001;
	  return res;
  }

}
