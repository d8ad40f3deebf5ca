package com.welneria.framework.wizard;

import com.welneria.framework.gui.SwingStyles;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 *  Tree for representing phases. It renders the phases and allows quick
 *  navigation to the selected phase.
 */
public class PhaseTree extends JTree {
	private WizardModel wizard;
	
	private DefaultTreeModel treeModel;

	private DefaultMutableTreeNode rootNode;

	private Map<String, PhaseNode> nodesByName = new HashMap<String, PhaseNode>();
	
	private boolean enabled;

	private PhaseNode hoveredNode;
	
	private MouseListener mouseExitListener;

	private MouseMotionListener mouseMoveListener;

	private boolean selectionAdjusting = false;

	public PhaseTree(WizardModel wizard) {
		this.wizard = wizard;
		
		setBorder(BorderFactory.createCompoundBorder(
				new PartialLineBorder(UIManager.getColor("Separator.foreground"), 1, 4), BorderFactory.createEmptyBorder(4, 4, 4, 4)));

		rootNode = new DefaultMutableTreeNode();
		treeModel = new DefaultTreeModel(rootNode);
		setModel(treeModel);

		setOpaque(false);
		setRootVisible(false);
		setShowsRootHandles(false);

		setCellRenderer(new PhaseCellRenderer(this));
		setSelectionModel(new PhaseSelectionModel(this));
		
		// this line disables vertical line rendering
		putClientProperty("JTree.lineStyle", "None");
		
		if (SwingStyles.isWindows()) {
			setUI(new WizardWindowsTreeUi());
		}
		setEnabled(false);
		
		setToggleClickCount(0);
	}

	public void clearPhases() {
		rootNode.removeAllChildren();
		nodesByName.clear();
	}
	
	public void setNodeChecked(String phaseName, boolean b) {
		PhaseNode nodeByName = nodesByName.get(phaseName);
		if (nodeByName != null) {
			nodeByName.setChecked(b);
		}
	}

	public boolean isNodeChecked(String phaseName) {
		PhaseNode nodeByName = getNode(phaseName);
		if (nodeByName != null) {
			return nodeByName.isChecked();
		}
		return false;
	}

	public boolean canNavigate() {
		return wizard.canNavigate();
	}
	
	@Override
	public boolean isFocusable() {
		return false;
	}

	public void addPhase(String phaseName, String title, String description) {
		int childCount = rootNode.getChildCount();
		// A null phase name gets number -1 and no position number; named phases are numbered from
		// 1 in the order they are added.
		int number = phaseName == null ? -1 : childCount + 1;
		PhaseNode defaultMutableTreeNode = new PhaseNode(number, phaseName, title, description);
		rootNode.add(defaultMutableTreeNode);
		
		// The node is already attached to the root before the duplicate check, so a duplicate name
		// throws but still leaves an extra node in the tree.
		if (nodesByName.containsKey(phaseName)) {
			throw new RuntimeException("Phase name " + phaseName + " already contained in tree.");
		}
		nodesByName.put(phaseName, defaultMutableTreeNode);
	}

	public void addSubPhase(String parentPhaseName, String subPhaseName, String title) {
		PhaseNode node = new PhaseNode(-1, subPhaseName, title, null);
		node.setParentPhaseName(parentPhaseName);
		PhaseNode parentNode = getNode(parentPhaseName);
		// The first sub-phase of a parent also inserts a label node ahead of it, so a parent with
		// sub-phases always has the label as child 0.
		if (parentNode.getChildCount() == 0) {
			String label = parentNode.getSubPhaseLabel();
			if (label == null) {
				label = "Advanced options:";
			}
			parentNode.add(new PhaseNode(label));
		}
		
		parentNode.add(node);
		// Unlike addPhase, a repeated sub-phase name is not rejected and replaces the earlier map
		// entry.
		nodesByName.put(subPhaseName, node);
	}

