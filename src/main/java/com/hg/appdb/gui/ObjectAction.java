/*
 * Swing action carrying a name, an icon and a public target object that subclass handlers reach
 * during events.
 */
package com.hg.appdb.gui;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * 可放到工具条和菜单上的动作，在事件处理中通过target访问所属的对象
 */
public abstract class ObjectAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public Object target;

	public ObjectAction(String name, Icon icon, Object target) {
		super(name, icon);
		this.target = target;
	}
}
