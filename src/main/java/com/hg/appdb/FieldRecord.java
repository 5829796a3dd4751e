/*
 * Holds one field definition (name, java.sql.Types code and set name) and copies it to and from
 * the F_NAME, F_TYPE and F_SET_NAME keys of a row map, singly or, for a list of records, to and
 * from a RowSet.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class FieldRecord {
   public String fieldName = "";
   public int fieldType = Types.VARCHAR;
   public String setName = "";

   public FieldRecord() {
   }
   /**
    * F_TYPE must hold a decimal string: a missing or non-numeric value throws
    * NumberFormatException. Missing name keys leave those fields null instead of "".
    */
   public FieldRecord(HashMap map){
      this.fieldName = (String) map.get("F_NAME");
      this.fieldType = Integer.parseInt((String) map.get("F_TYPE"));
      this.setName = (String) map.get("F_SET_NAME");
   }
   public HashMap toMap(){
	   HashMap map=new HashMap();
	   map.put("F_NAME", this.fieldName);
	   // The type is stored as text, so Types.VARCHAR (12) becomes "12", which the map constructor
	   // parses back.
	   map.put("F_TYPE", String.valueOf(this.fieldType));
	   map.put("F_SET_NAME", this.setName);
	   return map;
   }
   public static ArrayList fromRowSet(RowSet rs)throws AppException{
	   ArrayList records=new ArrayList();
	   for(int i=0;i<rs.size();i++){
		   FieldRecord aRecord=new FieldRecord(rs.get(i).data);
		   records.add(aRecord);
	   }
	   return records;
   }
   public static RowSet toRowSet(ArrayList records) throws AppException{
	   ArrayList fields=new ArrayList();   
	   fields.add(new Field("F_NAME",Types.VARCHAR));
	   fields.add(new Field("F_TYPE",Types.INTEGER));
	   fields.add(new Field("F_SET_NAME",Types.VARCHAR));
	   RowSet rs=new RowSet(fields);
	   for(int i=0;i<records.size();i++){
		  FieldRecord aRecord=(FieldRecord)records.get(i);
		  Row aRow=new Row(aRecord.toMap());
		  rs.add(aRow);
	   }
	   return rs;
   }    
}
