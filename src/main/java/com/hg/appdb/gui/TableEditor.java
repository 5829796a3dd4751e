/*
 * A tabbed editor for one table: createPanel adds a column tab, a trigger tab for this table and
 * the inherited data tab. The column tab lists rows from sys.v_<type>_table_column with headings
 * taken from dictionary comments. Its toolbar creates, bulk-adds and drops columns, and each
 * action ends with refreshTable. Data operations build SQL against schema.table. loadColumns fills
 * the column list that getItems, getFields and the insert dialog share. The insert and column
 * dialogs are created on first use and then reused.
 */
package com.hg.appdb.gui;

import com.hg.appdb.XmlField;
import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

/**
 * 表编辑器
 * 
 */
public class TableEditor extends DataPanel {

    public SchemaNode schema;

    /**
     * Set by createColumnPanel; the toolbar handlers, addColumns and refreshTable all read it, so
     * they work only after the column tab has been built.
     */
    protected JTable columnTable;

    /**
     * Null until loadColumns first runs; getItems, getFields and initDataEditor each reload it
     * before use.
     */
    private ArrayList columns;

    /**
     * Created on the first createRow or copyRow and kept, together with the column list captured
     * at that moment.
     */
    private RecordInsertDialog dataEditor;

    /**
     * Chosen and created once by initColumnEditor.
     */
    private AddFieldDialog columnEditor;

    public TableEditor(SchemaNode schema, String name, SqlExecutor client) {
        super();
        this.schema = schema;
        title = name;
        database = client;
        canCopy = true;
    }

