/*
 * Modal dialog for entering query conditions on one table. A four-column table holds rows of
 * field, operator, value and joining relation, each edited through a combo box, with a free text
 * area below for extra clause text. The field combo lists columns, shown by alias when aliasMap
 * has one. The value combo is refilled from the database with distinct values of the edited row's
 * field whenever the field editor fires a property change. buildWhereClause walks the rows in
 * order and joins them into where-clause text, with the extra text appended last.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.core.StringUtils;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

/**
 * 查询条件输入对话框
 * 
 */
public class QueryConditionDialog extends FieldDialog {
	private static final long serialVersionUID = 1;
	/**
	 * Holds Field objects, not strings; the constructor and newConditionRow cast each element to
	 * Field.
	 */
	private ArrayList columnNames;
	private HashMap aliasMap;
	private JTable conditionTable;
	private RowSetTableModel tableModel;
	private TextAreaPanel extraPanel;
	/**
	 * One editor shared by all rows of the value column; loadValueOptions replaces its items for
	 * whichever row is being edited.
	 */
	JComboBox valueCombo;

	private String tableName = "";
	private SqlExecutor owner;

	public QueryConditionDialog(SqlExecutor db, String tableName, ArrayList columnNames,
			HashMap aliasMap) {

		owner = db;
		this.tableName = tableName;
		this.columnNames = columnNames;
		this.aliasMap = aliasMap;

		// 字段值选择列表
		valueCombo = new JComboBox();
		valueCombo.setEditable(true);

		// 条件输入表格
		ArrayList fieldDefs = new ArrayList();
		fieldDefs.add(new Field("FIELD_NAME"));
		fieldDefs.add(new Field("LOGIC_OPERATOR"));
		fieldDefs.add(new Field("FIELD_VALUE"));
		fieldDefs.add(new Field("RELATION_OPERATOR"));

		HashMap labels = new HashMap();
		labels.put("FIELD_NAME", "字段");
		labels.put("LOGIC_OPERATOR", "逻辑");
		labels.put("FIELD_VALUE", "值");
		labels.put("RELATION_OPERATOR", "关系");

		tableModel = new RowSetTableModel(new RowSet(fieldDefs));
		try {
			// Starts with one default condition row so the dialog opens ready for input; a failure
			// here only shows a message.
			tableModel.rowSet.add(newConditionRow());
		} catch (AppException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}
		tableModel.columnLabels = labels;
		conditionTable = new JTable(tableModel);
		conditionTable.setRowHeight(20);
		conditionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// 字段选择列表
		JComboBox fieldCombo = new JComboBox();
		for (int i = 0; i < columnNames.size(); i++) {
			Field col = (Field) columnNames.get(i);
			KeyValue item;
			// Each item is keyed by column name and displays the alias when aliasMap is non-null
			// and has an entry, otherwise the name itself.
			if (aliasMap != null && aliasMap.get(col.name) != null) {
				item = new KeyValue(col.name, (String) aliasMap.get(col.name));
			} else {
				item = new KeyValue(col.name, col.name);
			}
			fieldCombo.addItem(item);
		}
		// 当字段改变时更新可选值
		fieldCombo.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				onFieldChanged();
			}
		});
		// Editable, so a field name not in the list can also be typed.
		fieldCombo.setEditable(true);
		conditionTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(fieldCombo));

		// 逻辑选择
		JComboBox logicCombo = new JComboBox();
		logicCombo.addItem(new KeyValue("=", "等于"));
		logicCombo.addItem(new KeyValue(">", "大于"));
		logicCombo.addItem(new KeyValue(">=", "大于等于"));
		logicCombo.addItem(new KeyValue("<", "小于"));
		logicCombo.addItem(new KeyValue("<=", "小于等于"));
		logicCombo.addItem(new KeyValue("<>", "不等于"));
		logicCombo.addItem(new KeyValue("LIKE", "类似"));
		logicCombo.addItem(new KeyValue("RLIKE", "正则类似"));
		logicCombo.setEditable(true);
		conditionTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(logicCombo));

		// 值选择列表
		conditionTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(valueCombo));

		// 关系选择
		JComboBox relationCombo = new JComboBox();
		relationCombo.addItem(new KeyValue("AND", "并且"));
		relationCombo.addItem(new KeyValue("OR", "或者"));
		// Unlike the other combos this one is not editable, so only AND or OR can be picked.
		conditionTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(relationCombo));

		extraPanel = new TextAreaPanel();

		// 创建条件编辑区的工具条
		JToolBar toolbar = new JToolBar();

		AbstractButton addButton = new JButton(IconLoader.loadIcon("add"));
		addButton.addActionListener(new ActionHandler(this) {
			public void actionPerformed(ActionEvent e) {
				try {
					addCondition();
				} catch (AppException e2) {
					JOptionPane.showMessageDialog(null, e2.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		toolbar.add(addButton);

		AbstractButton deleteButton = new JButton(IconLoader.loadIcon("delete"));
		deleteButton.addActionListener(new ActionHandler(this) {
			public void actionPerformed(ActionEvent e) {
				try {
					deleteCondition();
				} catch (AppException e2) {
					JOptionPane.showMessageDialog(null, e2.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		toolbar.add(deleteButton);

		// 编辑区域
		GridBagLayout gridBag = new GridBagLayout();
		Container editPanel;
		editPanel = new JPanel(gridBag);

		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 100;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 1;
		editPanel.add(toolbar, c);

		// Rows 2 and 3 share extra height 65 to 35 between the condition table and the text area;
		// the toolbar row keeps weighty 0 and its natural height.
		c.gridy = 2;
		c.weighty = 65;
		editPanel.add(new JScrollPane(conditionTable), c);

		c.gridy = 3;
		c.weighty = 35;
		editPanel.add(extraPanel, c);

		getContentPane().add(editPanel, "Center");
		getContentPane().add(createButtonPanel(), "South");

		// Loads value choices for row 0, the single starting condition.
		loadValueOptions(0);
		setModal(true);
		setTitle("查询");
		setSize(400, 300);
		center();
	}

	protected void onFieldChanged() {
		loadValueOptions(-1);
	}

	/**
	 * 加载指定行字段的可选值
	 * 
	 * @param row 行号，小于0时取当前编辑行
	 */
	protected void loadValueOptions(int row) {
		// Cleared first, so an early return leaves the list empty rather than showing the previous
		// field's values.
		valueCombo.removeAllItems();

		// 当前编辑的行
		if (row < 0)
			row = conditionTable.getEditingRow();
		// A negative row means the editing row; JTable reports -1 when no cell is being edited,
		// which ends the load.
		if (row < 0)
			return;

		Row r = null;
		try {
			r = tableModel.rowSet.get(row);
		} catch (AppException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}

		// e.g. field NAME on table T gives: select distinct NAME from T where rowno() <= 100 order
		// by NAME.
		StringBuffer sql = new StringBuffer("select distinct ");
		sql.append(r.getString("FIELD_NAME"));
		sql.append(" from ").append(tableName);
		sql.append(" where rowno() <= 100 order by ").append(r.getString("FIELD_NAME"));
		RowSet rows;

		try {
			rows = owner.query(sql.toString());
			for (int i = 0; i < rows.size(); i++) {
				valueCombo.addItem(rows.getCellValue(i, 0));
			}
		} catch (AppException e) {
		}
	}

	private Row newConditionRow() {
		Row row = new Row();
		// With no columns the FIELD_NAME cell is left unset.
		if (columnNames.size() > 0) {
			row.set("FIELD_NAME", ((Field) columnNames.get(0)).name);
		}
		row.set("LOGIC_OPERATOR", "=");
		row.set("FIELD_VALUE", "");
		row.set("RELATION_OPERATOR", "AND");
		return row;
	}

	protected void addCondition() throws AppException {
		int[] rows = conditionTable.getSelectedRows();
		// Inserts just below the first selected row, else appends; e.g. selection {2,4} inserts at
		// index 3.
		if (rows.length > 0 && conditionTable.getRowCount() > 0) {
			tableModel.rowSet.add(rows[0] + 1, newConditionRow());
		} else {
			tableModel.rowSet.add(newConditionRow());
		}
		// The row set was changed directly, so the table is refreshed afterward.
		conditionTable.updateUI();
	}

	protected void deleteCondition() throws AppException {
		int[] rows = conditionTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			// Subtracting i offsets earlier removals, since selected indices come in ascending
			// order: selection {1,3} removes index 1, then index 2, which held the old row 3.
			tableModel.rowSet.remove(rows[i] - i);
		}
		conditionTable.updateUI();
	}

	/**
	 * 构造条件子句
	 */
	public String buildWhereClause() {
		RowSet rows = tableModel.rowSet;
		Row row = null;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < rows.size(); i++) {
			try {
				row = rows.get(i);
			} catch (AppException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
			}
			// Each row yields FIELD op 'value'; e.g. rows (NAME, =, it's, AND) and (AGE, >, 30,
			// OR) with empty extra text give NAME = 'it''s' AND AGE > '30'.
			sb.append(row.getString("FIELD_NAME"));
			sb.append(" ").append(row.getString("LOGIC_OPERATOR")).append(" ");
			// 对值进行单引号保护
			sb.append("'").append(StringUtils.replace(row.getString("FIELD_VALUE", ""), "'", "''"))
					.append("'");

			// The relation follows every row but the last, and the last too when extra text
			// exists, so that row's relation joins the conditions to the extra text.
			if (i < rows.size() - 1 || extraPanel.getText().length() > 0) {
				sb.append(" ").append(row.getString("RELATION_OPERATOR")).append(" ");
			}
		}

		sb.append(extraPanel.getText());
		return sb.toString();
	}
}
