package app.dragdrop;

import app.dragdrop.hierarchy.GraphLayout;
import app.dragdrop.hierarchy.LayoutInfo;
import app.geom.EdgeLabelData;
import app.geom.NodeLabelData;
import app.geom.Point2D2;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.util.GraphUtils;
import app.util.NodeFilter;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Modifies the size of selected nodes using a handle.
 * <p>
 * Nodes resized by this class will also rescale the port offsets of connected edges.
 * </p>
 * <p>
 * Handle directions are encoded as bytes: 0 north-west, 1 north, 2 north-east, 3 south-west,
 * 4 south, 5 south-east, 6 west, 7 east and 8 for no handle.
 * </p>
 * <p>
 * All actual resizing will happen immediately as the user moves the mouse cursor.
 * </p>
 */
public class ResizeNodesMode extends ViewMode
{
	/**
	 * Returns the alignment mode.
	 *
	 * @return the current alignment mode
	 *
	 * @see #setAlignMode(byte)
	 */
	public byte getAlignMode()
	{
		return alignMode;
	}

	/**
	 * Specifies an alignment mode for resizing operations.
	 * <ul>
	 * <li>{@link #ALIGN_EDGE}: the new bounds are computed from the offset to the press point, with
	 * optional snapping, proportional and center modifiers. This is the default.</li>
	 * <li>{@link #ALIGN_CORNER}: the dragged side cannot be moved past the opposite side.</li>
	 * <li>{@link #ALIGN_CENTER}: the dragged handle switches to the opposite side when the node
	 * shrinks to its minimum size.</li>
	 * <li>{@link #ALIGN_NONE}: the node simply follows the mouse.</li>
	 * </ul>
	 *
	 * @param alignMode the new align mode for resize operations
	 * @see #getAlignMode()
	 */
	public void setAlignMode( byte alignMode )
	{
		this.alignMode = alignMode;
	}

	/**
	 * Return true if edges with bends are also handled and the edges of the resized nodes
	 * are updated when resizing ends.
	 *
	 * @see #setIncludeChildren(boolean)
	 */
	public boolean getIncludeChildren()
	{
		return includeChildren;
	}

	/**
	 * Set to true if edges with bends should also be handled and the edges of the resized nodes
	 * should be updated when resizing ends.
	 *
	 * @param includeChildren the new value
	 * @see #getIncludeChildren()
	 */
	public void setIncludeChildren( boolean includeChildren )
	{
		this.includeChildren = includeChildren;
	}

	/**
	 * Return the current cluster mode.
	 *
	 * @see #setClusterMode(byte)
	 */
	public byte getClusterMode()
	{
		return clusterMode;
	}

	/**
	 * Set the current cluster mode. With {@link #MODE_ALL} and a hierarchy present, the group
	 * nodes containing the selected nodes are included, and their insets are adjusted while
	 * resizing. This is the default value.
	 *
	 * @param mode the new cluster mode
	 */
	public void setClusterMode( byte mode )
	{
		this.clusterMode = mode;
	}

	/**
	 * True if the snap handle is used while resizing in {@link #ALIGN_EDGE} mode, false otherwise.
	 * <p>
	 * Holding the modifiers given by {@link #getResizeModifierMask()} suppresses snapping.
	 * </p>
	 *
	 * @return <code>true</code> if resized nodes should snap
	 */
	public boolean getSnapToGrid()
	{
		return snapToGrid;
	}

	/**
	 * Sets {@link #getSnapToGrid()}.
	 *
	 * @param snapToGrid the new value for <code>snapToGrid</code>.
	 */
	public void setSnapToGrid( boolean snapToGrid )
	{
		this.snapToGrid = snapToGrid;
	}

	/**
	 * Creates the snap handle used by this class.
	 *
	 * @see #getHandle()
	 */
	protected SnapHandle createHandle()
	{
		return new SnapHandle( canvas );
	}

	/**
	 * Returns the snap handle associated with this mode, creating it on first use.
	 *
	 * @see #getSnapToGrid()
	 */
	public SnapHandle getHandle()
	{
		if ( handle == null )
		{
			handle = createHandle();
		}
		return handle;
	}

	/**
	 * Deactivates the previous snap handle instance and sets a new one.
	 */
	public void setHandle( SnapHandle aHandle )
	{
		if ( handle != null )
		{
			handle.deactivate();
		}
		handle = aHandle;
	}

	/**
	 * Creates a new ResizeNodesMode instance.
	 */
	public ResizeNodesMode()
	{
	}

	/**
	 * Creates a new ResizeNodesMode instance associated with a
	 * graph view.
	 */
	public ResizeNodesMode( GraphCanvas view )
	{
		super( view );
	}

