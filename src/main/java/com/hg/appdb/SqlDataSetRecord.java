/*
 * Holds one stored SQL data set row, with its F_DS_NAME, F_NAME and F_SQL values. It copies that
 * row to and from a map, or, for a list of records, to and from a RowSet of three VARCHAR fields.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;


public class SqlDataSetRecord{
   public String dsName="";
   public String name="";
   public String sql="";
   public SqlDataSetRecord(){
   
   }
   /**
    * Keys absent from the map leave the matching field null instead of its "" default.
    */
   public SqlDataSetRecord(HashMap map){
	   this.dsName=(String)map.get("F_DS_NAME");
	   this.name=(String)map.get("F_NAME");
	   this.sql=(String)map.get("F_SQL");   
   }
   public HashMap toMap(){
	   HashMap map=new HashMap();
	   map.put("F_DS_NAME",dsName);
	   map.put("F_NAME",name);
	   map.put("F_SQL",sql);
	   return map;
   }
   /**
    * Builds one record per row, in row order, from each row's data map.
    */
   public static ArrayList fromRowSet(RowSet rs)throws AppException{
	   ArrayList records=new ArrayList();
	   for(int i=0;i<rs.size();i++){
		   SqlDataSetRecord aRecord=new SqlDataSetRecord(rs.get(i).data);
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
	   fields.add(new Field("F_SQL",Types.VARCHAR));
	   RowSet rs=new RowSet(fields);
	   for(int i=0;i<records.size();i++){
		  SqlDataSetRecord aRecord=(SqlDataSetRecord)records.get(i);
		  Row aRow=new Row(aRecord.toMap());
		  rs.add(aRow);
	   }
	   return rs;
   }    
}
