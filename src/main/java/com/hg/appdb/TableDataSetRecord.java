/*
 * Holds one row linking a data set name to a table, under the keys F_DS_NAME, F_NAME and F_TABLE.
 * It copies that row to and from a map, or, for a list of records, to and from a three-field
 * VARCHAR RowSet.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;


public class TableDataSetRecord{
   public String dsName="";
   public String name="";
   public String tableName="";
     
   public TableDataSetRecord(){
   }

   /**
    * Keys absent from the map leave the matching field null instead of its "" default.
    */
   public TableDataSetRecord(HashMap map){
	   this.dsName=(String)map.get("F_DS_NAME");
	   this.name=(String)map.get("F_NAME");
	   this.tableName=(String)map.get("F_TABLE");
   }

   public HashMap toMap(){
	   HashMap map=new HashMap();
	   map.put("F_DS_NAME",dsName);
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
		   TableDataSetRecord aRecord=new TableDataSetRecord(rs.get(i).data);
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
	   fields.add(new Field("F_DS_NAME",Types.VARCHAR));
	   fields.add(new Field("F_NAME",Types.VARCHAR));
	   fields.add(new Field("F_TABLE",Types.VARCHAR));
	   RowSet rs=new RowSet(fields);
	   for(int i=0;i<records.size();i++){
		  TableDataSetRecord aRecord=(TableDataSetRecord)records.get(i);
		  Row aRow=new Row(aRecord.toMap());
		  rs.add(aRow);
	   }
	   return rs;
   }   
}