    /**
     * 表字段配置面板
     * 
     * @return
     * @throws AppException 
     */
    private JPanel createColumnPanel() throws AppException {
        // Builds the tab in a fixed order: toolbar, metadata query, heading labels, rename
        // listener, read-only map, then the JTable, which is stored in columnTable.
        JPanel panel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        panel.add(toolBar, BorderLayout.NORTH);

        JButton newButton = new JButton(IconLoader.loadIcon("new"));
        newButton.setToolTipText("新建");
        newButton.addActionListener(new ActionHandler(this) {
            public void actionPerformed(ActionEvent e) {
                try {
                    ((TableEditor) target).newColumn();
                    // refreshTable runs once showDialog returns, whether or not a column was
                    // added.
                    refreshTable();
                } catch (AppException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        toolBar.add(newButton);

        JButton addButton = new JButton(IconLoader.loadIcon("add"));
        addButton.setToolTipText("添加");
        addButton.addActionListener(new ActionHandler(this) {
            public void actionPerformed(ActionEvent e) {
                try {
                    String text = JOptionPane.showInputDialog(null, "字段数量");
                    if (text == null) {
                        return;
                    }
                    // Stays 0 when the text does not parse: "abc" shows an error, adds nothing and
                    // still refreshes; zero or a negative count also adds nothing.
                    int count = 0;
                    try {
                        count = Integer.parseInt(text);
                    } catch (Exception e1) {
                        JOptionPane.showMessageDialog(null, "数据错误", "错误", JOptionPane.ERROR_MESSAGE);
                    }
                    if (count > 0) {
                        ((TableEditor) target).addColumns(count);
                    }
                    refreshTable();
                } catch (AppException e1) {
                    JOptionPane.showMessageDialog(null, e1.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        toolBar.add(addButton);

        JButton deleteButton = new JButton(IconLoader.loadIcon("delete"));
        deleteButton.setToolTipText("删除");
        deleteButton.addActionListener(new ActionHandler(this) {
            public void actionPerformed(ActionEvent e) {
                TableEditor t = (TableEditor) target;
                JTable table = t.columnTable;
                int selected = table.getSelectedRows().length;
                // With no selection the handler returns without asking for confirmation.
                if (selected <= 0) {
                    return;
                }
                int ans = JOptionPane.showConfirmDialog(null, "确实要删除吗?", "删除", JOptionPane.YES_NO_OPTION);
                if (ans != JOptionPane.YES_OPTION) {
                    return;
                }
                int[] rows = table.getSelectedRows();
                RowSetTableModel model = (RowSetTableModel) table.getModel();
                // The JTable has no sorter set, so the selected view rows index this RowSet
                // directly.
                RowSet rs = model.rowSet;

                // Each row is dropped by its own statement; a failure is reported and the loop
                // goes on with the rest, and the completion message appears in either case.
                for (int i = 0; i < rows.length; i++) {
                    try {
                        t.dropColumn(rs.get(rows[i]));
                    } catch (AppException e1) {
                        JOptionPane.showMessageDialog(null, e1.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
                    }
                }
                JOptionPane.showMessageDialog(null, "删除完成");
                refreshTable();
            }
        });
        toolBar.add(deleteButton);

        // 字段列表
        RowSet rs = queryColumnMetadata();

        // The same query refreshTable uses, so the first view matches what a refresh would show.
        RowSetTableModel model = new RowSetTableModel(rs);
        // 显示中文化名称
        RowSet labelRowSet = database.query(new StringBuffer(
            "select column_name, column_comment from sys.v_dic_column where schema_name='SYS' and table_name='V_").append(schema.type).append("_TABLE_COLUMN'")
            .toString());
        // Maps each metadata column name to its comment in the SYS dictionary entry for view
        // V_<type>_TABLE_COLUMN; type JDBC, for example, reads V_JDBC_TABLE_COLUMN.
        HashMap labels = new HashMap();
        for (int i = 0; i < labelRowSet.size(); i++) {
            Row r = labelRowSet.get(i);
            labels.put(r.getString("COLUMN_NAME"), r.getString("COLUMN_COMMENT"));
        }
        model.columnLabels = labels;

        // 字段名称修改
        model.rowEditor = new CellEditListener() {
            // A rename is built as "modify OLD TO NEW"; the other columns are read-only.
            public void updateCell(Row r, Field field, Object value) throws AppException {
                // Renaming column A to B in S.T gives "alter table S.T modify A  TO B "; an edit
                // to any other column would give "modify A  TO A ".
                StringBuffer sql = new StringBuffer();
                sql.append("alter table ").append(schema.title).append(".").append(title);
                sql.append(" modify ");
                sql.append(r.get("COLUMN_NAME")).append(" ");
                sql.append(" TO ");
                if (field.name.endsWith("COLUMN_NAME")) {
                    sql.append(value).append(" ");
                } else {
                    sql.append(r.get("COLUMN_NAME")).append(" ");
                }
                database.execute(sql.toString());
            }
        };

        // Read-only columns are set before the JTable is built on this model: all but the name.
        int[] readonly = new int[rs.fields.size()];
        // Each entry holds its own index for a read-only column and -1 for a name ending in
        // COLUMN_NAME; fields SCHEMA_NAME, TABLE_NAME, COLUMN_NAME, DATA_TYPE give {0, 1, -1, 3}.
        for (int i = 0; i < readonly.length; i++) {
            readonly[i] = ((Field) rs.fields.get(i)).name.endsWith("COLUMN_NAME") ? -1 : i;
        }
        model.readonlyColumns = readonly;
        columnTable = new JTable(model);
        // With auto-resize off, columns keep their widths and the JScrollPane scrolls sideways
        // instead.
        columnTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        columnTable.setRowHeight(20);
        panel.add(new JScrollPane(columnTable), BorderLayout.CENTER);

        // The count is fixed when the panel is built; refreshTable does not update this label.
        panel.add(new ReadOnlyField("查询到" + rs.size() + "条"), BorderLayout.SOUTH);

        return panel;
    }

    private Component createTriggerPanel() throws AppException {
        TriggerList list = new TriggerList(schema, database);
        // The list's filter is set to this table's name before its panel is built.
        list.filter = title;
        return list.createPanel();
    }

    public Component createPanel() throws AppException {
        JTabbedPane tabs = new JTabbedPane();

        tabs.addTab("字段", IconLoader.loadIcon("column"), createColumnPanel());

        tabs.addTab("触发器", IconLoader.loadIcon("trigger"), createTriggerPanel());

        Component dataPanel = null;
        try {
            // A failure in the inherited data panel is shown and replaced by an empty panel, so
            // the other two tabs still open; failures in those two propagate.
            dataPanel = super.createPanel();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
            dataPanel = new JPanel();
        }
        tabs.addTab("数据", IconLoader.loadIcon("data"), dataPanel);

        return tabs;
    }

    /**
     * 添加字段
     * 
     * @param count
     */
    protected void addColumns(int count) throws AppException {
        StringBuffer buf = new StringBuffer("alter table ");
        buf.append(schema.title).append(".");
        buf.append(title).append(" add ");
        // New names continue from the current row count: with 3 rows and count 2 the statement is
        // "alter table S.T add f4,f5", with no types given.
        int start = columnTable.getRowCount();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append("f").append(start + i + 1);
        }
        database.execute(buf.toString());
    }

    protected void dropColumn(Row column) throws AppException {
        // The column is named by the row's COLUMN_NAME value, and the schema by its string form.
        database.execute(new StringBuffer("alter table ").append(schema).append(".").append(title).append(" drop ")
            .append(column.getString("COLUMN_NAME")).toString());
    }

    /**
     * The dialog is picked once from the schema type and reused afterwards. XML and HTTP get
     * AddColumnDialog, JDBC gets AddJdbcFieldDialog, and any other type gets AddFieldDialog.
     */
    private void initColumnEditor() {
        if (columnEditor == null) {
            if (schema.type.equals("XML") || schema.type.equals("HTTP")) {
                columnEditor = new AddColumnDialog(schema.title, title, database);
            } else if (schema.type.equals("JDBC")) {
                columnEditor = new AddJdbcFieldDialog(schema.title, title, database);
            } else {
                columnEditor = new AddFieldDialog(schema.title, title, database);
            }
        }
    }

    /**
     * 添加列
     * 
     * @throws AppException
     */
    protected void newColumn() throws AppException {
        initColumnEditor();
        columnEditor.showDialog();
    }

    public RowSet queryRows() throws AppException {
        // queryCondition is appended as it stands after where; an empty condition selects every
        // row, while "id > 5" gives "select * from S.T where id > 5".
        StringBuffer sql = new StringBuffer("select * from ");

        sql.append(schema).append(".").append(title);

        if (queryCondition.length() > 0) {
            sql.append(" where ").append(queryCondition);
        }

        return database.query(sql.toString());
    }

    public void deleteRow(Row record) throws AppException {
        StringBuffer sql = new StringBuffer("delete from ");
        sql.append(schema).append(".").append(title).append(" where ");
        // The where clause is built by Row.toFilterStr from the whole record.
        sql.append(Row.toFilterStr(record, true));

        database.execute(sql.toString());
    }

    /**
     * 更新行中一个单元
     * 
     * @param col
     * @param value
     * @throws AppException
     */
    public void updateCell(Row record, Field col, Object value) throws AppException {
        String field = col.getShortName();
        StringBuffer sql = new StringBuffer("update ");
        // The value is always written in single quotes with embedded quotes doubled, so O'Neil
        // becomes 'O''Neil'; a null value becomes the text null.
        sql.append(schema).append(".").append(title).append(" set ").append(field).append(" = '").append(String.valueOf(value).replace("'", "''")).append(
            "' where ");
        sql.append(Row.toFilterStr(record, true));

        database.execute(sql.toString());
    }

    /**
     * 获取列
     * 
     * @param update
     * @throws AppException
     */
    public void loadColumns(boolean update) throws AppException {
        // The cached list is kept unless none exists yet or update is true; each metadata row
        // becomes an XmlField for XML schemas and a plain Field otherwise, typed by DATA_TYPE.
        if (columns == null || update) {
            // The list is replaced before the query runs, so a failed query leaves it empty rather
            // than stale.
            columns = new ArrayList();

            RowSet rs = database.query(new StringBuffer("select * from sys.v_").append(schema.type)
                .append("_table_column where schema_name='").append(schema).append("' and table_name='").append(title).append("'").toString());

            for (int i = 0; i < rs.size(); i++) {
                Row r = rs.get(i);
                if (schema.type.equals("XML")) {
                    columns.add(new XmlField(r.getString("COLUMN_NAME"), r.getInt("DATA_TYPE")));
                } else {
                    columns.add(new Field(r.getString("COLUMN_NAME"), r.getInt("DATA_TYPE")));
                }
            }
        }
    }

    public void reloadColumns() throws AppException {
        loadColumns(true);
    }

    public ArrayList getItems() throws AppException {
        ArrayList result = new ArrayList();
        // Always reloads, then makes one FieldNode per column from its name and type.
        loadColumns(true);
        for (int i = 0; i < columns.size(); i++) {
            Field c = (Field) columns.get(i);
            result.add(new ObjectNode(new FieldNode(c.name, c.type, database)));
        }

        return result;
    }

    /**
     * 初始化编辑器
     * 
     * @throws AppException 
     */
    private void initDataEditor() throws AppException {
        if (dataEditor == null) {
            // Columns are reloaded only when the dialog is first made; later calls reuse it with
            // that list.
            reloadColumns();
            dataEditor = new RecordInsertDialog(schema.title, title, columns, database);
        }
    }

    /**
     * 新建数据
     * 
     * @throws AppException 
     */
    protected void createRow() throws AppException {
        initDataEditor();
        dataEditor.showDialog();
    }

    protected void copyRow(Row record) throws AppException {
        initDataEditor();
        // The record is handed to the shared insert dialog's copy method.
        dataEditor.copy(record);
    }

    public ArrayList getFields() throws AppException {
        reloadColumns();
        return columns;
    }

    /**
     * 刷新字段列表
     */
    public void refreshTable() {
        try {
            // Swaps in a fresh RowSet and repaints with updateUI; if the query fails, the error is
            // shown and the old rows stay.
            RowSetTableModel model = (RowSetTableModel) columnTable.getModel();
            model.rowSet = queryColumnMetadata();
        } catch (AppException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
        }
        columnTable.updateUI();
    }
    
    /**
     * 查询表的字段信息
     * @return
     * @throws AppException
     */
    private RowSet queryColumnMetadata() throws AppException {
        // For type XML, schema text S and table T this is "select * from sys.v_XML_table_column
        // where schema_name='S' and table_name='T'", the same query loadColumns runs.
        return database.query(new StringBuffer(
            "select * from sys.v_").append(schema.type).append("_table_column where schema_name='").append(schema).append("' and table_name='").append(title)
            .append("'").toString());
    }

    protected String getTableName() {
        // Uses the schema's title, so schema S and table T give "S.T"; a null title gives
        // "null.T".
        return new StringBuffer(String.valueOf(schema.title)).append(".").append(title).toString();
    }

}