	/**
	 * Starts a resize at the press point (x, y). Only a press on a handle of a selected node
	 * starts a resize; otherwise the mode state is cleared and nothing changes.
	 */
	public void beginResize( double x, double y )
	{
		GraphView view = getGraphView();
		needsRedraw = false;
		// create space for each node's original bounds
		nodeBounds = new Rectangle2D.Double[ view.nodeCount() ];
		pressPoint = new Point2D2( x, y );
		touchedEdges = new HashSet();

		NodeCursor selectedNodes;
		GraphLayout layout = view.getHierarchy();
		if ( layout != null && getClusterMode() == MODE_ALL )
		{
			// include the enclosing group nodes of the selection that belong to this graph
			NodeList2 sel = collectSelectedNodes( view );
			HashSet nodes = new HashSet( sel );
			// Walks up from each selected node to its enclosing group nodes. The walk stops at the
			// first parent that lies outside this view, or that the set already holds, so a shared
			// ancestor chain is walked only once.
			for ( ListCursor sc = sel.firstCell(); sc != null; sc = sc.next() )
			{
				Node2 n = ( Node2 ) sc.getData();
				for ( Node2 m = layout.getParent( n ); m != null; m = layout.getParent( m ) )
				{
					if ( m.getGraph() != view || !nodes.add( m ) )
					{
						break;
					}
				}
			}
			selectedNodes = new NodeList2( nodes.iterator() ).nodes();
		}
		else
		{
			selectedNodes = collectSelectedNodes( view ).nodes();
		}
		// store the bounds of each movable node
		byte auxDirection = 8;
		for ( NodeCursor nc = view.nodes(); nc.ok(); nc.next() )
		{
			Node2 node = nc.node();
			boolean movable = isNodeMovable( view, node );
			if ( movable )
			{
				NodeComponent nv = view.getNodeComponent( node );
				nodeBounds[ node.index() ] = nv.getBoundingBox();
				//and to see if a handle was clicked:
				byte dir;
				if ( auxDirection == 8 && ( dir = nv.hitHandle( x, y ) ) != 8 )
				{
					anchorNode = nc.node();
					auxDirection = dir;
				}
			}
		}
		resizeDirection = auxDirection;
		if ( resizeDirection != 8 )
		{
			startX = x;
			startY = y;
			resizing = true;
			setEditing( true );
			canvas.setEditMode( 1 );
			// Must run after resizeDirection and anchorNode are set, because the offset depends on
			// both.
			anchorOffset = computeEdgeOffset( x, y );
			EdgeList edges = new EdgeList();
			// Collects the edges whose state is saved for undo. An edge counts if an end node is
			// movable and the edge is movable itself, or has bends while includeChildren is set,
			// or has a non-zero port offset at that end. Only movable edges get their labels
			// updated while resizing.
			for ( EdgeCursor ec = view.edges(); ec.ok(); ec.next() )
			{
				Edge e = ec.edge();
				boolean sourceMovable = isNodeMovable( view, e.source() );
				boolean targetMovable = isNodeMovable( view, e.target() );
				if ( sourceMovable || targetMovable )
				{
					boolean movable = isEdgeMovable( e );
					if ( sourceMovable && ( movable || includeChildren && view.getEdgeComponent( e ).bendCount() > 0 || !view.getSourcePoint( e ).equals( Point2D2.ORIGIN ) ) )
					{
						edges.add( e );
						if ( movable )
						{
							touchedEdges.add( e );
						}
					}
					else if ( targetMovable && ( movable || includeChildren && view.getEdgeComponent( e ).bendCount() > 0 || !view.getTargetPoint( e ).equals( Point2D2.ORIGIN ) ) )
					{
						edges.add( e );
						if ( movable )
						{
							touchedEdges.add( e );
						}
					}
				}
			}
			// save the state of the affected nodes and edges
			view.beginChange();
			view.saveNodeState( selectedNodes );
			view.saveEdgeState( edges.edges() );
			view.endChange();
			// The cancel listener is installed only once per resize, and only when a non-negative
			// cancel key is configured. It removes itself once the mode is no longer active.
			if ( keyHandler == null && cancelKeyCode >= 0 )
			{
				keyHandler = new KeyAdapter()
				{
					public void keyReleased( KeyEvent evt )
					{
						// If canceling is allowed and the key
						// matches then cancel this mode.
						if ( isActive() && evt.getKeyCode() == cancelKeyCode )
						{
							// Restores the bounds recorded at the press. The resize is not
							// finished here.
							commitResize();
						}
						if ( !isActive() )
						{
							canvas.removeKeyListener( this );
							keyHandler = null;
						}
					}
				};
				canvas.getCanvasComponent().addKeyListener( keyHandler );
			}
			if ( getSnapToGrid() )
			{
				// initialize grid handle for to-be-resized nodes
				getHandle().initialize( pressPoint, collectSelectedNodes( view ), GraphUtils.union( nodeBounds ) );
			}
			NodeList2 protectedNodes = new NodeList2();
			// Every movable node ends up in protectedNodes, since the second filter accepts
			// nothing. Setting handle mode 0 on each of them changes how its handles are drawn
			// during the resize.
			GraphTraversal.collect( view, new NodeFilter()
				{
					public boolean accept( Object o )
					{
						return isNodeMovable( view, ( Node2 ) o );
					}
				}, new NodeFilter()
				{
					public boolean accept( Object o )
					{
						return false;
					}
				}, protectedNodes, protectedNodes, null );
			for ( NodeCursor cursor = protectedNodes.nodes(); cursor.ok(); cursor.next() )
			{
				view.getNodeComponent( cursor.node() ).setHandleMode( ( byte ) 0 );
			}
			// Group bounds must be captured before any node changes. setBoundsWithinParent later
			// derives the insets of each group from the difference between these saved bounds and
			// the group's current layout bounds.
			if ( layout != null && getClusterMode() == MODE_ALL )
			{
				// save the bounds of the group nodes before changing any
				savedBounds = new HashMap();
				for ( NodeCursor cursor = view.nodes(); cursor.ok(); cursor.next() )
				{
					Node2 n = cursor.node();
					if ( layout.isGroupNode( n ) )
					{
						NodeComponent nc = view.getNodeComponent( n );
						savedBounds.put( n, nc.getBoundingBox() );
					}
				}
			}
			else
			{
				savedBounds = null;
			}
		}
		else
		{
			clearState();
		}
	}

	public void mouseReleased( MouseEvent evt )
	{
		super.mouseReleased( evt );
		savedBounds = null;
	}

	protected boolean isEdgeMovable( Edge e )
	{
		return EdgeRules.isMovable( e, getGraphView() );
	}

	/**
	 * Applies one drag step. In ALIGN_EDGE mode the bounds are recomputed from the press point and
	 * the stored original bounds. In the other modes the step is relative to the previous mouse
	 * point (startX, startY).
	 */
	public void continueResize( double x, double y )
	{
		if ( !resizing )
		{
			return;
		}
		if ( alignMode == ALIGN_EDGE )
		{
			resizeAnchoredNodes( x, y );
			canvas.repaintView();
			return;
		}
		if ( alignMode == ALIGN_CORNER )
		{
			Point2D2 lock = clampDragPoint( x, y );
			x = lock.x;
			y = lock.y;
		}
		double deltaX = 0;
		double deltaY = 0;
		double hPosition = 0;
		double vPosition = 0;
		deltaX = x - startX;
		deltaY = y - startY;
		// hPosition and vPosition give the sign of the drag. They decide which way the node centre
		// moves by half the size change.
		vPosition = ( deltaY > 0 ? 1 : -1 );
		hPosition = ( deltaX > 0 ? 1 : -1 );

		// Flips each delta so that a positive value always means the node grows. For example,
		// dragging the west handle left gives a negative raw deltaX, which becomes a positive
		// growth. Direction 5 (south-east) needs no change.
		switch ( resizeDirection )
		{
			case 0:
				deltaX = -deltaX;
				deltaY = -deltaY;
				break;
			case 1:
				deltaX = 0;
				hPosition = 0;
				deltaY = -deltaY;
				break;
			case 2:
				deltaY = -deltaY;
				break;
			case 3:
				deltaX = -deltaX;
				break;
			case 4:
				deltaX = 0;
				hPosition = 0;
				break;
			case 6:
				deltaX = -deltaX;
				deltaY = 0;
				vPosition = 0;
				break;
			case 7:
				deltaY = 0;
				vPosition = 0;
				break;
		}
		GraphView view = getGraphView();
		for ( NodeCursor cursor = view.nodes(); cursor.ok(); cursor.next() )
		{
			Node2 node = cursor.node();

			if ( isNodeMovable( view, node ) )
			{
				NodeComponent ncomp = view.getNodeComponent( node );
				double origW = ncomp.getWidth();
				double origH = ncomp.getHeight();
				// Sizes never drop below 1, even when the drag passes the opposite side.
				double w = origW + deltaX < 1 ? 1 : origW + deltaX;
				double h = origH + deltaY < 1 ? 1 : origH + deltaY;
				// Worked example, east handle: width 100 dragged +10 gives w=110, moveX=+5 and
				// deltaResizeX=-10. The new x is x+5-5, so the left side stays put. For the west
				// handle dragged -10, hPosition is -1 and the new x is x-10.
				double moveX = Math.abs( w - ncomp.getWidth() ) * hPosition / 2;
				double moveY = Math.abs( h - ncomp.getHeight() ) * vPosition / 2;
				double deltaResizeX = origW - w;
				double deltaResizeY = origH - h;
				setBoundsWithinParent( ncomp, ncomp.getX() + moveX + deltaResizeX / 2,
					ncomp.getY() + moveY + deltaResizeY / 2, w, h );
				rescaleNodeEdges( view, node, origW, origH, ncomp.getWidth(), ncomp.getHeight() );
				// Only the anchor node advances the reference point. Moving startX and startY
				// inside the loop would make the other selected nodes use a zero delta.
				if ( node == anchorNode )
				{
					startX = x;
					startY = y;
					if ( alignMode == ALIGN_CENTER )
					{
						if ( origW > 1 && w <= 1 )
						{
							resizeDirection = flipDirectionX();
							setCursorType( resizeDirection );
						}
						if ( origH > 1 && h <= 1 )
						{
							resizeDirection = rotateDirection();
							setCursorType( resizeDirection );
						}
					}
				}
			}
		}
		canvas.repaintView();
	}

