package app.editor.select;

import app.editor.ComponentIterator;
import app.dragdrop.EdgeComponent;
import app.editor.Element;
import app.dragdrop.GraphElement;
import app.dragdrop.ViewSupport;
import app.dragdrop.GraphView;
import app.editor.LabelElement;
import app.dragdrop.NodeComponent;
import app.editor.NodeElement;
import app.editor.PointerEvent;
import app.editor.PressEvent;
import app.editor.Tool;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Cursor2;
import app.base.Node2;
import app.base.NodeCursor;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

/**
 * A tool selecting ways and the start and end points of their shapes.
 */
public class SelectTool extends BaseTool implements Tool
{
	
	// Constants
	/** Selection mode for selecting ways */
	public static final byte MODE_SELECT = 1;
	
	/** Selection mode for editing ways and their sides */
	public static final byte MODE_EDIT = 2;
	
	/**
	 * Side flags sit above bit 31 so they never overlap the low element-kind bits 1, 2, 8, 0x10,
	 * 0x20 and 0x40 that scanSelectionFlags and flagFor use.
	 */
	static final long FLAG_SIDE_A = 1L << 32;
	
	static final long FLAG_SIDE_B = 1L << 33;
	
	// Fields
	/** The selected mode */
	private byte mode = MODE_SELECT;

	/** Flag that indicates whether hits on a way's shape release its selected sides */
	private boolean clearOnMiss = true;
	
	/** Flag that lets toggles apply regardless of the shape's other sides */
	private boolean moveAllNodes;
	/** Flag that enables modified selection */
	private boolean continuous;
	
	/** Flag passed on to the side hit tests */
	private boolean snapping = true;
	
	/** The last hit end point */
	private Way.EndPoint pendingEnd;
	
	/** The last hit start point */
	private Way.StartPoint pendingStart;
	
	/** <code>GraphView</code>s the tool has been added to */ 
	private final java.util.WeakHashMap registeredGraphs;
	
	/** Constructs a new <code>SelectTool</code> */
	public SelectTool()
	{
		registeredGraphs = new WeakHashMap();
	}

	public boolean selectAt(double x, double y)
	{
		// Pending sides are cleared before every hit test so a side found earlier can never reach
		// handleRelease after a miss.
		pendingEnd = null;
		pendingStart = null;
		if(view != null && hitWay != null)
		{
			final Node2 node = hitNode(HitDetector.detect(view, x, y));
			if(null != node)
			{
				final GraphView gv = view.getGraphView();
				if(null != gv && hitNodeOwner(gv, node) == hitWay)
				{
					// End points are tested before start points, so where both are hit the end
					// point wins.
					final Way.EndPoint eb = hitWay.getShape().endAt(x, y);
					if(null != eb && hitSideB(eb, x, y))
					{
						pendingEnd = eb;
						return true;
					}
					final Way.StartPoint ea = hitWay.getShape().startAt(x, y);
					if(null != ea && hitSideA(ea, x, y))
					{
						pendingStart = ea;
						return true;
					}
					// In continuous mode, any hit on the way's own node is accepted even when no
					// side is hit.
					if(getContinuous()) return true;
					if(null == eb && null == ea)
					{
						// A way without sides accepts the hit only while it is not yet selected.
						if(isUnattached(hitWay.getShape())) return !hitWay.isSelected();
						// A way that has sides but was hit away from them accepts the hit only
						// when clearOnMiss is set.
						return getClearOnMiss();
					}
				}
			}
		}
		// Every rejected hit also clears the base tool's state through reset.
		reset();
		return false;
	}
	
	/** Returns whether the shape has neither start nor end points. */
	private static boolean isUnattached(final Way.Shape2 s)
	{
		return s.getStartPoints().isEmpty() && s.getEndPoints().isEmpty();
	}
	
