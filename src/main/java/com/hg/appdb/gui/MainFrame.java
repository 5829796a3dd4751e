/*
 * Main window that wires an object tree to a view area and a toolbar strip: expanding a node loads
 * its children, selecting it shows its toolbar and view, and a right click opens its popup menu
 * with a refresh item. Buttons named new, delete, copy or add are rewired so the node reloads
 * after their own handlers ran. Exit disconnects every connection node in the tree before the
 * process ends.
 */
package com.hg.appdb.gui;

import com.hg.core.AppException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * 主窗口：左边是对象树，右边是选中节点的视图，上面是节点的工具条
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	SqlHubTreeModel model;

	ObjectTree tree;

	private JSplitPane splitPane;

	private JPanel toolbarHolder = new JPanel(new BorderLayout());

	/**
	 * Node whose view is on the right; reloadNode refreshes a grid only for this node, and print
	 * prints only its table.
	 */
	private ObjectNode shownNode;

	public MainFrame() {
		super("数据库连接");
		model = new SqlHubTreeModel();
		tree = new ObjectTree(this, model);

		// Children load just before a node opens; a load error is shown and vetoes the expansion,
		// so the node stays collapsed rather than showing a partial list.
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
				Object node = event.getPath().getLastPathComponent();
				if (node instanceof ObjectNode) {
					try {
						((ObjectNode) node).ensureLoaded();
						// Tells the tree the child list changed, otherwise the newly loaded
						// children would not appear.
						model.nodeStructureChanged((ObjectNode) node);
					} catch (AppException e) {
						showError(e.getMessage());
						throw new ExpandVetoException(event);
					}
				}
			}

			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Object node = e.getPath().getLastPathComponent();
				// Only added paths count, so deselecting a node does not show it again.
				if (e.isAddedPath() && node instanceof ObjectNode) {
					showNode((ObjectNode) node);
				}
			}
		});

		// Both press and release are passed on because platforms differ in which one is the popup
		// trigger; popup ignores the other.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JPanel());
		splitPane.setDividerLocation(220);
		getContentPane().add(toolbarHolder, BorderLayout.NORTH);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		setJMenuBar(createMenuBar());

		// Closing goes through exit so connections are closed first instead of the frame just
		// disposing.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setSize(900, 600);
		setLocationRelativeTo(null);
		// the root shows expanded from the start, so no expand event would load it
		ObjectNode root = (ObjectNode) model.getRoot();
		try {
			root.ensureLoaded();
			model.nodeStructureChanged(root);
		} catch (AppException e) {
			showError(e.getMessage());
		}
		// Selecting the first row shows the root's view and toolbar through the selection
		// listener.
		tree.setSelectionRow(0);
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("文件");
		JMenuItem printItem = new JMenuItem("打印");
		printItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				print();
			}
		});
		JMenuItem exitItem = new JMenuItem("退出");
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		menu.add(createRefreshItem());
		menu.add(printItem);
		menu.addSeparator();
		menu.add(exitItem);
		bar.add(menu);
		return bar;
	}

	private JMenuItem createRefreshItem() {
		JMenuItem refreshItem = new JMenuItem("刷新");
		refreshItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshSelected();
			}
		});
		return refreshItem;
	}

	/**
	 * The divider position is saved and restored because replacing the right component can move
	 * it.
	 */
	public void setViewComp(Component comp) {
		int loc = splitPane.getDividerLocation();
		splitPane.setRightComponent(comp);
		splitPane.setDividerLocation(loc);
		splitPane.revalidate();
		splitPane.repaint();
	}

	public void setNodeToolbar(JToolBar bar) {
		toolbarHolder.removeAll();
		if (bar != null) {
			toolbarHolder.add(bar, BorderLayout.CENTER);
		}
		toolbarHolder.revalidate();
		toolbarHolder.repaint();
	}

	/**
	 * Shows the node's view and toolbar; buttons that create, copy or delete reload the node after
	 * they ran.
	 */
	void showNode(ObjectNode node) {
		shownNode = node;
		try {
			// the node toolbar comes first, so it stays usable when the view's query fails
			JToolBar bar = node.createToolBar();
			watchButtons(bar, node);
			tree.setNodeToolbar(bar);
			Component view = node.getComponent();
			watchButtons(view, node);
			tree.showView(view);
		} catch (AppException e) {
			// A failed view leaves an empty panel instead of the previous node's view, while the
			// toolbar set above stays.
			tree.showView(new JPanel());
			showError(e.getMessage());
		}
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null || !(path.getLastPathComponent() instanceof ObjectNode)) {
			return;
		}
		// The clicked row is selected first, so the popup acts on the node under the mouse and its
		// view is shown.
		tree.setSelectionPath(path);
		ObjectNode node = (ObjectNode) path.getLastPathComponent();
		try {
			JPopupMenu menu = node.createPopupMenu();
			watchButtons(menu, node);
			menu.add(createRefreshItem());
			tree.setPopupMenu(menu);
			tree.showPopupAt(e.getX(), e.getY());
		} catch (AppException ex) {
			showError(ex.getMessage());
		}
	}

	/**
	 * A button tells its listeners last-added first, so the reload is added before the button's
	 * own listeners and runs after them, once their dialogs have closed.
	 */
	private void watchButtons(Component comp, final ObjectNode node) {
		if (comp instanceof AbstractButton) {
			AbstractButton button = (AbstractButton) comp;
			// The tooltip is preferred over the text, and an attached Action's name overrides
			// both, so icon-only toolbar buttons are still recognised.
			String name = button.getToolTipText() != null ? button.getToolTipText() : button.getText();
			Action action = button.getAction();
			if (action != null) {
				name = (String) action.getValue(Action.NAME);
			}
			if ("新建".equals(name) || "删除".equals(name) || "复制".equals(name) || "添加".equals(name)) {
				ActionListener[] own = button.getActionListeners();
				// setAction also registers the Action as a listener, so it is detached here,
				// skipped in the re-add loop below and attached again last, which keeps it from
				// being registered twice.
				if (action != null) {
					button.setAction(null);
				}
				for (int i = 0; i < own.length; i++) {
					button.removeActionListener(own[i]);
				}
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						reloadNode(node);
					}
				});
				for (int i = 0; i < own.length; i++) {
					if (own[i] != action) {
						button.addActionListener(own[i]);
					}
				}
				if (action != null) {
					button.setAction(action);
				}
			}
		}
		// Recurses into every child, so buttons nested in panels and toolbars are found.
		if (comp instanceof Container) {
			Component[] children = ((Container) comp).getComponents();
			for (int i = 0; i < children.length; i++) {
				watchButtons(children[i], node);
			}
		}
		// A JMenu keeps its items in its popup menu rather than among its components, so that is
		// walked separately.
		if (comp instanceof JMenu) {
			watchButtons(((JMenu) comp).getPopupMenu(), node);
		}
	}

	/**
	 * Reloads the children of a node that was loaded before, keeping it expanded, and refreshes
	 * its grid when it has one.
	 */
	void reloadNode(ObjectNode node) {
		// A node never expanded has nothing to reload; it loads on its next expansion.
		if (!node.isLoaded()) {
			return;
		}
		TreePath path = new TreePath(node.getPath());
		// Read before the reload so the node can be expanded again afterwards.
		boolean expanded = tree.isExpanded(path);
		try {
			// Connections below the node are closed before their tree nodes are replaced, while
			// the node's own connection stays open.
			closeConnections(node, false);
			model.reload(node);
			if (expanded) {
				tree.expandPath(path);
			}
		} catch (AppException e) {
			showError(e.getMessage());
		}
		DataPanel panel = (DataPanel) node.getUserObject();
		// A panel with no table, or one not on display, is left as is.
		if (panel.table != null && node == shownNode) {
			panel.refresh();
		}
	}

	void refreshSelected() {
		TreePath path = tree.getSelectionPath();
		if (path != null && path.getLastPathComponent() instanceof ObjectNode) {
			ObjectNode node = (ObjectNode) path.getLastPathComponent();
			reloadNode(node);
			showNode(node);
		}
	}

	void print() {
		// With nothing shown, or no table in the shown node's panel, an error is shown instead.
		DataPanel panel = shownNode == null ? null : (DataPanel) shownNode.getUserObject();
		if (panel == null || panel.table == null) {
			showError("没有可打印的表格");
			return;
		}
		try {
			new TablePrinter(panel.table);
		} catch (AppException e) {
			showError(e.getMessage());
		}
	}

	/**
	 * Disconnects every connection node below the given node (and the node itself if asked).
	 */
	static void closeConnections(DefaultMutableTreeNode node, boolean self) {
		// The depth-first enumeration visits children before their parents, so inner connections
		// close first and the given node comes last.
		Enumeration e = node.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
			if ((self || child != node) && child.getUserObject() instanceof ConnectionNode) {
				((ConnectionNode) child.getUserObject()).disconnect();
			}
		}
	}

	/**
	 * Every connection in the tree, the root's included, is closed before the window is disposed
	 * and the VM ends.
	 */
	void exit() {
		closeConnections((DefaultMutableTreeNode) model.getRoot(), true);
		dispose();
		System.exit(0);
	}

	private void showError(String msg) {
		JOptionPane.showMessageDialog(this, msg, "错误", JOptionPane.ERROR_MESSAGE);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MainFrame().setVisible(true);
			}
		});
	}
}
