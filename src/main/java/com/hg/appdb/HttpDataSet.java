/*
 * Reads a table from a web page. The page at the HttpSource url plus urlSuffix is cleaned into
 * XHTML by JTidy, and its scripts and entities are repaired line by line so dom4j can parse it.
 * Each node matched by rowXPath then becomes one row, with its fields read according to their
 * XmlField kind. Values are converted to each field's type, and when a condition is given only
 * matching rows are kept. Nothing is cached, so every select fetches the page again.
 */
package com.hg.appdb;

import com.hg.core.AppException;
import com.hg.core.StringUtils;
import com.hg.core.ValueConverter;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.Condition;
import com.hg.sql.Schema;
import com.hg.sql.SqlSession;
import com.hg.sql.Table;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.w3c.tidy.Tidy;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class HttpDataSet extends Table {

   /**
    * Appended to the source url. A slash is inserted only when neither side supplies one; empty
    * means the url alone.
    */
   public String urlSuffix = "";
   /**
    * XPath evaluated against the parsed document; each node it selects becomes one row, in
    * document order.
    */
   public String rowXPath  = "row" ;

   public HttpDataSet(String tableName,Schema schema ,ArrayList fields){
     super(tableName,schema,fields);
   }              

   public HttpDataSet(String tableName,Schema schema ){
     super(tableName,schema );
   }            

   protected RowSet selectRows(SqlSession session, String aliseName, String sql)
   throws AppException{
     RowSet rs=new RowSet(prefixedFields(aliseName));
     Condition cat=new Condition(sql);
     Row row=new Row(rs.fields);
     // Incremented before each row, so the first row gets rowno 2, the second 3, and so on.
     int rowno=1;
     org.w3c.tidy.Tidy tidy=null;
     String text = "";
     try{
       tidy = new org.w3c.tidy.Tidy();
       tidy.setXHTML(true);
       tidy.setInputEncoding("ISO-8859-1");
       tidy.setOutputEncoding("ISO-8859-1");
       // Tidy's diagnostics go to a fixed file in the temp folder, overwritten on each read.
       tidy.setErrout(new PrintWriter(new FileWriter(new File(System.getProperty("java.io.tmpdir"),"HttpDataSet.err")),true));

       URL url = new URL(buildUrl());
       BufferedInputStream in = new BufferedInputStream(url.openStream());
       // The tidied page is written to a temp file of this read and read back.
       File xml = File.createTempFile("HttpDataSet",".xml");
       FileOutputStream out = new FileOutputStream(xml);

       // Tidy reads the page from the connection and writes XHTML to the temp file; both streams
       // are closed right after.
       tidy.parse(in, out);

       in.close();
       out.close();

       // strip scripts and repair entities so the page parses as XML
       // Tidy wrote the page's bytes unchanged (ISO-8859-1 in and out); they are read back one
       // char per byte and decoded as GBK below.
       BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(xml),"ISO-8859-1"));
       String s;
       StringBuffer sb = new StringBuffer();
       // Set by a line starting with "<script" and cleared by one starting with "</script>". Those
       // lines and every line between them are dropped, so only scripts whose tags begin a line
       // are removed.
       boolean omit = false ;
       while ((s = br.readLine()) != null) {
         if(s.startsWith("<script")) {
           omit = true;
           s = "";
         }
         else if(s.startsWith("</script>")) {
           omit = false ;
           s = "";
         }else if(omit==false ){
           // An html start tag with attributes is cut to a bare <html>, dropping its attributes,
           // so elements are parsed without the XHTML namespace when rowXPath is matched.
           if(s.startsWith("<html ")){
             s = "<html>" ;
           }else if( s.indexOf("&" )>=0 ){
             // Text from the first &dagger; up to the next slash is replaced by "<", e.g.
             // "x&dagger;y/td>" becomes "x</td>".
             if( s.indexOf("&dagger;")>=0){
               s = s.substring(0,s.indexOf("&dagger;"))+"<"+
                   s.substring( s.indexOf("/",s.indexOf("&dagger;")));
             }
             // &nbsp; becomes a space first, as XML defines no such entity.
             s = StringUtils.replace(s,"&nbsp;"," ");
             // Every & is escaped, then the escapes that landed on &amp; &lt; &gt; &apos; &quote;
             // are undone. For example, "&lt;" goes to "&amp;lt;" and back to "&lt;", while
             // "&copy;" stays "&amp;copy;" and shows as literal text.
             s = StringUtils.replace(s,"&","&amp;");
             s = StringUtils.replace(s,"&amp;amp;","&amp;");
             s = StringUtils.replace(s,"&amp;lt;","&lt;");
             s = StringUtils.replace(s,"&amp;gt;","&gt;");
             s = StringUtils.replace(s,"&amp;apos;","&apos;");
             s = StringUtils.replace(s,"&amp;quote;","&quote;");
           }
         }else{
           s = "" ;
         }

         // Lines blanked above hold the "" literal and are left out.
         if(s!=""){
           sb.append( s ).append("\n");
         }
       }
       br.close();
       xml.delete();
       text = sb.toString();
    
       String valueStr = null ;

       org.dom4j.Document  	document  = parseXml(new String(text.getBytes("ISO-8859-1"),"GBK"));
       List   	nodes = document.selectNodes( rowXPath );
       Iterator iter = nodes.iterator();
       while (iter.hasNext()) {
         rowno++;
         Element 	element = (Element) iter.next();
         row.data = new HashMap();

         // A row attribute field reads an attribute of the row node, an element field the text of
         // the first matching subnode, an element attribute field an attribute of that subnode; a
         // missing match gives "".
         for(int j=0;j<fields.size();j++){
           valueStr = "" ;
           // Both lists are read by index: this.fields gives the XmlField kind and paths, and
           // rs.fields gives the possibly alias-prefixed name and the type. A field that is not an
           // XmlField fails the cast, and the whole read fails.
           XmlField field = (XmlField)this.fields.get(j);
           Field dbField = (Field)rs.fields.get(j);
           if( field.kind == XmlField.KIND_ROW_ATTRIBUTE ){

             valueStr = element.attributeValue( field.attribute );
           }else if (field.kind == XmlField.KIND_ELEMENT ){

             List subNodes = element.selectNodes( field.element );
             if(subNodes.size()>0){
               valueStr =( (Element)subNodes.get(0) ).getText();
             }
           }else if (field.kind == XmlField.KIND_ELE_ATTRIBUTE ){

             List subNodes = element.selectNodes( field.element );
             if(subNodes.size()>0){
               valueStr =( (Element)subNodes.get(0) ).attributeValue( field.attribute);             
             }
           }

           row.set(dbField.name,ValueConverter.convert(valueStr,dbField.type));
         }

         // With a condition, the row is numbered and handed to the Condition together with the
         // session; only rows it matches are added.
         if(sql.length()>0){
           row.rowno=rowno;
           cat.currentRow=row;
           if(cat.matches(session)) rs.add(row);
         }else{
           rs.add(row);
         }
       }
     }catch(Exception e){
       // Any failure, from the network, Tidy, parsing or conversion, becomes one AppException
       // carrying the URL and the cause's message.
       throw new AppException("读取web数据格式错误，URL:"+buildUrl()+"\n错误消息:"+e.getMessage());
     }
     return rs;
   }

   /**
    * External entities are switched off and every entity lookup gets empty input, so a DOCTYPE
    * such as the one Tidy writes for XHTML does not make the parser fetch a DTD.
    */
   private static org.dom4j.Document parseXml(String xml) throws Exception{
     SAXReader reader = new SAXReader();
     reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
     reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
     reader.setEntityResolver(new EntityResolver(){
       public InputSource resolveEntity(String publicId, String systemId){
         return new InputSource(new StringReader(""));
       }
     });
     return reader.read(new StringReader(xml));
   }

   private String buildUrl(){
     String rs = ((HttpSource)this.schema).url ;
     if(urlSuffix.length()>0){
       if( rs.endsWith("/")||urlSuffix.startsWith("/") ){
         rs = rs + urlSuffix ;
       }else{
         rs = rs+"/"+urlSuffix;
       }
     }
     if( rs.toUpperCase().startsWith("HTTP://")==false && rs.toUpperCase().startsWith("HTTPS://")==false ){
       rs = "http://"+rs;
     }

     return rs;
   }


}
