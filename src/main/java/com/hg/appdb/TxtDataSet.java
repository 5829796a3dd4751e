/*
 * Stores a table as delimited text in GBK. selectRows scans the file char by char, honouring
 * double-quoted values that may hold separators, doubled quotes and line breaks. save writes every
 * row back with non-empty values quoted. Both separators may be any string, and values map to
 * fields by position and are converted to each field's type.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.core.StringUtils;
import com.hg.core.Convert;
import com.hg.core.ValueConverter;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.Condition;
import com.hg.sql.Schema;
import com.hg.sql.SqlSession;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.FilterOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class TxtDataSet extends FileTable {
   /**
    * Matched as a whole string, so it may be longer than one char; outside quotes every match ends
    * a value.
    */
   public String fieldSeparator=",";
   /**
    * Any string; on reading, \r\n and \r are folded to \n to match how lines come back from
    * readLine.
    */
   public String lineSeparator="\n";
   public static String quoteChar="\"";
   // temporary stand-in for doubled quotes while the enclosing quotes are stripped
   private static String escapeToken="*))%@@";
   
   public TxtDataSet(String tableName, Schema schema){
	   super(tableName, schema);
   }
   public TxtDataSet(String tableName, Schema schema, ArrayList fields){
	   super(tableName, schema, fields);
   }
   public TxtDataSet(String tableName, Schema schema, String aliseName, ArrayList fields){
	   super(tableName, schema, aliseName, fields);
   }
   
   /**
    * Values are taken by position, so the n-th value of a row goes to field n; a row with more
    * values than fields fails the read.
    */
   protected RowSet selectRows(SqlSession session,String aliseName, String sql) throws AppException{
      RowSet rs = new RowSet(prefixedFields(aliseName));
      Condition cat = new Condition(sql);
      Row row = new Row(rs.fields);
      // Index in the current line where the value being read begins; it is reset to 0 for each
      // line.
      int blockStart = 0;
      int colNo = 0;
      // Holds the current value's text collected so far. This can span several lines when a quoted
      // value holds a line break or lineSeparator is not a line end.
      StringBuffer buffer = new StringBuffer();
      BufferedReader reader=null;
      try{
    	  try{
    		 reader=new BufferedReader(new InputStreamReader(new FileInputStream(this.getFilePath()),"GBK"));
    	  }catch(Exception e){
    		 // a missing file reads as an empty table
    		 return rs;
    	  }   
         String line;
         // inQuotes means inside a quoted value; afterQuote means the previous char was a
         // quote, which either closes the value or starts a doubled quote.
         boolean inQuotes=false;
         boolean afterQuote=false;
         int rowNo=0;
         // readLine turns every line end into "\n", so the separator is matched the same way.
         String rowSep=StringUtils.replace(StringUtils.replace(lineSeparator,"\r\n","\n"),"\r","\n");
         while ((line = reader.readLine())!=null) {
        	String aLine=line+"\n";
            for(int j=0;j<aLine.length();j++){               
               char ch=aLine.charAt(j);               
               // Any char other than a quote, right after a single quote, means that quote closed
               // the value.
               if(ch!='\"'){
            	   if(afterQuote==true){
            		   inQuotes=false;
        			   afterQuote=false;
        		   }		   
               }
               // Quotes toggle the quoted state and are skipped here; they stay in the text until
               // unquoteField removes them. For "a""b", the first quote opens, a passes, the next
               // quote sets afterQuote, the second clears it, b passes, the closing quote sets
               // afterQuote, and the following comma ends the quoted part.
               if(ch=='\"'){
            	   if(inQuotes==false){
            		   inQuotes=true;
            	   }else if(afterQuote==true){
            		   afterQuote=false;
            	   }else{
            		   afterQuote=true;
            	   }
            	   continue;
               }
               if(inQuotes==true){
            	   continue;
               }
               // At a row end, the rest of the value fills the last field, and the row is numbered
               // and filtered as the other data sets do. The state is then reset for the next row.
               if(j+rowSep.length()<=aLine.length()
            		   && aLine.substring(j,j+rowSep.length()).equals(rowSep)){
            	   rowNo++;
            	   buffer.append(aLine.substring(blockStart,j));
       			   Field field=(Field)rs.fields.get(colNo); 
       	           row.set(field.name,ValueConverter.convert(unquoteField(buffer.toString()),field.type));
       			   if(sql.length()>0){
       				   row.rowno=rowNo;
       				   cat.currentRow=row;
       				   if(cat.matches(session)) rs.add(row);
       			   }else{
       				   rs.add(row);
       			   }
       			   row.data=new HashMap();
       			   // Moves j onto the separator's last char, so the loop's j++ starts at the char
       			   // after it.
       			   j=j+rowSep.length()-1;
       			   blockStart=j+1;
       			   colNo=0; 
       			   buffer.setLength(0);
               }
               if(j+fieldSeparator.length()<=aLine.length()
            		   && aLine.substring(j,j+fieldSeparator.length()).equals(fieldSeparator)){
                  buffer.append(aLine.substring(blockStart,j));
			  	  Field field=(Field)rs.fields.get(colNo); 
		          row.set(field.name,ValueConverter.convert(unquoteField(buffer.toString()),field.type));
		          j=j+fieldSeparator.length()-1;
		          colNo++;
		          buffer.setLength(0); 
		          blockStart=j+1;
            	  continue;
               }
            }
            // Text left after the last separator is kept for the next line; when only the added
            // "\n" remains there is nothing to keep.
            if(blockStart<aLine.length()-1){
               buffer.append(unquoteField(aLine.substring(blockStart)));
            }
            blockStart=0;
         }
         // The "\n" added after the file's last line ends the file, not the last value.
         if(buffer.length()>0 && buffer.charAt(buffer.length()-1)=='\n') buffer.setLength(buffer.length()-1);
         // A last value not followed by lineSeparator still makes a row. With lineSeparator ";"
         // and the file a;b, "a" ends at the ";" and "b" is added here as row 2.
         if(buffer.length()>0){
      	    Field field=(Field)rs.fields.get(colNo);
            row.set(field.name,ValueConverter.convert(unquoteField(buffer.toString()),field.type));
            rowNo++;
     		if(sql.length()>0){
     			row.rowno=rowNo;
     			cat.currentRow=row;
     			if(cat.matches(session)) rs.add(row);
     		}else{
     			rs.add(row);
     		} 
         }
         reader.close();
         return rs;
      }catch(Exception e){
         // Any failure, such as a row with a value too many, is rethrown without the cause's
         // message.
         throw new AppException("读取TXT文件错误");
      }
   }
   
   /**
    * Writes rows joined by lineSeparator in GBK, no trailing separator; a failure is thrown.
    */
   protected void save(RowSet rs) throws AppException{
      StringBuffer buffer=new StringBuffer();
      Row row=new Row(rs.fields,null);
      try{
    	 FilterOutputStream stream = new DataOutputStream(new FileOutputStream(this.getFilePath()));
         for(int i=0;i<rs.size();i++){
        	row=rs.get(i);
            buffer.setLength(0);
            // The separator goes before every row but the first, so the file ends without one.
            if(i>0) buffer.append(lineSeparator);
            for(int j=0;j<rs.fields.size();j++){
               if(j>0) buffer.append(fieldSeparator);
               Field field=(Field)rs.fields.get(j);
               buffer.append(this.quoteField(
            		   Convert.toStr(row.get(field.name))));
            }
            // Each row is encoded to GBK and written as soon as it is built.
            stream.write(buffer.toString().getBytes("GBK"));
         }
         stream.close();
      }catch(Exception e){
    	  throw new AppException("写入TXT文件错误"+e.getMessage());
      }
   }    
   
   /**
    * Empty values stay bare, so they read back as "". Others are wrapped in quotes with inner
    * quotes doubled, e.g. a"b is written as "a""b".
    */
   private String quoteField(String value){
      if(value.length()>0) 
         value="\""+StringUtils.replace(value,"\"","\"\"")+"\"";
      return value;
   }
   
   /**
    * Doubled quotes are parked behind escapeToken while single quotes are removed, then each
    * becomes one quote, so "a""b" gives a"b. A value of four quotes, a quoted single quote, is
    * matched first and gives one quote; the general path would give two.
    */
   private String unquoteField(String value){
      String rs="";
      if(value.equals("\"\"\"\"")){
         rs="\"";
      }else{
         rs=StringUtils.replace(value,"\"\"",escapeToken);
         rs=StringUtils.replace(rs,"\"","");
         rs=StringUtils.replace(rs,escapeToken,"\"");
      }
      return rs;
   }

   /**
    * Turns the two-char sequences \n, \r and \t into newline, carriage return and tab; other
    * backslashes are left as they are.
    */
   public static String unescapeText(String value){
      String rs=StringUtils.replace(value,"\\n","\n");
      rs=StringUtils.replace(rs,"\\r","\r");
      rs=StringUtils.replace(rs,"\\t","\t");
      return rs;
   }   
}