	/**
	 * Returns a list containing all phase (node) names from the first phase
	 * up to, but excluding, the last phase.
	 */
	public List<String> getPhasesBetween(String firstPhase, String lastPhase) {
		PhaseNode firstNode = getNode(firstPhase);
		List<String> liste = new ArrayList<String>();
		// A preorder walk visits each phase before its sub-phases, so sub-phases between the two
		// bounds are included in tree order. If lastPhase is never reached, the list runs to the
		// end of the tree; if firstPhase is absent, getNode throws.
		Enumeration phases = rootNode.preorderEnumeration();
		boolean on = false;
		while (phases.hasMoreElements()) {
			Object ele = phases.nextElement();
			if (ele instanceof PhaseNode) {
				PhaseNode phaseNode = (PhaseNode) ele;
				if (phaseNode.isLabel()) {
					continue;
				}
				if (!on) {
					if (phaseNode == firstNode) {
						on = true;
					} else {
						continue;
					}
				}
				String currentPhase = phaseNode.getPhaseName();
				if (!currentPhase.equals(lastPhase)) {
					liste.add(currentPhase);
				} else {
					break;
				}
			}
		}
		return liste;
	}
	
	public PhaseNode getHoveredNode() {
		return hoveredNode;
	}

	public boolean isSelectionAdjusting() {
		return selectionAdjusting;
	}

	/**
	 * Checks the path to see, if the clicked path is not the "current editable" phase.
	 * If so, returns a path to the current phase instead.
	 */
	public TreePath normalizePath(TreePath path) {
		// While selectPhase is setting the selection from code, the path is passed through
		// unchanged, so code can select any phase.
		if (!selectionAdjusting) {
			String phaseName = ((PhaseNode)path.getLastPathComponent()).getPhaseName();
			if (phaseName != null) {
				String validPhaseName = wizard.getNavigablePhase(phaseName); 
				if (!phaseName.equals(validPhaseName)) {
					// getNode throws if the wizard returns a name not in the tree.
					PhaseNode validNode = getNode(validPhaseName);
					path = new TreePath(validNode.getPath());
				}
			}
		}
		
		return path;
	}

	public String getPhaseName(String phase) {
		if (phase == null) {
			return null;
		}
		PhaseNode node = getNode(phase);
		// Element 1 of the node path is the top-level phase under the hidden root, so for a
		// sub-phase this returns the name of its parent phase.
		return ((PhaseNode)node.getPath()[1]).getPhaseName();
	}
	
	/**
	 * Returns the previous "editable" phase name relative to the given node. Note that some phases are not editable 
	 * and are not taken into account. The result of this function
	 * may well be a sub-phase/category phase.
	 * 
	 * @return the name of the previous phase or sub phase. null is returned if there is no previous phase 
	 */
	public String getPreviousPhase(String phase) {
		if (phase == null) {
			return null;
		}
		PhaseNode basePhaseNode = getNode(phase);
		PhaseNode prevNode = basePhaseNode;
		// Label nodes (null name) and checked nodes are skipped. When no earlier sibling is left,
		// the parent phase is the candidate, so stepping back out of the first sub-phase lands on
		// its parent.
		do {
			prevNode = (PhaseNode) prevNode.getPreviousSibling();
		} while (prevNode != null && (prevNode.getPhaseName() == null || prevNode.isChecked()));					
		String prevPhaseName = prevNode == null ? basePhaseNode.getParentPhaseName() : prevNode.getPhaseName(); 
		if (prevPhaseName == null) {
			return null;
		}
		
		// recursively check if the previous phase name is editable.
		if (!wizard.isPhaseEditable(prevPhaseName)) {
			// Recursion goes on until an editable phase or the start of the tree is reached; each
			// step moves strictly backwards, so it ends.
			return getPreviousPhase(prevPhaseName);
		}
		return prevPhaseName;
	}
	
	/**
	 * Returns the next phase name relative to the given node. The result of this function
	 * may well be a sub-phase/category phase.
	 * 
	 * @return the name of the next phase or sub phase. null is returned if there is no next phase
	 */
	public String getNextPhase(String phase) {
		if (phase == null) {
			return null;
		}
		PhaseNode baseNode = getNode(phase);
		PhaseNode nextNode = baseNode; 
		do {
			// Same skipping rules as getPreviousPhase. After the last sub-phase, the search
			// continues from the parent's next sibling rather than returning to the parent.
			nextNode = (PhaseNode) nextNode.getNextSibling();
		} while (nextNode != null && (nextNode.getPhaseName() == null || nextNode.isChecked()));
		if (nextNode == null) {
			String parentName = baseNode.getParentPhaseName();
			if (parentName != null) {
				return getNextPhase(parentName);
			}
			return null;
		} else {
			String nextPhaseName = nextNode.getPhaseName();
			return nextPhaseName;
		}
	}