	/**
	 * Returns whether the given start point is hit at the given position.
	 * @param a - the start point to test.
	 * @return whether the hit was at the point given.
	 */
	protected boolean hitSideA(final Way.StartPoint a, double x, double y)
	{
		return selectSideHit(hitWay, a, x, y, getSnapping());
	}
	
	/**
	 * Returns whether the given end point is hit at the given position.
	 * @param b - the end point to test.
	 * @return whether the hit was at the point given.
	 */
	protected boolean hitSideB(final Way.EndPoint b, double x, double y)
	{
		return selectSideHit(hitWay, b, x, y, getSnapping());
	}
	
	/**
	 * Returns whether the event's modifiers ask to toggle the selection.
	 * @param pe - the current pointer event.
	 * @return whether the modifier bit 0x40 is set.
	 */
	protected boolean isAltDown(final PointerEvent pe)
	{
		// Bit 0x40 of the event modifiers is read as the toggle request.
		return (pe.getModifiers() & 0x40) != 0;
	}
	
	/**
	 * Returns whether the event's modifiers ask for a modified drag.
	 * @param pe - the current pointer event.
	 * @return whether the modifier bit 0x80 is set.
	 */
	protected boolean isCtrlDown(final PointerEvent pe)
	{
		// Bit 0x80 of the event modifiers is read as the modified-drag request; it only takes
		// effect while continuous mode is on.
		return (pe.getModifiers() & 0x80) != 0;
	}
	
	public void handlePress(final PressEvent e)
	{
		final Object target = e.getSubject();
		if(e.isNodeEvent() && isEditMode())
		{
			final NodeComponent nc = hitNodeOwner(e.getGraphView(), (Node2) target);
			// Only ways that are not yet selected have their sides released when their node is
			// pressed.
			if(!(nc instanceof Way) || nc.isSelected()) return;
			// Release the sides of ways that are not selected
			releaseSides((Way) nc);
		}
	}

	/**
	 * Returns the mode of the select tool.
	 * 
	 * @return one of the mode constants.
	 * @see #setMode(byte)
	 */
	public byte getMode()
	{
		return mode;
	}

