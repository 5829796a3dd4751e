/*
 * A named value tagged with an int type code, which readers check before casting value.
 */
package com.hg.jdbc;

import java.sql.Types;

public class TypedValue {
  public String name="";
  public int type=Types.VARCHAR;
  public Object value;
  public TypedValue(String name,int type,Object value) {
    this.name=name;
    this.type=type;
    this.value=value;
  }
}
