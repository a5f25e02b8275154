package org.obsavel.httpupload.gui;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Tree over the file system: the roots at the top, a folder's children are listed each time it
 * is expanded, sorted by name and through the file filter.
 */
public class FileTree extends JTree implements TreeWillExpandListener {
	private static final long serialVersionUID = 3387455185521478542L;

	public static final FileFilter DIRECTORY_FILTER = new FileFilter() {
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	// null lists every file and folder
	private FileFilter filter = null;
	private DefaultTreeModel model;
	private DefaultMutableTreeNode root;

	public FileTree() {
		// The invisible root holds the roots of the file system, e.g. "/" or "C:\" and "D:\".
		root = new DefaultMutableTreeNode();
		for (File f : File.listRoots()) {
			// true lets each root show as expandable before it is listed.
			root.add(new DefaultMutableTreeNode(f, true));
		}
		// Asking allowsChildren lets a folder show as expandable before its children are listed.
		model = new DefaultTreeModel(root, true);
		setModel(model);
		setRootVisible(false);
		setShowsRootHandles(true);
		addTreeWillExpandListener(this);
	}

	public void setFileFilter(FileFilter filter) {
		this.filter = filter;
		// Collapses every folder, so each is listed through the new filter when expanded again.
		model.reload();
	}

	/**
	 * The file of the selected node, or null when nothing is selected.
	 */
	public File getSelectedFile() {
		TreePath path = getSelectionPath();
		if (path == null) return null;
		return (File)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
	}

	/**
	 * Expands down to the folder, selects it and scrolls it into view. A folder the tree does not
	 * list leaves the selection as it is.
	 */
	public void setSelectedPath(String path) {
		ArrayList<File> chain = new ArrayList<File>();
		// Builds the chain from the file-system root down, e.g. "/home/a" gives "/", "/home",
		// "/home/a". Making it absolute lets relative paths start at a root too.
		for (File f = new File(path).getAbsoluteFile(); f != null; f = f.getParentFile()) {
			chain.add(0, f);
		}
		TreePath tp = new TreePath(root);
		// Step 0 looks among the roots, which are already listed. Each later step expands its
		// parent first.
		for (int i=0; i<chain.size(); i++) {
			// expanding the parent lists its children
			if (i > 0) expandPath(tp);
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)tp.getLastPathComponent();
			DefaultMutableTreeNode node = null;
			for (int c=0; c<parent.getChildCount() && node == null; c++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(c);
				// File.equals compares pathnames, so the path must be spelled as the listing
				// spells it.
				if (chain.get(i).equals(child.getUserObject())) node = child;
			}
			// Stops when a step is filtered out, unreadable or not found.
			if (node == null) return;
			tp = tp.pathByAddingChild(node);
		}
		setSelectionPath(tp);
		scrollPathToVisible(tp);
	}

	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
		File dir = (File)node.getUserObject();
		// The invisible root has no file; its children are the fixed roots.
		if (dir == null) return;
		// The folder is listed anew on each expansion, so changes on disk show up.
		node.removeAllChildren();
		// listFiles gives null for a folder that cannot be read
		File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
		if (files != null) {
			// Sorted by pathname; within one folder that is name order.
			Arrays.sort(files);
			for (File f : files) {
				// Files get false and so show as leaves, because the model asks allowsChildren.
				node.add(new DefaultMutableTreeNode(f, f.isDirectory()));
			}
		}
		// Children were replaced on the node directly, so the model must be told.
		model.nodeStructureChanged(node);
	}

	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {}

	/**
	 * Shows a file by its name; a root, whose name is empty, by its path.
	 */
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Object obj = ((DefaultMutableTreeNode)value).getUserObject();
		if (obj instanceof File) {
			File f = (File)obj;
			// e.g. a root "C:\" has the empty name and shows as "C:\".
			return f.getName().length() > 0 ? f.getName() : f.getPath();
		}
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}
}
