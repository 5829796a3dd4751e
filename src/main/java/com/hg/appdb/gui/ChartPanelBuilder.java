/*
 * Turns a result set into a Swing chart panel: the first column names the categories, and the
 * numeric columns after it feed a pie, bar or line dataset, with values that fail to parse plotted
 * as empty.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;
import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * 由结果集生成统计图：第一列是分类，其后每个数值列是一个系列（饼图只取第一个数值列）；
 * 只有一列时没有系列，不是数值的值当作空值
 *
 * <p>type: 0 饼图, 1 柱图, 2 线图</p>
 */
public class ChartPanelBuilder {

	public static JPanel createChartPanel(RowSet rows, String title, int type) throws AppException {
		String category = ((Field) rows.fields.get(0)).name;
		JFreeChart chart;
		if (type == 0) {
			DefaultPieDataset dataset = new DefaultPieDataset();
			// With only the category column there is no series, so the loop below adds nothing and
			// an empty pie is drawn.
			String series = rows.fields.size() > 1 ? ((Field) rows.fields.get(1)).name : null;
			for (int i = 0; series != null && i < rows.size(); i++) {
				Row row = rows.get(i);
				dataset.setValue(row.getString(category, ""), toNumber(row.getString(series, "")));
			}
			chart = ChartFactory.createPieChart(title, dataset, true, true, false);
		} else {
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);
				for (int j = 1; j < rows.fields.size(); j++) {
					String series = ((Field) rows.fields.get(j)).name;
					dataset.addValue(toNumber(row.getString(series, "")), series, row.getString(category, ""));
				}
			}
			// Any type other than 0 or 2 falls through to a bar chart, so 1 and unknown types look
			// alike.
			if (type == 2) {
				chart = ChartFactory.createLineChart(title, category, "", dataset);
			} else {
				chart = ChartFactory.createBarChart(title, category, "", dataset);
			}
		}
		return new ChartPanel(chart);
	}

	/**
	 * Trims before parsing, so " 12.5 " gives 12.5 while "" or "abc" gives null.
	 */
	private static Double toNumber(String value) {
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
