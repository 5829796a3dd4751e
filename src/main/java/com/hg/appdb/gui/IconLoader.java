/*
 * Loads a GIF of the given name from the image folder under the working directory, returning an
 * empty ImageIcon if construction throws.
 */
package com.hg.appdb.gui;

import javax.swing.ImageIcon;

public class IconLoader {
	public static ImageIcon loadIcon(String iconName){
		try{
		    return new ImageIcon(new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append("/").
			    	append("image").append("/").append(iconName).append(".gif").toString());
	    }catch(Exception e){
		    return new ImageIcon();
	    }
	}
}