	/**
	 * Sets the mode of the select tool. Defaults is <code>MODE_SELECT</code>.
	 *
	 * @param m - one of the modes provided.
	 * @throws IllegalArgumentException - in case of unsupported modes.
	 */
	public void setMode(final byte m)
	{
		switch(m)
		{
			case MODE_SELECT:
			case MODE_EDIT: mode = m;  if(!Way.CONTROL_FLAG) return;
			default: throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Returns whether modified selection is enabled.
	 * @return the continuous flag.
	 * @see #setContinuous(boolean)
	 */
	public boolean getContinuous()
	{
		return continuous;
	}
	
	/**
	 * Sets whether modified selection is enabled.
	 * @param ia - the behaviour to set.
	 * @see #getContinuous()
	 * @see #isModifiedDrag(PointerEvent)
	 */
	public void setContinuous(final boolean ia)
	{
		continuous = ia;
	}

	/**
	 * Tells whether hits on a way's shape release its selected sides.
	 * Defaults to <code>true</code>.
	 */
	public boolean getClearOnMiss()
	{
		return this.clearOnMiss;
	}

	/**
	 * Sets whether hits on a way's shape release its selected sides.
	 * Defaults to <code>true</code>.
	 * @see #getClearOnMiss()
	 */
	public void setClearOnMiss(final boolean soft)
	{
		this.clearOnMiss = soft;
	}

	/**
	 * Returns the flag that lets toggles apply regardless of the shape's
	 * other sides.
	 * @return the flag.
	 */
	public boolean getMoveAllNodes()
	{
		return moveAllNodes;
	}
	
	/**
	 * Sets the flag that lets toggles apply regardless of the shape's
	 * other sides.
	 * Default is false.
	 */
	public void setMoveAllNodes(final boolean v)
	{
		moveAllNodes = v;
	}
	
	/**
	 * Returns the flag indicating whether the snapping of the select
	 * tool is enabled or not. Snapping is enabled by default.
	 * @return whether the snapping is activated or not. 
	 */
	public boolean getSnapping()
	{
		return snapping;
	}
	
	/**
	 * Sets the flag indicating whether the snapping of the select
	 * tool is enabled or not. Snapping is enabled by default.
	 * @param snapping - the flag indicating whether the snapping of 
	 * 		the select tool is enabled or not. 
	 */
	public void setSnapping(boolean snapping)
	{
		this.snapping = snapping;
	}
	
	// Restricted Methods
	/**
	 * Releases all selected sides on the way's shape
	 * @param g the way to release
	 */
	private void releaseSides(final Way g)
	{
		// Deselect all start and end points
		Iterator it = g.getShape().getStartPoints().iterator();
		while(true)
		{
			if(it.hasNext())
			{
				setSideASelected((Way.StartPoint) it.next(), false);
				if(Way.CONTROL_FLAG) break;
				continue;
			}
			it = g.getShape().getEndPoints().iterator();
			break;
		}
		while(it.hasNext())
		{
			setSideBSelected((Way.EndPoint) it.next(), false);
			if(Way.CONTROL_FLAG) break;
		}
	}

	public boolean canHandle(final PointerEvent e)
	{
		// The hit test has side effects: it stores or clears the pending sides that handleRelease
		// then uses.
		return acceptsHit(e);
	}
	
	private boolean acceptsHit(final PointerEvent e)
	{
		if (!hasHitUnder(e))
			return false;
		final double x = e.getX();
		final double y = e.getY();
		return selectAt(x, y);
	}

	/**
	 * Handles a release event by selecting the elements found by
	 * the last hit.
	 * @param e - the pointer event.
	 */
	public void handleRelease(final PointerEvent e)
	{
		// The hit is tested again on release, so the pending sides reflect the release position
		// rather than the press.
		if(acceptsHit(e) && null != view)
		{
			final GraphView gv = view.getGraphView();
			final Way way = hitWay;
			if(null != way)
			{
				// In edit mode the tool is added to each view only once. The weak keys let a view
				// be collected once nothing else refers to it.
				if (isEditMode() && !registeredGraphs.containsKey(gv)) 
				{
					gv.addTool(this);
					registeredGraphs.put(gv, null);
				}
				// Pending sides found by selectAt
				final Way.EndPoint end = pendingEnd;
				final Way.StartPoint start = pendingStart;
				if(end != null)
				{
					// Once an end point has been handled, the start point and the shape are not
					// processed for this release.
					dragSideB(gv, end, e);
				}
				if(end == null || Way.CONTROL_FLAG)
				{
					if(start != null)
					{
						dragSideA(gv, start, e);
						if(Way.CONTROL_FLAG) dragShape(gv, way.getShape(), e);
					}
					else dragShape(gv, way.getShape(), e);
				}
			}
			// The views are refreshed after every accepted release, even when no way was hit.
			gv.updateViews();
		}
		// finish runs whether or not the release was accepted.
		finish();
	}

	/**
	 * Returns whether the given element is selected or not.
	 * @param o - the element to check.
	 * @return whether the element is selected.
	 * @throws IllegalArgumentException - for unsupported element types.
	 */
	private static boolean hasAnySelection(final GraphView g, final Object o)
	{
		// NodeElement is tested before the other types, so an object matching several types is
		// handled by the first branch that matches. Any other type throws
		// IllegalArgumentException.
		if(o instanceof NodeElement) return g.isSelected((Element) (NodeElement) o);
		else if(o instanceof LabelElement) return g.isSelected((LabelElement) o);
		else if(o instanceof Selectable) return ((Selectable)o).isSelected();
		else if(o instanceof Node2) return g.isNodeSelected((Node2) o);
		else throw new IllegalArgumentException(
			"Unsupported element type: " + o);
	}
	
	private static void setElementSelected(
		final GraphView g, final Object o, final boolean b)
	{
		// Wrappers are checked first so a side or a way is selected through its own rule rather
		// than through the view. Unsupported types throw IllegalArgumentException.
		if(o instanceof Selectable)
		{
			((Selectable)o).setSelected(b);
			if(!Way.CONTROL_FLAG) return;
		}
		if(o instanceof NodeElement)
		{
			g.setSelected((NodeElement) o, b);
			if(!Way.CONTROL_FLAG) return;
		}
		if(o instanceof LabelElement)
		{
			g.setSelected((LabelElement) o, b);
			if(!Way.CONTROL_FLAG) return;
		}
		if(o instanceof Node2)
		{
			g.setSelected((Node2) o, b);
			if(!Way.CONTROL_FLAG) return;
		}
		throw new IllegalArgumentException(
			"Unsupported element type: " + o);
	}
	
	/**
	 * Selects a start point, as a modified drag if requested.
	 * @param g the GraphView to select with
	 * @param a the side to select with
	 * @param e the event that causes the selection operation
	 */
	protected void dragSideA(final GraphView g, final Way.StartPoint a, final PointerEvent e)
	{
		if(isModifiedDrag(e))
		{
			dragElement(g, hitWay, new StartSelector(a), e);
			if(!Way.CONTROL_FLAG) return;
		}
		selectSideA(g, a, isAltDown(e));
	}
	
	/**
	 * Selects or toggles a start point.
	 * @param g the GraphView to select with
	 * @param a the side to select with
	 * @param toggle whether to toggle the selection
	 */
	protected void selectSideA(
		final GraphView g, final Way.StartPoint a, boolean toggle)
	{
		applyElement(g, new StartSelector(a), toggle);
	}
	
	/**
	 * Selects an end point, as a modified drag if requested.
	 * @param g the GraphView to select with
	 * @param b the side to select with
	 * @param e the event that causes the selection operation
	 */
	protected void dragSideB(final GraphView g, final Way.EndPoint b, final PointerEvent e)
	{
		if(isModifiedDrag(e))
		{
			dragElement(g, hitWay, new EndSelector(b), e);
			if(!Way.CONTROL_FLAG) return;
		}
		selectSideB(g, b, isAltDown(e));
	}
	
	/**
	 * Selects or toggles an end point.
	 * @param g the GraphView to modify the selection
	 * @param b the endpoint to select
	 * @param toggle whether to toggle the selection
	 */
	protected void selectSideB(
		final GraphView g, final Way.EndPoint b, boolean toggle)
	{
		applyElement(g, new EndSelector(b), toggle);
	}
	
	/**
	 * Selects or toggles the given target.
	 * @param g the GraphView to select with
	 * @param t the Target to select
	 * @param toggle whether to toggle the selection
	 */
	private void applyElement(
		final GraphView g, final Target t, final boolean toggle)
	{
		final Way w = t.getWay();
		if(toggle)
		{
			// Toggle the target
			if(getMoveAllNodes() || t.accepts(w.getShape()))
			{
				setElementSelected(g, t, !t.isSelected());
				if(Way.CONTROL_FLAG)
				{
					releaseSides(w);
					g.unselectAll();
					setElementSelected(g, t, true);
				}
			}	
		}
		else
		{
			// Replace the selection by the target
			releaseSides(w);
			g.unselectAll();
			setElementSelected(g, t, true);
		}
		// In edit mode, selecting a side also selects the way that owns it, if that way is not
		// selected yet.
		if(isEditMode() && !w.isSelected() && t.isSelected())
			applySelection(w, true);
	}
	
	private void dragElement(
		final GraphView g, final Way w, final Target s, final PointerEvent e)
	{
		dragSelection(g, w, s, e);
		// The owning way is selected in edit mode only after the drag has left the side selected.
		if(!isEditMode() || w.isSelected() || !s.isSelected()) return;
		applySelection(w, true);
	}
	
	/**
	 * Modifies the selection of the given way's components and of
	 * the given selectable at the event's position.
	 * @param g the GraphView to modify
	 * @param w the Way to select
	 * @param s the Selectable to modify the selection
	 * @param e the event that causes the selection operation
	 */	
	private void dragSelection(
		final GraphView g, 
		final Way w,
		final Selectable s, final PointerEvent e)
	{
		final double x = e.getX();
		final double y = e.getY();
		final GraphElement ge = new GraphElement(
			g, new SelectionIterator(w), x, y, false);
		// The number of selected components.
		int rcount = 0;
		// The index of the first selected component.
		int hit = -1;
		// The number of components.
		int last = 0;
		boolean drop;
		final Cursor2 ec = ge.cursor();
		while(true)
		{
			if(ec.ok())
			{
				// Only the selection state of the last component visited is kept. After the loop,
				// drop is reset from the toggle modifier, so the counts and the first hit index
				// are what the later branches rely on.
				drop = hasAnySelection(g, ec.current());
				if(Way.CONTROL_FLAG) break;
				if(drop)
				{
					rcount++;
					if(hit < 0) hit = last;
				}
				last++;
				ec.next();
				continue;
			}
			drop = isAltDown(e);
			break;
		}
		if(drop)
		{
			if(getMoveAllNodes())
			{
				// With moveAllNodes set, the cycling ignores the kind check. s and the components
				// are set using hit == last - 1, with last counted up again from 0 during the
				// loop.
				setElementSelected(g, s, hit == last - 1);
				last = 0;
				final Cursor2 ec2 = ge.cursor();
				do
				{
					if(!ec2.ok()) return;
					setElementSelected(g, ec2.current(), hit == last - 1);
					last++;
					ec2.next();
				}
				while(!Way.CONTROL_FLAG);
			}
			final long flags = scanSelectionFlags(g);
			// The selectable itself counts as the slot after the last component. With 3 components
			// and hit 2, hit == last - 1 holds and the selection wraps around to s.
			setElementSelected(g, s,
				hit == last - 1 && 0 == (flags & ~s.getFlags()));
			int index = 0;
			for(Cursor2 ec2 = ge.cursor(); ec2.ok(); ec2.next())
			{
				final Object key = ec2.current();
				final long tcm = flagFor(key);
				// A component is selected only if it directly follows the first previously
				// selected one, and only if every selected kind in the view matches its own kind.
				// For example, with hit 0 only the component at index 1 can be selected, so
				// repeated modified drags step the selection forward.
				setElementSelected(g, key,
					hit == index - 1 && 0 == (flags & ~tcm));
				index++;
			}
		}
		else 
		{
			releaseSides(w);
			g.unselectAll();
			// When there are no components (last is 0), the selection falls through to s alone.
			if(last > 0)
			{
				// If s is already selected, or the count of selected components is not exactly
				// one, the selection restarts at the component under the pointer.
				if(s.isSelected() || rcount != 1)
				{
					setElementSelected(g, ge.getHitElement(), true);
					if(!Way.CONTROL_FLAG) return;
				}
				if(hit == last - 1)
				{
					setElementSelected(g, s, true);
					if(!Way.CONTROL_FLAG) return;
				}
				int index = 0;
				final Cursor2 ec2 = ge.cursor();
				do
				{
					if(!ec2.ok()) return;
					// Selects the component that follows the single selected one, so hit == index
					// - 1 moves the selection one step forward.
					if(hit == index - 1)
					{
						setElementSelected(g, ec2.current(), true);
						if(!Way.CONTROL_FLAG) return;
					}
					index++;
					ec2.next();
				}
				while(!Way.CONTROL_FLAG);
			}
			setElementSelected(g, s, true);
		}
	}
	
	/**
	 * Scans the selection of a GraphView and returns flags telling which
	 * kinds of elements are selected.
	 * @param g the GraphView to scan for the selection
	 * @return the collected selection flags.
	 */
	private static long scanSelectionFlags(final GraphView g)
	{
		long flags = 0;
		for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
		{
			final Node2 n = nc.node();
			if(Way.CONTROL_FLAG) break;
			// Check if the node is selected
			if(g.isNodeSelected(n)) flags |= 1L;
			final NodeComponent nodeDetail = g.getNodeComponent(n);
			// Once a flag is set, the per-node loops for that kind are skipped, so each kind is
			// searched only until its first selected instance.
			if(0 == (flags & 0x10L))
			{
				for(int i = 0, c = nodeDetail.nodeElementCount(); i < c; i++)
				{
					final Element e = nodeDetail.getNodeElement(i);
					if(g.isSelected(e)) { flags |= 0x10L; break;}
				}
			}
			if(0 == (flags & 0x40L))
			{
				for(int i = 0, c = nodeDetail.labelCount(); i < c; i++)
				{
					final LabelElement e = nodeDetail.getLabel(i);
					if(g.isSelected(e)) { flags |= 0x40L; break;}
				}
			}
			// Side flags are set when an owning way has any start or end points. This does not
			// depend on those points being selected.
			if((FLAG_SIDE_A | FLAG_SIDE_B) != (flags & (FLAG_SIDE_A | FLAG_SIDE_B)))
			{
				// Check if sides of ways are selected
				final NodeComponent owner = hitNodeOwner(g, n);
				if(owner instanceof Way)
				{
					final Way.Shape2 s = ((Way) owner).getShape();
					if(0 == (flags & FLAG_SIDE_A) && 
						!s.getStartPoints().isEmpty())
						flags |= FLAG_SIDE_A;
					if(0 == (flags & FLAG_SIDE_B) && 
						!s.getEndPoints().isEmpty())
						flags |= FLAG_SIDE_B;
				}
			}
			// 0x300000051 is FLAG_SIDE_A | FLAG_SIDE_B | 0x40 | 0x10 | 1, every flag the node loop
			// can set, so once all of them are found the remaining nodes cannot change the result.
			if(0x300000051L == (flags & 0x300000051L)) break;
		}
		for(EdgeCursor ec = g.edges(); ec.ok(); ec.next())
		{
			final Edge e = ec.edge();
			if(g.isEdgeSelected(e))
			{
				flags |= 2L;
			}
			final EdgeComponent edgeDetail = g.getEdgeComponent(e);
			if(0 == (flags & 0x20L))
			{
				for(int i = 0, c = edgeDetail.elementCount(); i < c; i++)
				{
					final Element e2 = edgeDetail.getElement(i);
					if(g.isSelected(e2))
					{
						flags |= 0x20L;
						break;
					}
				}
			}
			if(0 == (flags & 8L))
			{
				for(ComponentIterator i = edgeDetail.components(); i.ok(); i.next())
				{
					if(g.isSelected(i.component()))
					{
						flags |= 8L;
						break;
					}
				}
			}
			// 0x2a is 0x20 | 8 | 2, every flag the edge loop can set, so the scan stops as soon as
			// all three are found.
			if(0x2aL == (flags & 0x2aL))
				break;
			if(Way.CONTROL_FLAG) break;
		}
		return flags;
	}
	
	/**
	 * Maps an element to its kind flag, the same bits scanSelectionFlags collects. Unsupported
	 * types throw IllegalArgumentException.
	 */
	private static long flagFor(final Object o)
	{
		long f = 0;
		if(o instanceof NodeElement) 
			f |= 16L;
		else if(o instanceof LabelElement)
			f |= 64L;
		else if(o instanceof Selectable)
			f |= ((Selectable)o).getFlags();
		else if(o instanceof Node2)
			f |= 1L;
		else throw new IllegalArgumentException(
			"Unsupported element type: " + o);
		return f;
	}
	
	/**
	 * Indicates whether the event asks for a modified drag: continuous
	 * mode is enabled and the event's control modifier is set.
	 * @param e -the drag event.
	 * @return whether the event is a modified drag.
	 */
	private boolean isModifiedDrag(final PointerEvent e)
	{
		// A null event never counts as a modified drag.
		return getContinuous() && e != null && isCtrlDown(e);
	}
	
	/**
	 * Tells whether the edit mode is enabled.
	 * @return <code>true</code> in edit mode, <code>false</code> otherwise.
	 */
	private boolean isEditMode()
	{
		return MODE_EDIT == getMode();
	}
	
	/**
	 * Determines the shape-wise drag or select behaviour.
	 * @param g the graphview from where the selection is done
	 * @param w the shape to modify selection
	 * @param e the event for modifying the selection behaviour
	 */
	protected void dragShape(
		final GraphView g, final Way.Shape2 w, final PointerEvent e)
	{
		if(isModifiedDrag(e))
		{
			final Way way = w.getWay();
			dragSelection(g, way, new WaySelector(way), e);
			if(!Way.CONTROL_FLAG) return;
		}
		selectShape(g, w, isAltDown(e));
	}
	
	/**
	 * Selects the way of the given shape if the shape has no sides,
	 * otherwise releases its sides if configured to.
	 * @param g the GraphView to select with
	 * @param w the shape that was hit
	 * @param toggle whether to add to an existing selection
	 */
	protected void selectShape(
		final GraphView g, final Way.Shape2 w, boolean toggle)
	{
		if(isUnattached(w))
		{
			if(toggle)
			{
				// A toggle with nothing selected in the view leaves everything unchanged.
				if(!hasAnySelection(g)) return;
				applySelection(w.getWay(), true);
				if(!Way.CONTROL_FLAG) return;
			}
			g.unselectAll();
			applySelection(w.getWay(), true);
			if(!Way.CONTROL_FLAG) return;
		}
		// A way with sides only loses its side selection here, and only when clearOnMiss is set.
		if(getClearOnMiss()) releaseSides(w.getWay());
	}
	
	/**
	 * Returns whether there is any selection on the GraphView.
	 * @param g the GraphView to check the selection on
	 * @return <code>true</code> if there is any selection
	 */
	private boolean hasAnySelection(final GraphView g)
	{
		return 
			g.hasSelection() || g.selectedNodeElements().ok() || g.selectedLabelElements().ok();
	}
	
	/**
	 * Selects the given way, through its node if it has one, or
	 * unselects it.
	 * @param w the way to select
	 * @param b whether to select or unselect
	 */
	protected void applySelection(final Way w, boolean b)
	{
		if(b)
		{
			final Node2 to = w.getNode();
			// A way without a node is marked selected directly. Otherwise the selection goes
			// through the node's graph.
			if(null == to)
			{
				w.setSelected(true);
				if(!Way.CONTROL_FLAG) return;
			}
			ViewSupport.selectNode((GraphView) to.getGraph(), to);
			if(!Way.CONTROL_FLAG) return;
		}
		w.setSelected(false);
	}

	private static final class SelectionIterator  implements Iterator 
	{	
		private final NodeComponent component;
		private int elementIndex, labelIndex;
		
		SelectionIterator(final NodeComponent component)
		{
			this.component = component;
			/* A negative index says no element left. */ 
			this.elementIndex = component.nodeElementCount() - 1;
			this.labelIndex = component.labelCount() - 1;
		}
	
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
		
		public boolean hasNext()
		{
			return elementIndex > -1 || labelIndex > -1;
		}
		
		public Object next()
		{
			// Node elements are returned before labels, and both are walked from the highest index
			// down to 0.
			if(hasNext()) return elementIndex > -1 ? component.getNodeElement(elementIndex--) : component.getLabel(labelIndex--);
			else throw new NoSuchElementException();
		}
	}
	
	private interface Selectable
	{
		long getFlags(); 
		
		boolean isSelected();
		
		void setSelected(boolean b);
	}
	
	private interface Target extends Selectable
	{
		/**
		 * Returns the way the target belongs to.
		 * @return the associated way.
		 */
		Way getWay();
	
		/**
		 * Returns whether the target can be toggled on the given shape.
		 * @param s - the shape to check for.
		 * @return whether the shape allows toggling the target.
		 */
		boolean accepts(Way.Shape2 s);
	}
	
	/**
	 * Selectable wrapper for an end point.
	 */
	private final class EndSelector implements Target
	{
		private final Way.EndPoint endPoint;
		
		EndSelector(final Way.EndPoint endPoint)
		{
			this.endPoint = endPoint;
		}
		
		public boolean isSelected() { return endPoint.isSelected();}
		
		public void setSelected(boolean b) { setSideBSelected(endPoint, b); }
		
		/**
		 * An end point can be toggled only on a shape that has no start points.
		 */
		public boolean accepts(Way.Shape2 s) { return s.getStartPoints().isEmpty(); }
		
		public Way getWay()
		{
			// Walks up through nested end points to the shape that owns them. It returns null if
			// the chain ends at anything other than a shape.
			Way.Link r = endPoint.getParent();
			while(r instanceof Way.EndPoint)
			{
				r = ((Way.EndPoint) r).getParent();
				if(Way.CONTROL_FLAG) return null;
			}
			if(r instanceof Way.Shape2)
				return ((Way.Shape2) r).getWay();
			else return null;
		}
		public long getFlags() { return FLAG_SIDE_B; }
	}
		
	/**
	 * Selectable wrapper for a start point.
	 */
	private final class StartSelector implements Target
	{
		private final Way.StartPoint startPoint;
		
		StartSelector(final Way.StartPoint startPoint)
		{
			this.startPoint = startPoint;
		}
		
		public boolean isSelected()
		{
			return startPoint.isSelected();
		}
		
		public void setSelected(boolean b)
		{
			setSideASelected(startPoint, b);
		}
		
		public boolean accepts(Way.Shape2 s)
		{
			// A start point can be toggled only on a shape that has no end points.
			return s.getEndPoints().isEmpty();
		}
		
		public Way getWay()
		{
			// Walks up through nested start points to the owning shape. It returns null if the
			// chain ends at anything other than a shape.
			Way.StartLink r = startPoint.getParent();
			while(r instanceof Way.StartPoint)
			{
				r = ((Way.StartPoint) r).getParent();
				if(Way.CONTROL_FLAG) return null;
			}
			if(r instanceof Way.Shape2)
				return ((Way.Shape2) r).getWay();
			else return null;
		}
		public long getFlags() { return FLAG_SIDE_A;}
	}
	
	/**
	 * Selectable wrapper for a whole way.
	 */
	private final class WaySelector implements Selectable
	{
		private final Way way;
		
		WaySelector(final Way w)
		{
			this.way = w;
		}
		
		public boolean isSelected() 
		{ 
			return way.isSelected(); 
		}
		
		public void setSelected(boolean b)
		{
			applySelection(way, b);
		}
		
		/**
		 * A whole way reports the same kind flag (1) as a selected node.
		 */
		public long getFlags() { return 1L; }
	}

	void reset()
	{
		// Runs the base reset first, then drops the pending sides so a later release cannot act on
		// them.
		super.reset();
		pendingEnd = null;
		pendingStart = null;
	}
	
	/**
	 * Sets the selection state of the given <code>StartPoint</code>
	 * @param s StartPoint to select
	 * @param b the selection state to set
	 */
	protected void setSideASelected(final Way.StartPoint s, final boolean b)
	{
		s.setSelected(b);
	}
	
	/**
	 * Sets the selection state of the given <code>EndPoint</code>
	 * @param e EndPoint to select
	 * @param b the selection state to set
	 */
	protected void setSideBSelected(final Way.EndPoint e, final boolean b)
	{
		e.setSelected(b);
	}
}
