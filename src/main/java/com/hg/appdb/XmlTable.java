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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * A table kept in an XML file: each node matching rowXpath is one row, and each XmlField reads
 * the text of a subnode, an attribute of the row, or an attribute of a subnode. The file is
 * written as data/tableElement/rowElement in GBK, like the text tables.
 */
public class XmlTable extends FileTable {
	/**
	 * save writes data/tableElement/rowElement while selectRows reads rowXpath. When rowElement or
	 * tableElement change, rowXpath must change with them, or saved files read back empty.
	 */
	public String rowElement = "row";
	public String tableElement = "table";
	public String rowXpath = "data/table/row";

	public XmlTable(String name, Schema s, String fileName, ArrayList fields) {
		super(name, s, fileName, fields);
	}

	public XmlTable(String name, Schema s, ArrayList fields) {
		super(name, s, fields);
	}

	/**
	 * A missing file reads as an empty table; a missing node or attribute gives "".
	 */
	protected RowSet selectRows(SqlSession session, String aliseName, String sql) throws AppException {
		RowSet rs = new RowSet(prefixedFields(aliseName));
		File file = new File(getFilePath());
		if (!file.exists())
			return rs;
		// One Condition serves every row; currentRow is switched before each test.
		Condition cat = new Condition(sql);
		try {
			Document doc = new SAXReader().read(file);
			List nodes = doc.selectNodes(rowXpath);
			for (int i = 0; i < nodes.size(); i++) {
				Element element = (Element) nodes.get(i);
				Row row = new Row(rs.fields);
				for (int j = 0; j < fields.size(); j++) {
					XmlField field = (XmlField) fields.get(j);
					// The j-th XmlField and the j-th result field are paired by position.
					Field dbField = (Field) rs.fields.get(j);
					String valueStr = null;
					if (field.kind == XmlField.KIND_ROW_ATTRIBUTE) {
						valueStr = element.attributeValue(field.attribute);
					} else {
						Element sub = (Element) element.selectSingleNode(field.element);
						if (sub != null)
							valueStr = field.kind == XmlField.KIND_ELEMENT ? sub.getText() : sub.attributeValue(field.attribute);
					}
					row.set(dbField.name, ValueConverter.convert(valueStr == null ? "" : valueStr, dbField.type));
				}
				// rowno is the 1-based position in the file, counting rows the condition drops.
				// The third row read gets 3 even if the first two were filtered out.
				row.rowno = i + 1;
				cat.currentRow = row;
				// sql must not be null. An empty sql keeps every row without evaluating the
				// condition.
				if (sql.length() == 0 || cat.matches(session))
					rs.add(row);
			}
		} catch (AppException e) {
			// An AppException passes through unwrapped. Parse and I/O errors are wrapped with the
			// file path.
			throw e;
		} catch (Exception e) {
			throw new AppException("读取XML文件错误:" + getFilePath() + "\n错误消息:" + e.getMessage());
		}
		return rs;
	}

	protected void save(RowSet rs) throws AppException {
		// The whole file is rebuilt from rs on every save, in the order of its rows.
		Document doc = DocumentHelper.createDocument();
		Element table = doc.addElement("data").addElement(tableElement);
		for (int i = 0; i < rs.size(); i++) {
			Row r = rs.get(i);
			Element row = table.addElement(rowElement);
			for (int j = 0; j < fields.size(); j++) {
				XmlField field = (XmlField) fields.get(j);
				String text = Convert.toStr(r.get(field.name));
				if (field.kind == XmlField.KIND_ROW_ATTRIBUTE) {
					row.addAttribute(field.attribute, text);
				} else if (field.kind == XmlField.KIND_ELEMENT) {
					// subElement reuses an existing element, so a text field and an attribute
					// field on the same path "a/b" share one node.
					subElement(row, field.element).setText(text);
				} else {
					subElement(row, field.element).addAttribute(field.attribute, text);
				}
			}
		}
		try {
			// Opening the stream truncates the file before the new content is written.
			FileOutputStream out = new FileOutputStream(getFilePath());
			// Two-space indent, new lines on, and the GBK encoding declared in the header.
			XMLWriter writer = new XMLWriter(out, new OutputFormat("  ", true, "GBK"));
			writer.write(doc);
			writer.close();
		} catch (Exception e) {
			throw new AppException("写入XML文件错误:" + getFilePath() + "\n错误消息:" + e.getMessage());
		}
	}

	// finds or adds the element at a path such as "a/b" below the row
	private static Element subElement(Element parent, String path) {
		Element e = parent;
		// "a/b" splits into "a" and "b"; the first child of each name is used and missing ones are
		// added.
		String[] names = path.split("/");
		for (int i = 0; i < names.length; i++) {
			Element c = e.element(names[i]);
			e = c != null ? c : e.addElement(names[i]);
		}
		return e;
	}
}
