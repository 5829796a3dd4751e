/*
 * Defines an XML-mode file data source. Its defineTable turns plain Field definitions into
 * XmlFields and registers the resulting data set with the database.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.sql.Database;

import java.util.ArrayList;

public class XmlSource extends FileDbSource {

  public XmlSource(String name,String location){
    super(name,location);
    this.mode="XML";
  }

  /**
   * Each Field is copied, in order, to an XmlField of the same name and type. db must be an
   * AppDatabase, or the cast fails.
   */
  public void defineTable(Database db, String tableName, ArrayList fields) throws AppException{
    
    ArrayList tableFields=new ArrayList();
    for(int i=0;i<fields.size();i++){
       Field field=(Field)fields.get(i);
       XmlField xmlField=new XmlField(field.name,field.type);
       tableFields.add(xmlField);
    }
    XmlTable xmlTable=new XmlTable(tableName,this,tableFields);
    xmlTable.fileName=tableName+".XML";
    ((AppDatabase)db).addXmlDataSet(tableName,this,tableFields);
  }
}
