/*
 * Builds, in its constructor, an XML-backed table definition named SYS_DATASET, stored as
 * T_CONNECTION.XML under the conf/appdb source, with three VARCHAR columns for the connection
 * screen's settings.
 */
package com.hg.appdb.gui;

import java.sql.Types;
import java.util.ArrayList;

import com.hg.appdb.XmlSource;
import com.hg.appdb.XmlField;
import com.hg.appdb.XmlTable;
import com.hg.sql.Table;

public class ConnectionDataset {
  // 数据库对象用于保存连接界面设置的信息
  private XmlSource configDb = new XmlSource("SYS", "conf/appdb");

  public ConnectionDataset() {
    // 添加表的定义
    Table table = new XmlTable("SYS_DATASET", configDb, "T_CONNECTION.XML", new ArrayList());
    // Columns are appended in order F_NAME, F_USER, F_DB, which sets their position in the table
    // definition.
    table.fields.add(new XmlField("F_NAME", Types.VARCHAR));
    table.fields.add(new XmlField("F_USER", Types.VARCHAR));
    table.fields.add(new XmlField("F_DB", Types.VARCHAR));
  }
}
