package com.hg.appdb.gui;

import com.hg.db.Row;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helpers: a LOC connection whose statements are recorded, and a watcher that reads and
 * closes the message boxes the screens open.
 */
class GuiTestSupport {
	/**
	 * The text the trial check's refusal carries. Tests look for it inside messages, never as a
	 * whole message.
	 */
	static final String TRIAL = "测试版过期";

	/** The saved-connection row of a local connection, as conf/conn.xml holds it. */
	static Row locRow(String name) {
		Row row = new Row();
		row.set("NAME", name);
		row.set("TYPE", "LOC");
		row.set("USER", "SA");
		row.set("PASSWORD", "sa");
		row.set("INST", "sample");
		// HOST and PORT are kept as empty strings, not left unset.
		row.set("HOST", "");
		row.set("PORT", "");
		return row;
	}

	/** A LOC connection through the jdbc:hg:loc: driver; every statement it runs lands in sent. */
	static SqlExecutor locExecutor(final List<String> sent) throws Exception {
		// Loaded first so that DriverManager knows the jdbc:hg:loc: driver before getConnection
		// asks for it.
		Class.forName("com.hg.jdbc.HgLocDriver");
		Row r = locRow("t");
		final Connection real = DriverManager.getConnection("jdbc:hg:loc:" + r.getString("INST"), r.getString("USER"), r.getString("PASSWORD"));
		// Only results that are a Statement come back wrapped. Every other result passes through
		// unchanged.
		Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
			(p, m, a) -> {
				Object res = call(m, real, a);
				if (!(res instanceof Statement)) {
					return res;
				}
				final Statement st = (Statement) res;
				return Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class[] { Statement.class }, (p2, m2, a2) -> {
					// Only execute* calls whose first argument is a String are recorded. The SQL
					// is added before the statement runs, so a refused statement is still the last
					// entry of sent.
					if (m2.getName().startsWith("execute") && a2 != null && a2[0] instanceof String) {
						sent.add((String) a2[0]);
					}
					return call(m2, st, a2);
				});
			});
		return new SqlExecutor(conn);
	}

	/**
	 * Unwraps the reflection wrapper, so callers of the proxies get the target's own exception.
	 */
	private static Object call(Method m, Object target, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** Every component of the given type inside root, in layout order. */
	static <T> List<T> all(Component root, Class<T> type) {
		// Depth first, with a component before its children. Root itself counts when it matches.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** The toolbar button of the action with this name. */
	static AbstractButton button(Component root, String name) {
		// Matched on the action's NAME, not the button's text. Buttons without an action are
		// skipped, and no match fails the test.
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME))) {
				return b;
			}
		}
		throw new AssertionError("no button " + name);
	}

	/**
	 * Closes each JOptionPane box and keeps its message. A box is closed on the tick after the one
	 * that first sees it, so that a modal box shown off the event thread has begun to wait: one
	 * closed before that leaves its caller waiting for ever.
	 */
	static class Boxes implements ActionListener {
		/**
		 * Synchronized because the timer adds on the event thread while the test thread reads and
		 * clears.
		 */
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * A Swing Timer fires on the event thread, so all closing happens there.
		 */
		private final Timer timer = new Timer(50, this);
		/**
		 * Windows are only added, never removed. Only the timer touches this list, so it needs no
		 * lock.
		 */
		private final List<Window> seen = new ArrayList<Window>();

		Boxes() {
			timer.start();
		}

		public void actionPerformed(ActionEvent e) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					JOptionPane pane = find(((JDialog) w).getContentPane());
					if (pane != null && !seen.contains(w)) {
						seen.add(w);
					} else if (pane != null) {
						// String.valueOf also copes with a message that is not a String.
						messages.add(String.valueOf(pane.getMessage()));
						w.dispose();
					}
				}
			}
		}

		private static JOptionPane find(Component c) {
			List<JOptionPane> panes = all(c, JOptionPane.class);
			return panes.isEmpty() ? null : panes.get(0);
		}

		/**
		 * Must run in a finally. Otherwise the timer keeps closing the boxes of later tests.
		 */
		void stop() {
			timer.stop();
		}
	}
}
