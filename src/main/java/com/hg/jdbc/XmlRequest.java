/*
 * A ParameterMap that also carries a connection name and a command, written as a request element
 * with conn, cmd and params children. toRequestXml builds that document, and the String
 * constructor reads it back. The constructor takes conn and cmd from the root, then parses the
 * same text again through parseXml to fill the params.
 */
package com.hg.jdbc;

import com.hg.core.AppException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlRequest extends ParameterMap{
  public String connectionName="";
  public String command="";

  public XmlRequest() {
  }

  public XmlRequest(String xml) throws AppException{
    try{
      Document d=parseDocument(xml);
      Element root=d.getRootElement();
      // Both conn and cmd must be direct children of the root element.
      this.connectionName=root.element("conn").getText();
      this.command=root.element("cmd").getText();
      parseXml(xml);
    }
    catch(DocumentException de){
      // Unlike the error from parseXml, this message leaves out the parser's detail.
      throw new AppException("XML文本格式错误");
    }
  }

  public String toRequestXml()throws AppException{
    Document requestDoc=DocumentHelper.createDocument();
    Element root=DocumentHelper.createElement("request");
    requestDoc.add(root);

    Element conn=DocumentHelper.createElement("conn");
    conn.setText(this.connectionName);
    root.add(conn);

    Element cmd=DocumentHelper.createElement("cmd");
    cmd.setText(this.command);
    root.add(cmd);

    root.add(buildXml());
    return requestDoc.asXML();
}

}
