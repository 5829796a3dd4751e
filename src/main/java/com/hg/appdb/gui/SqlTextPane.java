/*
 * Text pane that colours SQL by clearing all styling and then running one regex over the whole
 * text, painting comments green italic, string literals dark red and listed keywords bold blue.
 */
package com.hg.appdb.gui;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * SQL语句编辑器，格式化时给关键字、字符串和注释着色
 */
public class SqlTextPane extends JTextPane {
	private static final long serialVersionUID = 1L;

	/**
	 * Group 1 matches line and block comments, group 2 quoted strings with doubled quotes or an
	 * unclosed tail, and the rest keywords as whole words; since comments and strings are tried
	 * first, a keyword inside either is not coloured.
	 */
	private static final Pattern TOKENS = Pattern.compile(
		"(--[^\\n]*|/\\*.*?\\*/)|('(?:[^']|'')*'?)|\\b(select|from|where|and|or|not|in|is|null|like|rlike|order|by|group|having|"
			+ "distinct|as|on|join|left|right|inner|outer|union|all|insert|into|values|update|set|delete|create|drop|alter|"
			+ "table|view|schema|user|procedure|trigger|sequence|add|modify|to|type|file|path|asc|desc|between|exists|case|when|then|else|end)\\b",
		Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public void highlightAll() {
		StyledDocument doc = getStyledDocument();
		String text;
		try {
			text = doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			return;
		}
		SimpleAttributeSet plain = new SimpleAttributeSet();
		// Replacing with an empty set wipes earlier highlighting, so text that no longer matches
		// loses its colour.
		doc.setCharacterAttributes(0, doc.getLength(), plain, true);

		SimpleAttributeSet comment = new SimpleAttributeSet();
		StyleConstants.setForeground(comment, new Color(0, 128, 0));
		StyleConstants.setItalic(comment, true);
		SimpleAttributeSet string = new SimpleAttributeSet();
		StyleConstants.setForeground(string, new Color(160, 0, 0));
		SimpleAttributeSet keyword = new SimpleAttributeSet();
		StyleConstants.setForeground(keyword, Color.BLUE);
		StyleConstants.setBold(keyword, true);

		Matcher m = TOKENS.matcher(text);
		while (m.find()) {
			SimpleAttributeSet style = m.group(1) != null ? comment : (m.group(2) != null ? string : keyword);
			doc.setCharacterAttributes(m.start(), m.end() - m.start(), style, true);
		}
	}
}
