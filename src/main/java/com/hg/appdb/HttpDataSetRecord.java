/*
 * Holds one row describing a web data set, under the keys F_DS_NAME, F_URL, F_NAME and
 * F_ROW_XPATH. It copies that row to and from a map, or, for a list of records, to and from a
 * RowSet of four VARCHAR fields.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;


public class HttpDataSetRecord{
   public String dsName="";
   public String url="";
   public String name="";
   public String rowXPath="";
   public HttpDataSetRecord(){
   }
   /**
    * Keys absent from the map leave the matching field null instead of its "" default.
    */
   public HttpDataSetRecord(HashMap map){
	   this.dsName=(String)map.get("F_DS_NAME");
	   this.url=(String)map.get("F_URL");
	   this.name=(String)map.get("F_NAME");
       this.rowXPath=(String)map.get("F_ROW_XPATH");
   }
   public HashMap toMap(){
	   HashMap map=new HashMap();
	   map.put("F_DS_NAME",dsName);
	   map.put("F_URL",url);
	   map.put("F_NAME",name);
       map.put("F_ROW_XPATH",rowXPath);
	   return map;
   }
   /**
    * Builds one record per row, in row order, from each row's data map.
    */
   public static ArrayList fromRowSet(RowSet rs)throws AppException{
	   ArrayList records=new ArrayList();
	   for(int i=0;i<rs.size();i++){
		   HttpDataSetRecord aRecord=new HttpDataSetRecord(rs.get(i).data);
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
	   fields.add(new Field("F_URL",Types.VARCHAR));
	   fields.add(new Field("F_NAME",Types.VARCHAR));
	   fields.add(new Field("F_ROW_XPATH",Types.VARCHAR));
	   RowSet rs=new RowSet(fields);
	   for(int i=0;i<records.size();i++){
		  HttpDataSetRecord aRecord=(HttpDataSetRecord)records.get(i);
		  Row aRow=new Row(aRecord.toMap());
		  rs.add(aRow);
	   }
	   return rs;
   }    
}