	/**
	 * Sizes every movable node from its press-time bounds in nodeBounds, using the total offset
	 * from pressPoint. Because the offset is absolute, repeated calls do not accumulate rounding.
	 */
	private void resizeAnchoredNodes( double x, double y )
	{
		boolean proportionMod = matchesMoveModifier( lastEvent );
		boolean centerMod = matchesKeepCenterModifier( lastEvent );
		// Snapping is skipped while the resize modifier is held. The handle is then reset so that
		// it shows no stale snap lines.
		if ( getSnapToGrid() && !matchesResizeModifier( lastEvent ) )
		{
			Point2D2 snapPoint = getHandle().snap( new Point2D2( x, y ), resizeDirection, proportionMod, centerMod );
			x = snapPoint.x;
			y = snapPoint.y;
		}
		else
		{
			getHandle().reset();
		}
		double deltaX = x - pressPoint.x;
		double deltaY = y - pressPoint.y;
		GraphView view = getGraphView();
		for ( NodeCursor cursor = view.nodes(); cursor.ok(); cursor.next() )
		{
			Node2 node = cursor.node();
			if ( isNodeMovable( view, node ) )
			{
				NodeComponent ncomp = view.getNodeComponent( node );
				double w = ncomp.getWidth();
				double h = ncomp.getHeight();
				// Defaults used when the node has no size constraints: at least 1 by 1, with no
				// upper limit.
				NodeLabelData minSize = new NodeLabelData( 1, 1 );
				NodeLabelData maxSize = new NodeLabelData( Double.MAX_VALUE, Double.MAX_VALUE );
				SizeConstraints label = ncomp.getSizeConstraints();
				if ( label != null )
				{
					minSize = ( label.getMinimumSize() != null ) ? label.getMinimumSize() : minSize;
					maxSize = ( label.getMaximumSize() != null ) ? label.getMaximumSize() : maxSize;
				}
				//[width delta, height delta, x delta, y delta]
				double[] ds = { 0, 0, 0, 0 };
				if ( node.index() < nodeBounds.length )
				{
					Rectangle2D.Double rect = nodeBounds[ node.index() ];
					if ( rect != null )
					{
						// ratio is width/height of the original bounds, for example 200x100 gives
						// 2. A zero original height gives an infinite ratio.
						double ratio = rect.getWidth() / rect.getHeight();
						if ( proportionMod )
						{
							// With the proportional modifier, the limits are widened or narrowed
							// to the node's aspect ratio so that clamping keeps the ratio.
							minSize = fitSizeCover( ratio, minSize );
							maxSize = fitSizeWithin( ratio, maxSize );
						}
						switch ( resizeDirection )
						{
							case 0:
								if ( proportionMod )
								{
									// For a proportional corner drag, the axis with the larger
									// effective movement decides the size, and the other axis is
									// derived from it through ratio.
									if ( ( ratio * deltaY ) < deltaX )
									{
										if ( centerMod )
										{
											applyEdgeWidthDelta( ratio * deltaY, ds, minSize, maxSize, rect, true );
											applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, true );
										}
										else
										{
											applyEdgeWidthDelta( ratio * deltaY, ds, minSize, maxSize, rect, false );
											applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, false );
										}
									}
									else
									{
										if ( centerMod )
										{
											applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, true );
											applyEdgeHeightDelta( deltaX / ratio, ds, minSize, maxSize, rect, true );
										}
										else
										{
											applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, false );
											applyEdgeHeightDelta( deltaX / ratio, ds, minSize, maxSize, rect, false );
										}
									}
								}
								else
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, true );
									}
									else
									{
										applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, false );
										applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, false );
									}
								}
								break;
							case 1:
								if ( proportionMod )
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( ratio * deltaY, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, true );
									}
									else
									{
										// When only the edge moves, a proportional width change is
										// split around the centre: half the delta, applied with
										// the around-centre doubling, equals the full delta spread
										// to both sides.
										applyEdgeWidthDelta( ratio * deltaY * 0.5, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, false );
									}
								}
								else
								{
									if ( centerMod )
									{
										applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, true );
									}
									else
									{
										applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, false );
									}
								}
								break;
							case 2:
								if ( proportionMod )
								{
									if ( ( -ratio * deltaY ) > deltaX )
									{
										if ( centerMod )
										{
											applyEdgeWidthDelta( ratio * deltaY, ds, minSize, maxSize, rect, true );
											applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, true );
										}
										else
										{
											clampWidthDelta( -ratio * deltaY, ds, minSize, maxSize, rect );
											applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, false );
										}
									}
									else
									{
										if ( centerMod )
										{
											applyEdgeWidthDelta( -deltaX, ds, minSize, maxSize, rect, true );
											applyEdgeHeightDelta( -deltaX / ratio, ds, minSize, maxSize, rect, true );
										}
										else
										{
											clampWidthDelta( deltaX, ds, minSize, maxSize, rect );
											applyEdgeHeightDelta( -deltaX / ratio, ds, minSize, maxSize, rect, false );
										}
									}
								}
								else
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( -deltaX, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, true );
									}
									else
									{
										clampWidthDelta( deltaX, ds, minSize, maxSize, rect );
										applyEdgeHeightDelta( deltaY, ds, minSize, maxSize, rect, false );
									}
								}
								break;
							case 6:
								if ( proportionMod )
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( deltaX / ratio, ds, minSize, maxSize, rect, true );
									}
									else
									{
										applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, false );
										applyEdgeHeightDelta( ( deltaX / ratio ) * 0.5, ds, minSize, maxSize, rect, true );
									}
								}
								else
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, true );
									}
									else
									{
										applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, false );
									}
								}
								break;
							case 7:
								if ( proportionMod )
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( -deltaX, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( -deltaX / ratio, ds, minSize, maxSize, rect, true );
									}
									else
									{
										clampWidthDelta( deltaX, ds, minSize, maxSize, rect );
										applyEdgeHeightDelta( ( -deltaX / ratio ) * 0.5, ds, minSize, maxSize, rect, true );
									}
								}
								else
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( -deltaX, ds, minSize, maxSize, rect, true );
									}
									else
									{
										clampWidthDelta( deltaX, ds, minSize, maxSize, rect );
									}
								}
								break;
							case 3:
								if ( proportionMod )
								{
									if ( ( -ratio * deltaY ) < deltaX )
									{
										if ( centerMod )
										{
											applyEdgeWidthDelta( -ratio * deltaY, ds, minSize, maxSize, rect, true );
											applyEdgeHeightDelta( -deltaY, ds, minSize, maxSize, rect, true );
										}
										else
										{
											applyEdgeWidthDelta( -ratio * deltaY, ds, minSize, maxSize, rect, false );
											clampHeightDelta( deltaY, ds, minSize, maxSize, rect );
										}
									}
									else
									{
										if ( centerMod )
										{
											applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, true );
											applyEdgeHeightDelta( deltaX / ratio, ds, minSize, maxSize, rect, true );
										}
										else
										{
											applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, false );
											clampHeightDelta( -deltaX / ratio, ds, minSize, maxSize, rect );
										}
									}
								}
								else
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( -deltaY, ds, minSize, maxSize, rect, true );
									}
									else
									{
										applyEdgeWidthDelta( deltaX, ds, minSize, maxSize, rect, false );
										clampHeightDelta( deltaY, ds, minSize, maxSize, rect );
									}
								}
								break;
							case 4:
								if ( proportionMod )
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( -ratio * deltaY, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( -deltaY, ds, minSize, maxSize, rect, true );
									}
									else
									{
										applyEdgeWidthDelta( -ratio * deltaY * 0.5, ds, minSize, maxSize, rect, true );
										clampHeightDelta( deltaY, ds, minSize, maxSize, rect );
									}
								}
								else
								{
									if ( centerMod )
									{
										applyEdgeHeightDelta( -deltaY, ds, minSize, maxSize, rect, true );
									}
									else
									{
										clampHeightDelta( deltaY, ds, minSize, maxSize, rect );
									}
								}
								break;
							case 5:
								if ( proportionMod )
								{
									if ( ( ratio * deltaY ) > deltaX )
									{
										if ( centerMod )
										{
											applyEdgeWidthDelta( -ratio * deltaY, ds, minSize, maxSize, rect, true );
											applyEdgeHeightDelta( -deltaY, ds, minSize, maxSize, rect, true );
										}
										else
										{
											clampWidthDelta( ratio * deltaY, ds, minSize, maxSize, rect );
											clampHeightDelta( deltaY, ds, minSize, maxSize, rect );
										}
									}
									else
									{
										if ( centerMod )
										{
											applyEdgeWidthDelta( -deltaX, ds, minSize, maxSize, rect, true );
											applyEdgeHeightDelta( -deltaX / ratio, ds, minSize, maxSize, rect, true );
										}
										else
										{
											clampWidthDelta( deltaX, ds, minSize, maxSize, rect );
											clampHeightDelta( deltaX / ratio, ds, minSize, maxSize, rect );
										}
									}
								}
								else
								{
									if ( centerMod )
									{
										applyEdgeWidthDelta( -deltaX, ds, minSize, maxSize, rect, true );
										applyEdgeHeightDelta( -deltaY, ds, minSize, maxSize, rect, true );
									}
									else
									{
										clampWidthDelta( deltaX, ds, minSize, maxSize, rect );
										clampHeightDelta( deltaY, ds, minSize, maxSize, rect );
									}
								}
								break;
						}
						double dx = ds[ 0 ];
						double dy = ds[ 1 ];
						double dm = ds[ 2 ];
						double dn = ds[ 3 ];
						double x1 = rect.getX() + dm;
						double y1 = rect.getY() + dn;
						double w1 = rect.getWidth() + dx;
						double h1 = rect.getHeight() + dy;
						// Bounds are written, and edges rescaled, only when something changed.
						// This avoids needless edge updates on every mouse move.
						if ( x1 != ncomp.getX() || w1 != ncomp.getWidth() || y1 != ncomp.getY() || h1 != ncomp.getHeight() )
						{
							setBoundsWithinParent( ncomp, x1, y1, w1, h1 );
							rescaleNodeEdges( view, node, w, h, ncomp.getWidth(), ncomp.getHeight() );
						}
					}
				}
			}
		}
	}

	/**
	 * Shrinks size to the largest box with aspect imgRatio that fits inside it. For example, ratio
	 * 2 with 100x100 gives 100x50.
	 */
	private NodeLabelData fitSizeWithin( double imgRatio, NodeLabelData size )
	{
		double newWidth = size.getWidth();
		double newHeight = size.getHeight();
		if ( imgRatio > size.getWidth() / size.getHeight() )
		{
			newHeight = size.getWidth() / imgRatio;
		}
		else
		{
			newWidth = size.getHeight() * imgRatio;
		}
		return new NodeLabelData( newWidth, newHeight );
	}

	/**
	 * Grows size to the smallest box with aspect imgRatio that contains it. For example, ratio 2
	 * with 100x100 gives 200x100.
	 */
	private NodeLabelData fitSizeCover( double imgRatio, NodeLabelData size )
	{
		double newWidth = size.getWidth();
		double newHeight = size.getHeight();
		if ( imgRatio < size.getWidth() / size.getHeight() )
		{
			newHeight = size.getWidth() / imgRatio;
		}
		else
		{
			newWidth = size.getHeight() * imgRatio;
		}
		return new NodeLabelData( newWidth, newHeight );
	}

	/**
	 * Returns true if the event carries one of the modifiers of {@link #getResizeModifierMask()},
	 * which suppresses snapping.
	 */
	protected boolean matchesResizeModifier( MouseEvent evt )
	{
		return ( evt.getModifiers() & getResizeModifierMask() ) != 0;
	}

	protected boolean matchesMoveModifier( MouseEvent evt )
	{
		return ( evt.getModifiers() & getProportionModifierMask() ) != 0;
	}

	protected boolean matchesKeepCenterModifier( MouseEvent evt )
	{
		return ( evt.getModifiers() & getKeepNodeCenterMask() ) != 0;
	}

	/**
	 * Specifies which modifier to use to scale a node around its center.
	 * <p>
	 * The default value is {@link InputEvent#CTRL_MASK}.
	 * </p>
	 *
	 * @param mask new value for the property, specifying which modifier to use to change the
	 * node's size while keeping its center
	 * @see #getKeepNodeCenterMask()
	 */
	public void setKeepNodeCenterMask( int mask )
	{
		if ( keepNodeCenterMask != mask )
		{
			int old = keepNodeCenterMask;
			keepNodeCenterMask = mask;
			firePropertyChange( KEEP_NODE_CENTER_MASK_PROPERTY, old, mask );
		}
	}

	/**
	 * Gets the modifier keys required to scale a node around its center.
	 *
	 * @see #setKeepNodeCenterMask(int)
	 */
	public int getKeepNodeCenterMask()
	{
		return keepNodeCenterMask;
	}

	/**
	 * Handles a bottom-side change: a positive deltaY grows the height and the top stays fixed, so
	 * ds[3] is never set. The result is clamped to the limits. Example: height 100, min 95, delta
	 * -10 gives ds[1]=-5.
	 */
	private void clampHeightDelta( double deltaY, double[] ds, NodeLabelData min,
		NodeLabelData max, Rectangle2D.Double rect )
	{
		// A min height below 0 disables the lower clamp. Double.MAX_VALUE as max disables the
		// upper one.
		if ( deltaY < 0 )
		{
			double minHeight = min.getHeight();
			if ( minHeight >= 0 && rect.getHeight() + deltaY < minHeight )
			{
				deltaY = minHeight - rect.getHeight();
				ds[ 1 ] = deltaY;
				return;
			}
			ds[ 1 ] = deltaY;
		}
		if ( deltaY > 0 )
		{
			double maxHeight = max.getHeight();
			if ( maxHeight < Double.MAX_VALUE && rect.getHeight() + deltaY > maxHeight )
			{
				deltaY = maxHeight - rect.getHeight();
				ds[ 1 ] = deltaY;
				return;
			}
			ds[ 1 ] = deltaY;
		}
	}

	/**
	 * Right-side counterpart of clampHeightDelta: only ds[0] (width) changes, and x stays fixed.
	 */
	private void clampWidthDelta( double deltaX, double[] ds, NodeLabelData min,
		NodeLabelData max, Rectangle2D.Double rect )
	{
		if ( deltaX < 0 )
		{
			double minWidth = min.getWidth();
			if ( minWidth >= 0 && rect.getWidth() + deltaX < minWidth )
			{
				deltaX = minWidth - rect.getWidth();
				ds[ 0 ] = deltaX;
				return;
			}
			ds[ 0 ] = deltaX;
		}
		if ( deltaX > 0 )
		{
			double maxWidth = max.getWidth();
			if ( maxWidth < Double.MAX_VALUE && rect.getWidth() + deltaX > maxWidth )
			{
				deltaX = maxWidth - rect.getWidth();
				ds[ 0 ] = deltaX;
				return;
			}
			ds[ 0 ] = deltaX;
		}
	}

	/**
	 * Handles a left-side change, where a positive deltaX moves the side right and shrinks the
	 * node. Without aroundCenter: width 100, delta 10 gives ds[0]=-10 and ds[2]=+10. With
	 * aroundCenter the width change doubles to -20 while x moves by 10, so the right side moves in
	 * too.
	 */
	private void applyEdgeWidthDelta( double deltaX, double[] ds, NodeLabelData min,
		NodeLabelData max, Rectangle2D.Double rect, boolean aroundCenter )
	{
		double modScale = aroundCenter ? 2 : 1;
		if ( deltaX > 0 )
		{
			double minWidth = min.getWidth();
			// Clamped case: min 95, delta 10, no centre mode gives ds[0]=-5 and ds[2]=+5, so the
			// right side stays fixed.
			if ( minWidth >= 0 && rect.getWidth() - ( deltaX * modScale ) < minWidth )
			{
				deltaX = minWidth - rect.getWidth();
				ds[ 0 ] = deltaX;
				ds[ 2 ] = -deltaX / modScale;
				return;
			}
			ds[ 0 ] = -deltaX * modScale;
			ds[ 2 ] = deltaX;
		}
		if ( deltaX < 0 )
		{
			double maxWidth = max.getWidth();
			if ( maxWidth < Double.MAX_VALUE && rect.getWidth() - ( deltaX * modScale ) > maxWidth )
			{
				deltaX = maxWidth - rect.getWidth();
				ds[ 0 ] = deltaX;
				ds[ 2 ] = -deltaX / modScale;
				return;
			}
			ds[ 2 ] = deltaX;
			ds[ 0 ] = -deltaX * modScale;
		}
	}

	/**
	 * Vertical counterpart of applyEdgeWidthDelta for the top side: ds[1] is the height change and
	 * ds[3] the y change.
	 */
	private void applyEdgeHeightDelta( double deltaY, double[] ds, NodeLabelData min,
		NodeLabelData max, Rectangle2D.Double rect, boolean aroundCenter )
	{
		double modScale = aroundCenter ? 2 : 1;
		if ( deltaY > 0 )
		{
			double minHeight = min.getHeight();
			if ( minHeight >= 0 && rect.getHeight() - ( deltaY * modScale ) < minHeight )
			{
				deltaY = minHeight - rect.getHeight();
				ds[ 1 ] = deltaY;
				ds[ 3 ] = -deltaY / modScale;
				return;
			}
			ds[ 1 ] = -deltaY * modScale;
			ds[ 3 ] = deltaY;
		}
		if ( deltaY < 0 )
		{
			double maxHeight = max.getHeight();
			if ( maxHeight < Double.MAX_VALUE && rect.getHeight() - ( deltaY * modScale ) > maxHeight )
			{
				deltaY = maxHeight - rect.getHeight();
				ds[ 1 ] = deltaY;
				ds[ 3 ] = -deltaY / modScale;
				return;
			}
			ds[ 3 ] = deltaY;
			ds[ 1 ] = -deltaY * modScale;
		}
	}

	/**
	 * Scales the port offsets by the ratio of new to old size. A zero old size uses scale 1 so
	 * that no division by zero occurs.
	 */
	protected void rescaleNodeEdges( GraphView view, Node2 v, double oldW,
		double oldH, double newW, double newH )
	{
		resizeNodeAndEdges( view, v, oldW > 0 ? newW / oldW : 1, oldH > 0 ? newH / oldH : 1, false );
	}

	private void resizeNodeAndEdges( GraphView view, Node2 v, double scaleX, double scaleY, boolean doLayout )
	{
		NodeComponent vc = view.getNodeComponent( v );
		Edge e;
		EdgeComponent ec = null;
		EndLocator source = null;
		EndLocator target = null;
		EndLabel label = null;

		for ( e = v.firstOutEdge(); e != null; e = e.nextOutEdge() )
		{
			ec = view.getEdgeComponent( e );
			source = ec.getSourceLocator();
			label = vc.getEndLabel( ec.sourceEnd );
			// Ports attached to an end label keep their offset. Only unlabelled ends follow the
			// scale.
			if ( label == null )
			{
				source.setOffset( source.getOffsetX() * scaleX, source.getOffsetY() * scaleY );
			}
			// Labels are placed, and with doLayout the edge is relaid out, only for edges marked
			// movable when the resize began.
			if ( touchedEdges.contains( e ) )
			{
				LabelPlacer.place( canvas, ec, source.getX( vc ), source.getY( vc ), true );
				if ( doLayout )
				{
					EdgeHelper.relayout( ec );
				}
			}
		}
		for ( e = v.firstInEdge(); e != null; e = e.nextInEdge() )
		{
			ec = view.getEdgeComponent( e );
			target = ec.getTargetLocator();
			label = vc.getEndLabel( ec.targetEnd );
			if ( label == null )
			{
				target.setOffset( target.getOffsetX() * scaleX, target.getOffsetY() * scaleY );
			}
			if ( touchedEdges.contains( e ) )
			{
				LabelPlacer.place( canvas, ec, target.getX( vc ), target.getY( vc ), false );
				if ( doLayout )
				{
					EdgeHelper.relayout( ec );
				}
			}
		}
	}

	/**
	 * Returns the handle direction mirrored horizontally.
	 */
	byte flipDirectionX()
	{
		byte dir = resizeDirection;
		switch ( resizeDirection )
		{
			case 0:
				dir = 2;
				break;
			case 2:
				dir = 0;
				break;
			case 3:
				dir = 5;
				break;
			case 5:
				dir = 3;
				break;
			case 6:
				dir = 7;
				break;
			case 7:
				dir = 6;
				break;
		}
		return dir;
	}

	/**
	 * Returns the handle direction mirrored vertically.
	 */
	byte rotateDirection()
	{
		byte dir = resizeDirection;
		switch ( resizeDirection )
		{
			case 0:
				dir = 3;
				break;
			case 1:
				dir = 4;
				break;
			case 2:
				dir = 5;
				break;
			case 3:
				dir = 0;
				break;
			case 4:
				dir = 1;
				break;
			case 5:
				dir = 2;
				break;
		}
		return dir;
	}

	/**
	 * Applies the node's size limits, then sets the bounds. For an auto-sized group that has
	 * children, the bounds are stored as layout insets instead of a frame.
	 */
	protected void setBoundsWithinParent( NodeComponent svg, double x,
		double y, double w, double h )
	{

		if ( svg.getSizeConstraints() != null )
		{
			SizeConstraints vpanel = svg.getSizeConstraints();
			NodeLabelData min = vpanel.getMinimumSize();
			if ( min != null && w < min.getWidth() )
			{
				w = min.getWidth();
				//w is smaller, so make sure the node moves in the correct direction
				if ( x != svg.getX() )
				{
					x = svg.getX() + svg.getWidth() - w;
				}
			}
			if ( min != null && h < min.getHeight() )
			{
				h = min.getHeight();
				//h is smaller, so make sure the node moves in the correct direction
				if ( y != svg.getY() )
				{
					y = svg.getY() + svg.getHeight() - h;
				}
			}
			NodeLabelData max = vpanel.getMaximumSize();
			if ( max != null && w > max.getWidth() )
			{
				w = max.getWidth();
				//w is bigger, so make sure the node moves in the correct direction
				if ( x != svg.getX() )
				{
					x = svg.getX() + svg.getWidth() - w;
				}
			}
			if ( max != null && h > max.getHeight() )
			{
				h = max.getHeight();
				//h is bigger, so make sure the node moves in the correct direction
				if ( y != svg.getY() )
				{
					y = svg.getY() + svg.getHeight() - h;
				}
			}
		}
		//Set the bounds
		GraphLayout layout = GraphLayout.forGraph( canvas.getGraph() );
		if ( layout != null && svg.getLayoutInfo() != null )
		{
			LayoutInfo layoutInfo = svg.getLayoutInfo();
			if ( layoutInfo.isAutoBounds() && svg.getNode() != null )
			{
				if ( layout.getChildren( svg.getNode() ).ok() )
				{
					// express the new bounds as insets relative to the layout info bounds
					Rectangle2D layoutInfoBounds = layoutInfo.getBounds();
					// Each inset is the amount by which the requested bounds extend past the
					// layout bounds, never negative. For example, layout x 10 and requested x 4
					// give west 6.
					double west = Math.max( 0, layoutInfoBounds.getX() - x );
					double north = Math.max( 0, layoutInfoBounds.getY() - y );
					double east = Math.max( 0, x + w - layoutInfoBounds.getMaxX() );
					double south = Math.max( 0, y + h - layoutInfoBounds.getMaxY() );
					layoutInfo.setInsets( new EdgeLabelData( north, west, south, east ) );
				}
				else
				{
					svg.setFrame( x, y, w, h );
				}
			}
			else
			{
				svg.setFrame( x, y, w, h );
			}
		}
		else
		{
			svg.setFrame( x, y, w, h );
		}
		// Each enclosing group inside this graph gets insets equal to how far its saved press-time
		// bounds extend past its current layout bounds. This keeps the group from jumping while a
		// child changes.
		if ( layout != null && savedBounds != null && getClusterMode() == MODE_ALL )
		{
			// adjust the insets of the enclosing group nodes as well
			Node2 pNode = svg.getNode();
			GraphView g = getGraphView();
			for ( Node2 nd = pNode; ( nd = layout.getParent( nd ) ) != null ; )
			{
				if ( !g.contains( nd ) ) // stop at nodes outside this graph
				{
					break;
				}
				NodeComponent n = g.getNodeComponent( nd );
				LayoutInfo info = n.getLayoutInfo();
				if ( info == null )
				{
					continue;
				}
				Rectangle2D bounds = ( Rectangle2D ) savedBounds.get( nd );
				Rectangle2D infoBounds = info.getBounds();
				double west = Math.max( 0, infoBounds.getX() - bounds.getX() );
				double north = Math.max( 0, infoBounds.getY() - bounds.getY() );
				double east = Math.max( 0, bounds.getMaxX() - infoBounds.getMaxX() );
				double south = Math.max( 0, bounds.getMaxY() - infoBounds.getMaxY() );
				info.setInsets( new EdgeLabelData( north, west, south, east ) );
			}
		}
	}

	/**
	 * Finishes the resize operation.
	 */
	public void endResize( double x, double y )
	{
		// The handle is deactivated even when no resize is running.
		getHandle().deactivate();
		if ( resizing )
		{
			resizing = false;
			// Snapping anchors and relaying out edges happen only at the end of a resize, not on
			// each mouse move.
			resetNodeSizes();
			relayoutChildEdges();
			canvas.updateBounds();
			canvas.setEditMode( 0 );
			getGraphView().refresh();
			setEditing( false );
			clearState();
			return;
		}
		// needsRedraw is set by a cancel during a drag, so the release that follows clears the
		// remaining state.
		if ( needsRedraw )
		{
			needsRedraw = false;
			clearState();
		}
	}

	private void relayoutChildEdges()
	{
		if ( includeChildren )
		{
			Set<Edge> affected = new HashSet<Edge>();
			GraphView view = getGraphView();
			for ( NodeCursor nc = view.nodes(); nc.ok(); nc.next() )
			{
				Node2 node = nc.node();
				if ( isNodeMovable( view, node ) )
				{
					// All edges of every movable node are collected into a set, so an edge between
					// two resized nodes is relaid out once.
					affected.addAll( new EdgeList( node.edges() ) );
				}
			}
			EdgeHelper.relayoutEdges( view, affected );
		}
	}

	/**
	 * Activates or deactivates this mode together with its snap handle.
	 * Overriding methods should call super.setActive( active ).
	 */
	public void setActive( boolean active )
	{
		if ( active )
		{
			needsRedraw = false;
			getHandle().activate( canvas );
		}
		else
		{
			getHandle().deactivate();
		}
		super.setActive( active );
	}

	/**
	 * Clears the state of this mode.
	 */
	public void clearState()
	{
		getHandle().deactivate();
		if ( keyHandler != null )
		{
			canvas.getCanvasComponent().removeKeyListener( keyHandler );
			keyHandler = null;
		}
		resizing = false;
		nodeBounds = null;
		// An empty set rather than null, because rescaling reads touchedEdges outside a resize as
		// well.
		touchedEdges = Collections.EMPTY_SET;
		pressPoint = null;
		setEditing( false );
		super.clearState();
	}

	/**
	 * Cancels a resize in progress by restoring the original node bounds.
	 *
	 * @throws UnsupportedOperationException declared for overriding implementations
	 */
	public void finishResize() throws UnsupportedOperationException
	{
		if ( isEditing() )
		{
			commitResize();
		}
	}

	/**
	 * Restores the node bounds recorded when the resize began.
	 */
	protected void commitResize()
	{
		// Cancels by writing back the press-time bounds to every movable node. This needs
		// nodeBounds, which is null once the state is cleared.
		GraphView view = canvas.getGraph();
		if ( nodeBounds != null )
		{
			for ( NodeCursor nc = view.nodes(); nc.ok(); nc.next() )
			{
				Node2 node = nc.node();
				if ( isNodeMovable( view, node ) )
				{
					Rectangle2D.Double sz = nodeBounds[ node.index() ];
					NodeComponent nv = view.getNodeComponent( node );
					setBoundsWithinParent( nv, sz.getX(), sz.getY(), sz.getWidth(), sz.getHeight() );
				}
			}
		}
		canvas.setEditMode( 0 );
		canvas.repaintView();
		// During a drag the state is kept; the following endResize clears it through needsRedraw.
		if ( resizing )
		{
			resizing = false;
			needsRedraw = true;
			return;
		}
		setEditing( false );
		clearState();
	}

	/**
	 * Snaps the anchor of each resized node and updates the connected edges.
	 *
	 * @see #endResize(double, double)
	 */
	void resetNodeSizes()
	{
		GraphView view = getGraphView();
		for ( NodeCursor nc = view.nodes(); nc.ok(); nc.next() )
		{
			Node2 v = nc.node();
			if ( isNodeMovable( view, v ) )
			{
				NodeComponent nv = view.getNodeComponent( v );
				double anchorX = nv.getAnchorX();
				double anchorY = nv.getAnchorY();
				// The anchor is snapped through snapX and snapY, then edges are updated without
				// scaling (factor 1) but with relayout.
				nv.setAnchor( snapX( anchorX ), snapY( anchorY ) );
				resizeNodeAndEdges( view, v, 1, 1, true );
			}
		}
	}

	/**
	 * Return the cursor shape to use with given direction.
	 */
	public static Cursor cursorFor( byte direction )
	{
		switch ( direction )
		{
			case 0:
				return Cursor.getPredefinedCursor( Cursor.NW_RESIZE_CURSOR );
			case 1:
				return Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR );
			case 2:
				return Cursor.getPredefinedCursor( Cursor.NE_RESIZE_CURSOR );
			case 3:
				return Cursor.getPredefinedCursor( Cursor.SW_RESIZE_CURSOR );
			case 4:
				return Cursor.getPredefinedCursor( Cursor.S_RESIZE_CURSOR );
			case 5:
				return Cursor.getPredefinedCursor( Cursor.SE_RESIZE_CURSOR );
			case 6:
				return Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR );
			case 7:
				return Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR );
		}
		return Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR );
	}

	private void setCursorType( byte direction )
	{
		canvas.setViewCursor( cursorFor( direction ) );
	}

	/**
	 * Keeps the dragged side from being moved past the opposite side of the anchor node.
	 */
	private Point2D2 clampDragPoint( double x, double y )
	{
		GraphView graph = canvas.getGraph();
		double left = graph.getX( anchorNode );
		double up = graph.getY( anchorNode );
		double right = left + graph.getWidth( anchorNode );
		double down = up + graph.getHeight( anchorNode );
		double offsetX = anchorOffset.x;
		double offsetY = anchorOffset.y;
		//we must clamp horizontally:
		double Xcheck = x;
		double Ycheck = y;
		//check right side handles
		switch ( resizeDirection )
		{
			case 2:
			case 5:
			case 7:
				if ( x < left + offsetX )
				{
					x = left + offsetX;
				}
				else if ( x < right + offsetX && startX <= Xcheck )
				{
					startX = x;
				}
				break;
		}
		//check left side handles
		switch ( resizeDirection )
		{
			case 0:
			case 3:
			case 6:
				if ( x > right - offsetX )
				{
					x = right - offsetX;
				}
				else if ( x > left - offsetX && startX >= Xcheck )
				{
					startX = x;
				}
				break;
		}
		//we must clamp vertically:
		//check upper handles
		switch ( resizeDirection )
		{
			case 0:
			case 1:
			case 2:
				if ( y > down - offsetY )
				{
					y = down - offsetY;
				}
				else if ( y > up - offsetY && startY >= Ycheck )
				{
					startY = y;
				}
				break;
		}
		//check lower handles
		switch ( resizeDirection )
		{
			case 3:
			case 4:
			case 5:
				if ( y < up + offsetY )
				{
					y = up + offsetY;
				}
				else if ( y < down + offsetY && startY <= Ycheck )
				{
					startY = y;
				}
				break;
		}
		return new Point2D2( x, y );
	}

	/**
	 * Figure out the offset between the node edge and
	 * the resize start point.
	 */
	Point2D2 computeEdgeOffset( double x, double y )
	{
		double offsetX = 0;
		double offsetY = 0;
		GraphView graph = canvas.getGraph();
		double left = graph.getX( anchorNode );
		double up = graph.getY( anchorNode );
		double right = left + graph.getWidth( anchorNode );
		double down = up + graph.getHeight( anchorNode );
		switch ( resizeDirection )
		{
			case 2:
			case 5:
			case 7:
				offsetX = x - right;
				break;
		}
		switch ( resizeDirection )
		{
			case 0:
			case 3:
			case 6:
				offsetX = left - x;
				break;
		}
		switch ( resizeDirection )
		{
			case 0:
			case 1:
			case 2:
				offsetY = up - y;
				break;
		}
		switch ( resizeDirection )
		{
			case 3:
			case 4:
			case 5:
				offsetY = y - down;
				break;
		}
		return new Point2D2( offsetX, offsetY );
	}

	/**
	 * The key modifiers that suppress snapping while resizing.
	 *
	 * @see #setResizeModifierMask(int)
	 */
	public int getResizeModifierMask()
	{
		return resizeModifierMask;
	}

	/**
	 * Sets the key modifiers that suppress snapping while resizing.
	 * <p>
	 * The default value is {@link InputEvent#CTRL_MASK}.
	 * </p>
	 *
	 * @param mask the new modifier mask
	 * @see #getResizeModifierMask()
	 */
	public void setResizeModifierMask( int mask )
	{
		resizeModifierMask = mask;
	}

	/**
	 * The key code used for canceling the resize.
	 *
	 * @see #setCancelKeyCode(int)
	 */
	public int getCancelKeyCode()
	{
		return cancelKeyCode;
	}

	/**
	 * Sets the key code used for canceling the resize.
	 * The default value is {@link KeyEvent#VK_ESCAPE}. A negative value disables canceling by key.
	 *
	 * @param cancelKeyCode the new cancel key code
	 * @see #getCancelKeyCode()
	 */
	public void setCancelKeyCode( int cancelKeyCode )
	{
		this.cancelKeyCode = cancelKeyCode;
	}

	public byte getClusterModeValue()
	{
		return clusterMode;
	}

	/**
	 * Movability here is just selection. Subclasses that change it change which nodes every step
	 * of the resize touches.
	 */
	protected boolean isNodeMovable( GraphView view, Node2 node )
	{
		return view.isSelected( node );
	}

	private NodeList2 collectSelectedNodes( GraphView view )
	{
		NodeList2 selected = new NodeList2();
		for ( NodeCursor nc = view.nodes(); nc.ok(); nc.next() )
		{
			Node2 node = nc.node();
			if ( isNodeMovable( view, node ) )
			{
				selected.add( node );
			}
		}
		return selected;
	}

	/**
	 * The current alignment mode.
	 */
	private byte alignMode = ALIGN_EDGE;
	/**
	 * The snap handle
	 */
	private SnapHandle handle;
	/**
	 * The node whose handle was pressed.
	 */
	private Node2 anchorNode;
	/**
	 * The offset between the pressed node side and the press point.
	 */
	private Point2D2 anchorOffset;
	/**
	 * The cancel key handler.
	 */
	private KeyListener keyHandler;
	/**
	 * The cancel key code for canceling the resize.
	 */
	private int cancelKeyCode = KeyEvent.VK_ESCAPE;
	/**
	 * The mouse point of the last applied resize step.
	 */
	private double startX, startY;
	/**
	 * The resize direction.
	 */
	private byte resizeDirection;
	/** When this is true, a resize is in progress */
	private boolean resizing;
	/** Set when a resize was canceled, so that the next end clears the state. */
	private boolean needsRedraw;
	/** Bounds of the original node sizes, before changes are made. */
	private Rectangle2D.Double[] nodeBounds;
	/**
	 * The point where the resize started.
	 */
	private Point2D2 pressPoint;
	/**
	 * Align mode during resize: the node follows the mouse.
	 */
	public static final byte ALIGN_NONE = 0;
	/**
	 * Align mode during resize: the dragged side cannot pass the opposite side.
	 */
	public static final byte ALIGN_CORNER = 1;
	/**
	 * Align mode during resize: the handle switches sides when the node reaches its minimum size.
	 */
	public static final byte ALIGN_CENTER = 2;
	/**
	 * Align mode during resize: bounds follow the offset to the press point, with snapping and
	 * modifiers.
	 */
	public static final byte ALIGN_EDGE = 3;
	/**
	 * Cluster mode during resize: resize only selected nodes.
	 */
	public static final byte MODE_NONE_MODE = 0;
	/**
	 * Cluster mode during resize: include the enclosing group nodes.
	 */
	public static final byte MODE_ALL = 1;
	/** The current cluster mode */
	private byte clusterMode = MODE_ALL;
	private boolean snapToGrid;
	/**
	 * The bounds of the group nodes when the resize began.
	 */
	private HashMap savedBounds;
	/** When true, edges with bends are handled and edges of resized nodes are updated at the end */
	private boolean includeChildren;
	/** Edges whose labels are updated while resizing */
	private Set touchedEdges = Collections.EMPTY_SET;
	/** The modifiers that suppress snapping */
	private int resizeModifierMask = InputEvent.CTRL_MASK;
	/** The modifiers that keep the node center while resizing */
	private int keepNodeCenterMask = InputEvent.CTRL_MASK;
	/**
	 * Property used to notify listeners when the center modifier changes.
	 *
	 * @see #getKeepNodeCenterMask()
	 */
	public static final String KEEP_NODE_CENTER_MASK_PROPERTY = "KeepNodeCenterLocationModifierMask";

}