	/**
	 * Returns true, if it is allowed to select the given node in the tree.
	 */
	public boolean canSelectNode(PhaseNode node) {
		TreePath path = getSelectionPath();
		// without a previous selection, any node may be selected
		if (path == null) {
			return true;
		}
		int currentRow = getRowForPath(path);
		// Row indices are compared, so this relies on both paths being visible, meaning the root
		// is expanded.
		int targetRow = getRowForPath(new TreePath(node.getPath()));
		// clicking on a previous (or current) node is allowed
		if (currentRow >= targetRow) {
			return true;
		} 
		
		// find the first phase name of the clicked-on node
		String phaseName = node.getParentPhaseName();
		if (phaseName == null) {
			phaseName = node.getPhaseName();
		}
		return wizard.canEnterPhase(phaseName);
	}

	public void refreshTree() {
		 treeModel.nodeStructureChanged(rootNode);
		 expandPath(new TreePath(rootNode));
	}
	
	public void selectPhase(String phase) {
		PhaseNode node = getNode(phase);
		TreePath treePath = new TreePath(node.getPath());
		// The flag stops normalizePath and navigateTo from treating this programmatic selection as
		// a user click. finally resets it even if a listener throws.
		selectionAdjusting = true;
		try {
			setSelectionPath(treePath);	
		} finally {
			selectionAdjusting = false;
		}
		((DefaultTreeModel)getModel()).nodeChanged(node);
	}	
	
	public void navigateTo(String target) {
		if (!selectionAdjusting) {
			wizard.navigateTo(target);
		}
	}
	
	public void setActive(boolean b) {
		// Listeners are only added or removed on a real state change, so repeated calls with the
		// same value never register duplicates.
		if (enabled && !b) {
			removeListeners();
			setEnabled(false);
		}
		if (!enabled && b) {
			installListeners();
			setEnabled(true);
		}
		enabled = b;
	}

	public List<PhaseNode> getVisibleChildren(String phaseName) {
		List<PhaseNode> res = new ArrayList<PhaseNode>();
		PhaseNode node = nodesByName.get(phaseName);
		// Throws NullPointerException for an unknown name, unlike getNode which throws a named
		// exception. Label nodes are left out of the result.
		for (int i = 0; i < node.getChildCount(); i++) {
			PhaseNode child = (PhaseNode) node.getChildAt(i);
			if (!child.isLabel()) {
				res.add(child);
			}
		}
		return res;
	}
	
	private PhaseNode getNode(String currentPhase) {
		PhaseNode node = nodesByName.get(currentPhase);
		if (node == null) {
			throw new RuntimeException("Phase name " + currentPhase + " is not contained in tree.");
		}
		return node;
	}

	private void installListeners() {
		mouseExitListener = new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				clearHover();
			}
		};

		mouseMoveListener = new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				TreePath pathForLocation = getPathForLocation(e.getX(), e.getY());
				if (pathForLocation != null) {
					PhaseNode phaseNode = (PhaseNode) pathForLocation.getLastPathComponent();
					// Repaints only when the hovered node changes, not on every mouse move.
					if (phaseNode != hoveredNode) {
						hoveredNode = phaseNode;
						repaint();
					}
				} else {
					clearHover();
				}
			}
		};
		addMouseListener(mouseExitListener);
		addMouseMotionListener(mouseMoveListener);
	}
	
	private void clearHover() {
		if (hoveredNode != null) {
			hoveredNode = null;
			repaint();
		}
	};
	
	
	private void removeListeners() {
		removeMouseListener(mouseExitListener);
		removeMouseMotionListener(mouseMoveListener);
		clearHover();
	};
}
