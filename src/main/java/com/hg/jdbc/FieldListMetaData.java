/*
 * Column metadata built from a field list, passed unchanged to FieldMetaData.
 */
package com.hg.jdbc;

import java.util.ArrayList;

public class FieldListMetaData extends FieldMetaData {
  public FieldListMetaData(ArrayList fields) {
    super(fields);
  }

}
