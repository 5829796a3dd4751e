/*
 * Holds named parameters and turns them to and from XML. Each parameter is a TypedValue holding a
 * string (Types.VARCHAR), a Row (type 9000) or a RowSet (type 9001), kept in a map keyed by name.
 * buildXml writes a params element with one param per entry, and parseXml reads the first params
 * child of a document's root back into the map, so the two form a round trip. The typed getters
 * cast the stored value, so a name must be read with the getter that matches how it was put.
 */
package com.hg.jdbc;

import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.core.AppException;
import com.hg.core.ValueConverter;

import java.io.StringReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ParameterMap {
  /**
   * Keyed by parameter name: a second put under the same name replaces the first. The map's
   * iteration order decides the order of the param elements buildXml writes.
   */
  public HashMap params = new HashMap();

  public void putString(String name, String value) {
    params.put(name, new TypedValue(name, Types.VARCHAR, value));
  }

  public void putRow(String name, Row value) {
    params.put(name, new TypedValue(name, 9000, value));
  }

  public void putRowSet(String name, RowSet value) {
    params.put(name, new TypedValue(name, 9001, value));
  }

  public void remove(String name) {
    params.remove(name);
  }

  public Object getParam(String name) {
    return params.get(name);
  }

  /**
   * A missing name yields the empty string rather than null.
   */
  public String getString(String name) {
    String result = "";
    TypedValue value = (TypedValue) params.get(name);
    if (value != null) {
      result = (String) value.value;
    }
    return result;
  }

  /**
   * A missing name reaches parseInt as the empty string and so throws NumberFormatException.
   */
  public int getInt(String name) {
    return Integer.parseInt(getString(name));
  }

  /**
   * Returns null when the name is absent, and getRowSet below does the same.
   */
  public Row getRow(String name) {
    Row result = null;
    TypedValue value = (TypedValue) params.get(name);
    if (value != null) {
      result = (Row) value.value;
    }
    return result;
  }

  public RowSet getRowSet(String name) {
    RowSet result = null;
    TypedValue value = (TypedValue) params.get(name);
    if (value != null) {
      result = (RowSet) value.value;
    }
    return result;
  }

  // Parses request XML with DOCTYPE declarations refused, so external entities are never resolved
  protected static Document parseDocument(String xml) throws DocumentException {
    SAXReader reader = new SAXReader();
    try {
      // A parser that does not know this feature raises SAXException. It is rethrown as
      // DocumentException, so callers handle one exception type.
      reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    }
    catch (SAXException se) {
      throw new DocumentException(se.getMessage(), se);
    }
    return reader.read(new StringReader(xml));
  }

  /**
   * Each param carries its name and a type word (string, row or rowset) that parseXml uses to
   * choose how to read it back. A type code outside those three gives a param element with only
   * its name.
   */
  protected Element buildXml() throws AppException {
    Element container = DocumentHelper.createElement("params");
    Iterator iterator = params.keySet().iterator();
    while (iterator.hasNext()) {
      TypedValue param = (TypedValue) params.get(iterator.next());
      Element node = DocumentHelper.createElement("param");
      node.addAttribute("name", param.name);
      if (param.type == Types.VARCHAR) {
        node.addAttribute("type", "string");
        String value = (String) param.value;
        node.setText(value);
      }
      else if (param.type == 9000) {
        node.addAttribute("type", "row");
        Row value = (Row) param.value;
        // A row is written as one field element per field, holding the name, the numeric type and
        // the value as text.
        for (int i = 0; i < value.fields.size(); i++) {
          Field field = (Field) value.fields.get(i);
          Element cell = DocumentHelper.createElement("field");
          cell.addAttribute("name", field.name);
          // The field type is written as its number so parseXml can give it to ValueConverter.
          cell.addAttribute("type", field.type + "");
          cell.setText(value.getString(field.name));
          node.add(cell);
        }
      }
      else if (param.type == 9001) {
        // A rowset writes its columns once under fields, then each row under rows. Row cells carry
        // only the name, so parseXml takes each cell's type from the column at the same position.
        node.addAttribute("type", "rowset");
        RowSet value = (RowSet) param.value;
        Element fields = DocumentHelper.createElement("fields");
        node.add(fields);
        for (int i = 0; i < value.fields.size(); i++) {
          Element cell = DocumentHelper.createElement("field");
          Field field = (Field) value.fields.get(i);
          cell.addAttribute("name", field.name);
          cell.addAttribute("type", field.type + "");
          fields.add(cell);
        }
        Element rows = DocumentHelper.createElement("rows");
        node.add(rows);
        for (int i = 0; i < value.size(); i++) {
          Row record = value.get(i);
          Element row = DocumentHelper.createElement("row");
          rows.add(row);
          for (int j = 0; j < value.fields.size(); j++) {
            Element cell = DocumentHelper.createElement("field");
            Field field = (Field) value.fields.get(j);
            cell.addAttribute("name", field.name);
            // A missing cell value is written as empty text.
            cell.setText(record.getString(field.name, ""));
            row.add(cell);
          }
        }
      }
      container.add(node);
    }
    return container;
  }

  public void parseXml(String xml) throws AppException {
    // Clearing first means the parsed params replace, rather than merge with, any already held.
    this.params.clear();

    try {
      Document d = parseDocument(xml);
      Element root = d.getRootElement();
      // Only the first params element under the root is read; a document without one leaves the
      // map empty.
      Iterator paramsNode = root.elementIterator("params");
      TypedValue value = null;
      if (paramsNode.hasNext()) {
        Iterator list = ( (Element) paramsNode.next()).elementIterator("param");
        Element node;
        while (list.hasNext()) {
          node = (Element) list.next();
          // Type words are matched exactly against string, row and rowset, as buildXml writes
          // them.
          if (node.attributeValue("type").equals("string")) {
            value = new TypedValue(node.attributeValue("name"),
                                   Types.VARCHAR, node.getText());
          }
          else if (node.attributeValue("type").equals("row")) {
            Row row = new Row();
            Iterator fields = node.elementIterator("field");
            Element cell;
            Field field;
            while (fields.hasNext()) {
              cell = (Element) fields.next();
              field = new Field();
              field.name = cell.attributeValue("name");
              // The type attribute must be an integer, or parseInt throws NumberFormatException.
              // ValueConverter then turns the cell text into a value of that type.
              field.type = Integer.parseInt(cell.attributeValue("type"));
              row.fields.add(field);
              row.set(field.name,
                      ValueConverter.convert(cell.getText(),
                      field.type));
            }
            value = new TypedValue(node.attributeValue("name"), 9000, row);
          }
          else if (node.attributeValue("type").equals("rowset")) {
            ArrayList fields = new ArrayList();
            // A rowset param needs both a fields child and a rows child.
            Iterator fieldIterator = node.element("fields").elementIterator("field");
            Element internalNode;
            Field field;
            while (fieldIterator.hasNext()) {
              internalNode = (Element) fieldIterator.next();
              field = new Field();
              field.name = internalNode.attributeValue("name");
              field.type = Integer.parseInt(internalNode.attributeValue("type"));
              fields.add(field);
            }
            RowSet rowset = new RowSet(fields);
            Row row;
            fieldIterator = node.element("rows").elementIterator("row");
            while (fieldIterator.hasNext()) {
              internalNode = (Element) fieldIterator.next();
              row = rowset.add();
              // fieldIndex pairs the n-th cell of a row with the n-th column, so cells must come
              // in column order. For columns id and name, the second cell is converted with the
              // type of name.
              int fieldIndex = 0;
              Iterator cells = internalNode.elementIterator("field");
              Element cell;
              while (cells.hasNext()) {
                cell = (Element) cells.next();
                row.set(cell.attributeValue("name"),
                        ValueConverter.convert(cell.getText(), ( (Field)
                    fields.get(fieldIndex++)).type));
              }
            }
            value = new TypedValue(node.attributeValue("name"), 9001, rowset);
          }
          // Each value is put under its own name, so a later param with the same name replaces an
          // earlier one.
          if (value != null) {
            this.params.put(value.name, value);
          }
        }
      }
    }
    catch (DocumentException de) {
      // Malformed XML, or a refused DOCTYPE, reaches the caller as an AppException with the parser
      // message appended.
      throw new AppException("XML文本格式错误:" + de.getMessage());
    }
  }

}
