/*
 * A selectable node that carries a title and a connection but shows only an empty JPanel.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import java.awt.Component;

import javax.swing.JPanel;

public class EmptyNode extends DataPanel {

	public EmptyNode(String title, SqlExecutor client) {
        super();
        
        this.title = title;
        this.database = client;
        
        selectable = true;
        
    }

	public Component createPanel() throws AppException {
		return new JPanel();
	}

}
