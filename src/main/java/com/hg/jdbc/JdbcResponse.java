package com.hg.jdbc;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Server answer to an XmlRequest: a success flag, an error message and typed parameters, in the
 * same params layout as the request, so one parser reads both.
 */
public class JdbcResponse {
  public boolean success;
  public String errorMessage = "";
  private ParameterMap params = new ParameterMap();

  public JdbcResponse() {
  }

  public JdbcResponse(String xml) throws AppException {
    try {
      // The text is parsed twice: here for the flag and message, and again by params.parseXml.
      Element root = ParameterMap.parseDocument(xml).getRootElement();
      // Anything other than the exact text "true" reads as failure.
      this.success = "true".equals(root.elementText("success"));
      this.errorMessage = root.elementText("message");
      params.parseXml(xml);
    }
    catch (DocumentException de) {
      // Any parse failure surfaces as an AppException.
      throw new AppException("XML文本格式错误");
    }
  }

  public void putString(String name, String value) {
    params.putString(name, value);
  }

  public void putRowSet(String name, RowSet value) {
    params.putRowSet(name, value);
  }

  public String getString(String name) {
    return params.getString(name);
  }

  public int getInt(String name) {
    return params.getInt(name);
  }

  public RowSet getRowSet(String name) {
    return params.getRowSet(name);
  }

  public String buildXml() throws AppException {
    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement("response");
    root.addElement("success").setText(String.valueOf(success));
    // dom4j refuses null text, so a null message is written empty.
    root.addElement("message").setText(errorMessage == null ? "" : errorMessage);
    // Params go after success and message, in the layout ParameterMap.parseXml reads back.
    root.add(params.buildXml());
    return doc.asXML();
  }

  /**
   * A length then UTF-8 bytes, since writeUTF stops at 64 KB and a page of rows can pass that.
   */
  public static void writeXml(DataOutputStream out, String xml) throws IOException {
    byte[] b = xml.getBytes(StandardCharsets.UTF_8);
    // The length counts UTF-8 bytes, not chars, so "é" adds 2.
    out.writeInt(b.length);
    out.write(b);
  }

  public static String readXml(DataInputStream in) throws IOException {
    // The length is taken as sent. readFully blocks until that many bytes arrive, or throws
    // EOFException if the stream ends first.
    byte[] b = new byte[in.readInt()];
    in.readFully(b);
    return new String(b, StandardCharsets.UTF_8);
  }
}
