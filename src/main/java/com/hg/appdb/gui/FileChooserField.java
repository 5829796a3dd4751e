/*
 * File picker that switches the inherited chooser from directories to files only, shown through
 * the given filter.
 */
package com.hg.appdb.gui;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * 按过滤条件选择一个文件
 */
public class FileChooserField extends FilePickerPanel {
	private static final long serialVersionUID = 1L;

	public FileChooserField(FileFilter filter) {
		super();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(filter);
	}
}
