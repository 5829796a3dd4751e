package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.core.Convert;
import com.hg.core.ValueConverter;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.Condition;
import com.hg.sql.Schema;
import com.hg.sql.SqlSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Table backed by one sheet of an Excel workbook at getFilePath(); sheetIndex picks the sheet,
 * startRow and startColumn place the data.
 */
public class ExcelDataSet extends FileTable {
   public int sheetIndex=0;
   public int startRow=0;
   public int startColumn=0;
   public ExcelDataSet(String tableName, Schema schema){
	   super(tableName, schema);
   }
   public ExcelDataSet(String tableName, Schema schema, ArrayList fields){
	   super(tableName, schema, fields);
   }
   public ExcelDataSet(String tableName, Schema schema, String aliseName, ArrayList fields){
	   super(tableName, schema, aliseName, fields);
   }  
   
   /**
    * Reads every row from startRow down, converting each cell to its field type; a non-empty sql
    * keeps only rows the Condition matches.
    */
   protected RowSet selectRows(SqlSession session,String aliseName, String sql) throws AppException{
      RowSet rs = new RowSet(prefixedFields(aliseName));
      Condition cat = new Condition(sql);
      Row row = new Row(rs.fields);
      Workbook w=null;
      FileInputStream stream=null;
      try{
    	  try{
    		 stream=new FileInputStream(this.getFilePath()); 
    	  }catch(Exception e){
    		  // a missing file reads as an empty table
    		  return rs;
    	  }
         w=Workbook.getWorkbook(stream);
         Sheet sheet=w.getSheet(sheetIndex);   
         int rowCount=sheet.getRows();
         // Field j is read from column startColumn+j, where save writes it.
         for(int i=startRow;i<rowCount;i++){
            // A fresh map per row, since the same Row object is reused and added to rs each time.
            row.data=new HashMap();
            for(int j=0;j<this.fields.size();j++){
               Field field=(Field)rs.fields.get(j);
               String aStr="";
               try{
            	   // A cell past the sheet's edge reads as an empty string rather than failing the
            	   // row.
            	   aStr=sheet.getCell(startColumn+j,i).getContents();
               }catch(Exception e){
            	   aStr="";
               }
               row.set(field.name,ValueConverter.convert(aStr,field.type));
            }
            if(sql.length()>0){
               // rowno is one-based: sheet row 0 becomes rowno 1.
               row.rowno=i+1;
               cat.currentRow=row;
               if(cat.matches(session)) rs.add(row);
            }else{
               rs.add(row);
            }  
         }
         w.close();
         stream.close();
         return rs;
      }catch(Exception e){
         throw new AppException("打开Excel文件错误"+e.getMessage());
      }
   }

   /**
    * Rewrites the table's sheet from startRow down, keeping the workbook's other sheets and the
    * rows above startRow; a new sheet, named after the table, is made where none is at sheetIndex.
    * Every value is written as a text label.
    */
   protected void save(RowSet rs) throws AppException{
      try{
         Workbook old=null;
         try{
            old=Workbook.getWorkbook(new File(this.getFilePath()));
         }catch(Exception e){
            // no workbook yet: a new one is written
         }
         FileOutputStream stream=new FileOutputStream(this.getFilePath());
         // fresh settings: jxl fails copying the write-access name it read from the old file
         WritableWorkbook workbook=old==null?Workbook.createWorkbook(stream):Workbook.createWorkbook(stream,old,new WorkbookSettings());
         while(workbook.getNumberOfSheets()<sheetIndex){
            workbook.createSheet("Sheet"+(workbook.getNumberOfSheets()+1),workbook.getNumberOfSheets());
         }
         WritableSheet sheet;
         if(sheetIndex<workbook.getNumberOfSheets()){
            sheet=workbook.getSheet(sheetIndex);
            for(int i=sheet.getRows()-1;i>=startRow;i--){
               sheet.removeRow(i);
            }
         }else{
            sheet=workbook.createSheet(tableName,sheetIndex);
         }
         for(int i=0;i<rs.size();i++){
            Row row=rs.get(i);
            for(int j=0;j<fields.size();j++){
               Field field=(Field)fields.get(j);
               String aStr=Convert.toStr(row.get(field.name));
               // Row i of rs lands at sheet row startRow+i, field j at column startColumn+j.
               sheet.addCell(new Label(startColumn+j,startRow+i,aStr));
            }
         }
         workbook.write();
         workbook.close();
         stream.close();
         if(old!=null) old.close();
      }catch(Exception e){
         throw new AppException("写入Excel文件错误"+e.getMessage());
      }
   }
}
