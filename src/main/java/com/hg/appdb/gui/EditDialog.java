/*
 * Base for modal dialogs that create an object: subclasses supply the form fields, size, SQL text
 * and object name, and on confirm the SQL goes to the executor. The form is built on first show,
 * and confirmed is set only after the statement ran.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import java.awt.BorderLayout;

/**
 * 新建对象对话框的基类：由字段生成SQL，确定时在连接上执行
 */
public class EditDialog extends FieldDialog {
	private static final long serialVersionUID = 1L;

	protected SqlExecutor executor;

	protected String caption = "";

	private boolean initialized = false;

	public EditDialog() {
	}

	public EditDialog(SqlExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Builds the form once; later calls do nothing.
	 */
	protected void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		addFields();
		getContentPane().add(createFieldPanel(), BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		setupSize();
		center();
		setModal(true);
	}

	public void addFields() {
	}

	protected void setupSize() {
		setSize(380, 200);
	}

	protected String buildSql() throws AppException {
		return "";
	}

	protected String getObjectName() {
		return "";
	}

	public void openNew() {
		showDialog();
	}

	public void showDialog() {
		initialize();
		confirmed = false;
		setTitle("新建" + caption);
		show();
	}

	/**
	 * On failure the error is shown and the dialog stays open with confirmed still false, so the
	 * input can be corrected.
	 */
	protected void confirm() {
		try {
			executor.execute(buildSql());
			confirmed = true;
			showMessage(caption + getObjectName() + "创建成功");
			hide();
		} catch (AppException e) {
			showError(e.getMessage());
		}
	}
}
