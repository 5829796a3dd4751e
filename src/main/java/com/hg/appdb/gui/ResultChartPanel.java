/*
 * Shows a chart of a RowSet, with a toolbar combo box that chooses pie, bar or line. Both setRows
 * and a change of selection call refreshChart. refreshChart replaces the previous chart panel with
 * a new one built by ChartPanelBuilder.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.RowSet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * 显示统计图的面板
 */
public class ResultChartPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private RowSet rows;
	private JPanel chartPanel;
	JComboBox chartTypeBox;

	public void setRows(RowSet rows) {
		this.rows = rows;

		this.refreshChart();
	}

	public void refreshChart() {
		if (this.chartPanel != null) {
			this.remove(chartPanel);
		}

		// Nothing is drawn until rows are set. The key of the selected item, 0 to 2, is parsed as
		// the chart type passed to the builder.
		if ((rows != null) && (chartTypeBox.getSelectedItem() != null)) {
			KeyValue item = (KeyValue) chartTypeBox.getSelectedItem();
			int type = Integer.parseInt(item.key);

			try {
				this.chartPanel = ChartPanelBuilder.createChartPanel(rows, "",
						type);
			} catch (AppException e) {
				// If building fails, the old panel has already been removed but chartPanel still
				// refers to it, so the old panel is added back below.
				JOptionPane
						.showMessageDialog(null, e.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
			}

			if (this.chartPanel != null) {
				this.add(this.chartPanel, BorderLayout.CENTER);
			}
			this.revalidate();
			this.repaint();
		}
	}

	public ResultChartPanel() {
		super(new BorderLayout());

		JToolBar toolBar = new JToolBar();

		this.chartTypeBox = new JComboBox();
		this.chartTypeBox.addActionListener(new ActionHandler(this) {
			public void actionPerformed(ActionEvent e) {
				((ResultChartPanel) target).refreshChart();
			}
		});

		this.chartTypeBox.addItem(new KeyValue("0", "饼图"));
		this.chartTypeBox.addItem(new KeyValue("1", "柱图"));
		this.chartTypeBox.addItem(new KeyValue("2", "线图"));

		this.chartTypeBox.setSelectedIndex(1);

		toolBar.add(this.chartTypeBox);
		this.add(toolBar, BorderLayout.NORTH);
	}
}
