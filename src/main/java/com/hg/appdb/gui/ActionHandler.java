/*
 * Gives anonymous listener subclasses a target object; the constructor sets it before calling the
 * overridable init hook.
 */
package com.hg.appdb.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 事件处理器基类。用于实现在事件处理中访问实例的属性和方法的功能
 */
public class ActionHandler implements ActionListener {
	public Object target;

	public ActionHandler(Object target) {
		super();
		this.target = target;
		this.init();
	}

	protected void init() {

	}

	public void actionPerformed(ActionEvent e) {
	}
}
