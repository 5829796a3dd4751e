/*
 * Copies SysDataSetRecord values to and from the F_NAME and F_TABLE keys of a row map, and whole
 * lists of them to and from a two-field VARCHAR RowSet.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;


/**
 * One row of SYS_DATASET: a data set of the catalogue and the table that holds it.
 */
public class SysDataSetRecord{
   public String name="";
   public String tableName="";
     
   public SysDataSetRecord(){
   }

   /**
    * Keys absent from the map leave the matching field null instead of its "" default.
    */
   public SysDataSetRecord(HashMap map){
	   this.name=(String)map.get("F_NAME");
	   this.tableName=(String)map.get("F_TABLE");
   }

   public HashMap toMap(){
	   HashMap map=new HashMap();
	   map.put("F_NAME",name);
	   map.put("F_TABLE",tableName);
	   return map;
   }

   /**
    * Builds one record per row, in row order, from each row's data map.
    */
   public static ArrayList fromRowSet(RowSet rs)throws AppException{
	   ArrayList records=new ArrayList();
	   for(int i=0;i<rs.size();i++){
		   SysDataSetRecord aRecord=new SysDataSetRecord(rs.get(i).data);
		   records.add(aRecord);
	   }
	   return records;
   }
   /**
    * Rows are built from each record's toMap, so the field names declared here must match the keys
    * written there.
    */
   public static RowSet toRowSet(ArrayList records) throws AppException{
	   ArrayList fields=new ArrayList();   
	   fields.add(new Field("F_NAME",Types.VARCHAR));
	   fields.add(new Field("F_TABLE",Types.VARCHAR));
	   RowSet rs=new RowSet(fields);
	   for(int i=0;i<records.size();i++){
		  SysDataSetRecord aRecord=(SysDataSetRecord)records.get(i);
		  Row aRow=new Row(aRecord.toMap());
		  rs.add(aRow);
	   }
	   return rs;
   }   
}
